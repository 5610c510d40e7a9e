package mcn.ssgdfm.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.SetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

import kr.co.cyviro.insight.CyviRoCore;

import mcn.ssgdfm.com.dialog.CustomExitPopup;
import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.dialog.PushCheckPopup;
import mcn.ssgdfm.com.fingerprint.FingerprintActivity;
import mcn.ssgdfm.com.fingerprint.FingerprintUtil;
import mcn.ssgdfm.com.net.DefaultResponseHandler;
import mcn.ssgdfm.com.net.ServerRequest;
import mcn.ssgdfm.com.search.BarCodeSearchActivity;
import mcn.ssgdfm.com.search.VoiceRecognitionActivity;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.ConnectionDetector;
import mcn.ssgdfm.com.utils.DefaultToast;
import mcn.ssgdfm.com.utils.PermissionUtils;
import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.utils.RealPathUtil;
import mcn.ssgdfm.com.web.DefaultChromeClient;
import mcn.ssgdfm.com.web.DefaultWebViewClient;
import mcn.ssgdfm.com.web.JavascriptBridge;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both client listener interfaces, so the WebView's chrome and page clients call back
 * into this activity for menu selection, progress display and file chooser requests.
 */
public class MainActivity extends AppCompatActivity implements DefaultWebViewClient.DefaultWebViewClientListener, DefaultChromeClient.DefaultChromeClientListener {

    /**
     * Runtime permission request codes; onRequestPermissionsResult switches on them to resume the
     * action that needed the permission, or to report a denial.
     */
    private final int REQUEST_IMAGE_CHOICE_PERMISSION = 100;
    private final int REQUEST_CAMERA_PERMISSION = 200;
    private final int REQUEST_MIC_PERMISSION = 300;
    /**
     * Activity result request codes; onActivityResult routes returned results by these values.
     * REQUEST_INPUT_FILE_CODE shares the value 10 with EXTEND_MENU_BRAND, but the two sets of
     * codes are never compared with each other.
     */
    private final int REQUEST_INPUT_FILE_CODE = 10;
    private final int REQUEST_FINGER_SETTINGS = 20;
    private final int REQUEST_FINGER_LOGIN_RESULT = 30;
    private final int REQUEST_VOICE_SEARCH_RESULT = 40;
    private final int REQUEST_BARCODE_SEARCH_RESULT = 50;

    /**
     * MIME filter for the gallery picker in imageChooser, so only image content is offered.
     */
    private static final String TYPE_IMAGE = "image/*";

    /**
     * Pending upload callback from the pre-Lollipop openFileChooser hook; it takes a single Uri
     * and is set to null once a result or a cancellation has been delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending upload callback from onShowFileChooser. The WebView expects one onReceiveValue call
     * for it, with a value or null, so every exit path in onActivityResult and
     * onRequestPermissionsResult answers it and then clears the field.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * A "file:" URI string for the temp file the camera was told to write to; getResultUri falls
     * back to it when the returned intent carries no data.
     */
    private String mCameraPhotoPath;

    /**
     * Static, so its value outlives this activity instance; reload() loads whatever it currently
     * holds.
     */
    public static String mCurrentURL = "";

    /**
     * View whose BottomSheetBehavior is expanded and collapsed by handleBottomMenu and
     * hideBottomMenu and observed by the callback registered in initBottomMenu.
     */
    private View mBottomMenu;
    private RelativeLayout mSplashContainer;
    private ImageView mSplashView;
    private ProgressBar mProgress;
    /**
     * Looked up again on every showExtendBottomMenu call; handleExtendEvent scrolls it back to the
     * first button after a choice.
     */
    private HorizontalScrollView mExtendScrollView;

    private DefaultToast mToast;

    private ImageButton btn_home;
    private ImageButton btn_prev;
    private ImageButton btn_cart;
    private ImageButton btn_myPage;
    private ImageButton btn_more;

    private WebView mWebView;
    private ConnectionDetector mConnection;

    /**
     * Sheet entry codes are multiples of ten so that code / 10 - 1 gives the button position in
     * menuResourcesIds and (position + 1) * 10 gives the code back; for example, position 2 maps
     * to 30, EXTEND_MENU_PICKUP.
     */
    private final int EXTEND_MENU_BRAND = 10;
    private final int EXTEND_MENU_RECENT_PRODUCTS = 20;
    private final int EXTEND_MENU_PICKUP = 30;
    private final int EXTEND_MENU_AIRPORT_INFO = 40;
    private final int EXTEND_MENU_ORDER_LIST = 50;


    /**
     * One shared slot for the no-network, push-result and push-notification popups; each path
     * dismisses a showing popup before replacing it, and onStop dismisses and clears it.
     */
    CustomPopup mCustomPopup = null;
    private CustomExitPopup mCustomExitPopup = null;
    /**
     * Kept so that setPushNotification can dismiss an earlier consent prompt before showing a new
     * one, because hideSplashImage can run more than once.
     */
    private PushCheckPopup mPushCheckPopup = null;
    /**
     * Static flag, set only by onPressingBack.
     */
    public static boolean isBack;

    /**
     * menuIndex is the dock position last chosen (0 home, 3 cart, 4 my page, 6 more). preMenuIndex
     * is the last dock position other than "more", restored when the sheet collapses with nothing
     * chosen in it. preExtendMenuIndex holds the EXTEND_MENU code of the chosen sheet entry, or -1
     * for none. initComponent overwrites these starting values with 0, 0 and -1.
     */
    private int menuIndex = EXTEND_MENU_BRAND;
    private int preMenuIndex = EXTEND_MENU_BRAND;
    private int preExtendMenuIndex = -1;

    /**
     * Normal drawables for the five sheet buttons, by position; the order must match the codes, so
     * position 0 is brand (10), 1 recent products (20), 2 pickup (30), 3 airport info (40) and 4
     * order list (50).
     */
    private int[] menuResourcesIds = {
            R.drawable.dock_2dep_type1_cn_05_off, R.drawable.dock_2dep_type1_cn_02_off,
            R.drawable.dock_2dep_type1_cn_03_off, R.drawable.dock_2dep_type1_cn_04_off,
            R.drawable.dock_2dep_type1_cn_01_off};

    /**
     * Highlighted drawables at the same positions; showExtendBottomMenu indexes both arrays with
     * the length of menuResourcesIds, so the two must stay the same length.
     */
    private int[] menuResourcesFocusIds = {
            R.drawable.dock_2dep_type1_cn_05_on, R.drawable.dock_2dep_type1_cn_02_on,
            R.drawable.dock_2dep_type1_cn_03_on, R.drawable.dock_2dep_type1_cn_04_on,
            R.drawable.dock_2dep_type1_cn_01_on};


    /**
     * True until the first onStart. onCreate calls onNewIntent before onStart, so a launch push
     * link loads directly, while pushes that arrive later can show their title and message first.
     */
    private boolean isFirst = true;
    /**
     * Cached advertising ID; it stays empty when the lookup failed or tracking is limited, so
     * getAdvertisingId retries on every call until it gets a value.
     */
    private String mAdvertisingID = "";

    /**
     * Slides v up from its own height to rest, or down by its height, over 500 ms. It acts only
     * when the visibility must change, so repeated calls do not restart the animation.
     */
    private void BottomAnimation(View v, boolean isSlideUp) {
        CommonUtils.log("BottomAnimation isSlideUp=" + isSlideUp);

        synchronized (this) {
            if (isSlideUp) {

                // Sliding up sets VISIBLE before starting so the animation is drawn; sliding down
                // starts the animation and then sets GONE at once.
                if (v.getVisibility() != View.VISIBLE) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, v.getHeight(), 0);
                    v.setVisibility(View.VISIBLE);

                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    v.startAnimation(anim);
                } else {
                    CommonUtils.log("BottomAnimation 이미 메뉴 보임..");
                }
            } else {

                if (v.getVisibility() == View.VISIBLE) {
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, v.getHeight());
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    v.startAnimation(anim);
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * flag is pasted into the script unquoted, so the caller supplies the JavaScript literal. For
     * example, true gives setBioLoginFlag(true), a boolean, while other paths in this class send
     * the quoted string 'false'.
     */
    private void callWebViewBioSetting(final String flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:setBioLoginFlag(" + flag + ");");
            }
        });
    }

    /**
     * Confirms the page's fingerprint-login choice. The page's setting is read as the string
     * SETTING_USER_FINGER_CHECK ("false" if unset). isFingerprintAuth is only logged. The dialogs
     * cannot be cancelled, so the user must press their button.
     */
    private void checkBioLoginSetting() {

        String title = getString(R.string.fingerprint_on);
        String isFingerChecked = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SETTING_USER_FINGER_CHECK, "false");
        boolean isFingerprintAuth = PreferencesControl.getBooleanValue(getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, false);

        CommonUtils.log("[checkBioLoginSetting] Web 설정 isFingerChecked=" + isFingerChecked);
        CommonUtils.log("[checkBioLoginSetting] isFingerprintAuth=" + isFingerprintAuth);

        // With enrolled fingerprints, one of two confirm dialogs appears, and its button stores
        // SETTING_FINGER_CHECK as true or false to match the page's choice.
        if (FingerprintUtil.hasEnrolledFingerprints(getApplicationContext()) == true) {

            if (isFingerChecked.equalsIgnoreCase("true")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(title);
                builder.setNegativeButton(getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.SETTING_FINGER_CHECK, true);
                    }
                });

                builder.setCancelable(false);
                builder.show();

            } else {

                String msgOffTitle = getString(R.string.fingerprint_off);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(msgOffTitle);
                builder.setNegativeButton(getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.SETTING_FINGER_CHECK, false);
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        } else {


            CommonUtils.log("[checkBioLoginSetting] OS단 Fingerprint 등록하도록 요청...");

            // Without enrolled fingerprints the stored setting is turned off before any dialog
            // shows, and both buttons tell the page 'false'; only the positive one opens the
            // system security settings.
            PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.SETTING_FINGER_CHECK, false);

            String msg = getString(R.string.has_not_enrolled_fingerprints);

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(msg);
            builder.setPositiveButton(getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWebView.loadUrl("javascript:setBioLoginFlag('false')");
                        }
                    });

                    goSecuritySettings();
                }
            });
            builder.setNegativeButton(getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWebView.loadUrl("javascript:setBioLoginFlag('false')");
                        }
                    });

                }
            });

            builder.setCancelable(false);
            builder.show();
        }

    }

    /**
     * Runtime permissions exist only from API 23. A prompt resumes in onRequestPermissionsResult
     * under REQUEST_IMAGE_CHOICE_PERMISSION, which calls imageChooser again when granted or
     * cancels the pending upload when denied.
     */
    private void checkImageChoicePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] requestPermissions = new String[]{Manifest.permission.CAMERA};
                requestPermissions(requestPermissions, REQUEST_IMAGE_CHOICE_PERMISSION);
            } else {
                imageChooser();
            }
        } else {
            imageChooser();
        }
    }

    /**
     * Returns false and shows a non-cancellable popup whose only button closes the app when there
     * is no connection; onCreate then skips the first page load and the splash check.
     */
    private boolean checkNetworkStatus() {
        if (!mConnection.isConnectingToInternet()) {

            // Drops a popup already in the shared slot so only the no-network popup remains.
            if (mCustomPopup != null && mCustomPopup.isShowing()) {
                mCustomPopup.dismiss();
            }

            runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {

                    mCustomPopup = new CustomPopup(MainActivity.this, getString(R.string.app_name), getString(R.string.text_internet),
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishApp();
                        }
                    }, "", getString(R.string.text_com_exit));

                    mCustomPopup.setCancelable(false);
                    mCustomPopup.show();
                }
            });

            return false;
        }

        return true;
    }

    /**
     * Dispatches on the permission code; any other code does nothing. When the permission is
     * already held (or the API is below 23), the search screen opens at once. Otherwise the
     * prompt's answer continues in onRequestPermissionsResult.
     */
    private void checkPermission(int permissionType) {

        if (permissionType == REQUEST_CAMERA_PERMISSION) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    String[] requestPermissions = new String[]{Manifest.permission.CAMERA};
                    requestPermissions(requestPermissions, REQUEST_CAMERA_PERMISSION);
                } else {
                    doBarCodeSearch();
                }
            } else {
                doBarCodeSearch();
            }

        } else if (permissionType == REQUEST_MIC_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    String[] requestPermissions = new String[]{Manifest.permission.RECORD_AUDIO};
                    requestPermissions(requestPermissions, REQUEST_MIC_PERMISSION);
                } else {
                    doVoiceSearch();
                }
            } else {
                doVoiceSearch();
            }
        }
    }

    /**
     * 카메라 이미지 촬영 시 저장할 이미지 파일 생성
     */
    private File createImageFile() throws IOException {
        // Creates an empty file named JPEG_<yyyyMMdd_HHmmss>_<random>.jpg for the camera to fill.
        // createTempFile adds the random part, so two shots in the same second get different
        // files.
        CommonUtils.log("[createImageFile]");
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        // Public Pictures directory; if the file cannot be created here, the IOException reaches
        // imageChooser, which then drops the camera option.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Clears session cookies only when AUTO_LOGIN is "N", which is also the value when it is
     * unset; any other stored value keeps the login session.
     */
    private void deleteSessionCookie() {
        String autoLogin = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.AUTO_LOGIN, "N");

        CommonUtils.log("[deleteSessionCookie] autoLogin=" + autoLogin);

        if (autoLogin.equals("N")) {
            CookieManager cookieManager = CookieManager.getInstance();


            // From Lollipop the removal is asynchronous and reports through the callback; older
            // versions use the synchronous call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        CommonUtils.log("[deleteSessionCookie] 롤리팝 이상 버전의 removeSessionCookie() 호출 후 value=" + value);
                    }
                });
            } else {
                cookieManager.removeSessionCookie();
                CommonUtils.log("[deleteSessionCookie] 롤리팝 미만 버전의 removeSessionCookie() 호출 후");
            }
        }


    }

    /**
     * 토스트 메시지
     */
    private void displayToast(String msg) {
        // Depends on mToast, which initComponent creates.
        mToast.displayToast(msg, false);
    }

    /**
     * 바코드 검색
     */
    private void doBarCodeSearch() {
        // The scanner returns its text as the "result" extra under REQUEST_BARCODE_SEARCH_RESULT,
        // and onActivityResult passes it to sendBarcodeResult.
        startActivityForResult(new Intent(MainActivity.this, BarCodeSearchActivity.class), REQUEST_BARCODE_SEARCH_RESULT);
    }

    /**
     * 음성 검색
     */
    private void doVoiceSearch() {
        // The recogniser returns its text as the "result" extra under REQUEST_VOICE_SEARCH_RESULT,
        // and onActivityResult passes it to sendVoiceSearchResult.
        startActivityForResult(new Intent(MainActivity.this, VoiceRecognitionActivity.class), REQUEST_VOICE_SEARCH_RESULT);
    }

    /*
    다운로드 받은 splash 이미지 뷰 설정...
    */
    private void downloadSplashImageView() {
        // Runs after a splash download completes. When the splash view is no longer visible it
        // returns at once, and the stored path is used on a later launch by
        // showDownloadSplashImage.
        CommonUtils.log("downloadSplashImageView....");

        if (mSplashView.getVisibility() != View.VISIBLE) {
            CommonUtils.log("Splash Image view 이미 종료됨....");
            return;
        }

        final String splashPath = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_IMAGE_PATH);

        CommonUtils.log("downloadSplashImageView splashPath: " + splashPath);

        if (!TextUtils.isEmpty(splashPath)) {

            if (mSplashView.getVisibility() == View.VISIBLE) {

                mSplashView.setImageURI(Uri.parse(splashPath));
            }

            // Ends the splash one second after the swap. hideSplashImage may also be reached by an
            // earlier 3-second timer; its visibility checks make a second run change no views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplashImage();
                }
            }, 1000);

        } else {

            return;
        }
    }

    /**
     * 앱 종료
     */
    private void finishApp() {
        // finishAndRemoveTask, from Lollipop, also drops the task from the recents list; older
        // versions only finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    /**
     * 앱 버전 가져오기
     */
    private String getDeviceAppVersion() {
        // Falls back to "1.0.0" if the package lookup fails; the result goes into the WebView user
        // agent.
        String appVersion = "1.0.0";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * 카메라 촬영 또는 갤러리 선택 결과 Uri 전달
     */
    private Uri getResultUri(Intent intent) {

        // Returns null when there is neither intent data nor a camera path, so the callback can
        // receive an array holding null.
        Uri results = null;

        // A camera capture that wrote to EXTRA_OUTPUT and returned no data string lands here and
        // uses the remembered "file:" path.
        if (intent == null || TextUtils.isEmpty(intent.getDataString())) {

            if (mCameraPhotoPath != null) {
                results = Uri.parse(mCameraPhotoPath);
            }
        } else {
            String dataString;
            // Before Lollipop the content Uri is turned into a filesystem path and prefixed with
            // "file:", giving a form like "file:/storage/…/photo.jpg".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dataString = intent.getDataString();
            } else {
                dataString = "file:" + RealPathUtil.getRealPath(this, intent.getData());
            }
            results = Uri.parse(dataString);
        }

        return results;
    }

    /**
     * 지문 등록 오류 설정 화면 처리
     */
    private void goSecuritySettings() {
        // The result arrives under REQUEST_FINGER_SETTINGS.
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivityForResult(intent, REQUEST_FINGER_SETTINGS);
    }

    /**
     * Shared by the hardware back key and the dock's back button. It first schedules the sheet to
     * collapse, then either goes back in the page's own history or asks whether to quit.
     */
    private void handleBackEvent() {

        CommonUtils.log("onBackPressed >>> webView.canGoBack :" + mWebView.canGoBack());
        CommonUtils.log("onBackPressed >>> webView.getUrl :" + mWebView.getUrl());

        hideBottomMenu();

        if (mWebView == null) {
            return;
        }

        // Going back runs history.back() inside the page rather than WebView.goBack(), so the
        // page's scripts perform the navigation.
        if (mWebView.canGoBack()) {
            loadURL("javascript:history.back();");
        } else {
            showFinishPopup();

        }
    }

    /**
     * 바텀 메뉴 핸들링
     */
    private void handleBottomMenu() {
        // Toggles the sheet: a collapsed sheet is expanded and "more" is highlighted; anything
        // else is collapsed and the dock highlight restored.
        CommonUtils.log("handleBottomMenu....");

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mBottomMenu);

        // show menu
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {

            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            btn_more.setSelected(true);

        } else {

            // Restore rule, also applied by the sheet callback on collapse. Brand selected gives
            // selectMenu(2); nothing selected gives the earlier dock item; any other sheet entry
            // gives selectMenu(10), which clears all highlights and resets the sheet selection to
            // -1.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            CommonUtils.log("handleBottomMenu preMenuIndex:" + preMenuIndex);

            if (preExtendMenuIndex == EXTEND_MENU_BRAND) {
                selectMenu(2);
            } else if (preExtendMenuIndex == -1) {
                CommonUtils.log("STATE_COLLAPSED...1111");
                selectMenu(preMenuIndex);
            } else {
                selectMenu(10);
                CommonUtils.log("STATE_COLLAPSED...22222");
            }
        }
    }

    /**
     * 확장 바텀 메뉴 핸들링
     */
    private void handleExtendEvent(int value) {

        // value is the tapped sheet button's view id, its position 0–4.
        CommonUtils.log("[handleExtendEvent] id =" + value);
        // Converts a position to an entry code; for example, position 3 becomes 40,
        // EXTEND_MENU_AIRPORT_INFO. A value outside 0–4 matches no branch, yet the redraw and
        // collapse below still run.
        value = (value + 1) * 10;

        // Each branch first calls the page's dockbarGA with a tag and then loads the entry's URL,
        // so the tag call is sent before the navigation starts.
        if (value == EXTEND_MENU_ORDER_LIST) {
            CommonUtils.log("buttonClick 주문내역...");
            loadURL("javascript:dockbarGA('M_D_ORDERLIST');");
            loadURL(Constants.URL.URL_ORDER_LIST);
            preExtendMenuIndex = EXTEND_MENU_ORDER_LIST;
        } else if (value == EXTEND_MENU_RECENT_PRODUCTS) {
            CommonUtils.log("buttonClick 최근 본 상품...");
            loadURL("javascript:dockbarGA('M_D_RECENT');");
            loadURL(Constants.URL.URL_RECENT_PRODUCTS);
            preExtendMenuIndex = EXTEND_MENU_RECENT_PRODUCTS;
        } else if (value == EXTEND_MENU_PICKUP) {
            CommonUtils.log("buttonClick 인도장 정보 안내...");
            loadURL("javascript:dockbarGA('M_D_PICKUP');");
            loadURL(Constants.URL.URL_RECEIVE_INFO);
            preExtendMenuIndex = EXTEND_MENU_PICKUP;
        } else if (value == EXTEND_MENU_AIRPORT_INFO) {
            CommonUtils.log("buttonClick 공항 이용 정보...");
            loadURL("javascript:dockbarGA('M_D_AIRPORT');");
            loadURL(Constants.URL.URL_AIRPORT_INFO);
            preExtendMenuIndex = EXTEND_MENU_AIRPORT_INFO;
        } else if (value == EXTEND_MENU_BRAND) {
            CommonUtils.log("buttonClick 브랜드...");
            loadURL("javascript:dockbarGA('M_D_BRAND');");
            loadURL(Constants.URL.GO_BRAND);
            preExtendMenuIndex = EXTEND_MENU_BRAND;
        }


        // Redraws the sheet with the new highlight, scrolls it back to the start and schedules a
        // collapse; the collapse callback then applies selectMenu's restore rule.
        showExtendBottomMenu();
        mExtendScrollView.scrollTo(0, 0);
        hideBottomMenu();
    }

    /**
     * 바텀 메뉴 접기
     */
    private void hideBottomMenu() {
        // Acts only when the sheet is expanded. The collapse is delayed 500 ms, and the state
        // callback registered in initBottomMenu updates the dock highlight once the sheet settles.
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mBottomMenu);

        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }, 500);
        }
    }

    /**
     * 키보드 숨기기
     */
    private void hideKeyboard() {
        // Requires a focused view in this window, because its window token identifies which input
        // to close.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Splash Image 완료
     */
    private void hideSplashImage() {

        // Ends the splash: hides both splash views and reveals the dock and the WebView.
        if (mSplashContainer.getVisibility() == View.VISIBLE) {
            mSplashContainer.setVisibility(View.GONE);
        }

        if (mSplashView.getVisibility() == View.VISIBLE) {
            mSplashView.setVisibility(View.GONE);
        }

        if (mBottomMenu.getVisibility() != View.VISIBLE) {
            mBottomMenu.setVisibility(View.VISIBLE);
        }

        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }

        // The push consent prompt is therefore only offered once the page is visible.
        setPushNotification();
    }

    /**
     * View 초기화
     */
    private void initComponent() {

        // The detector is created only once and reused if initComponent runs again.
        if (mConnection == null) {
            mConnection = new ConnectionDetector(MainActivity.this);
        }

        mToast = new DefaultToast(getApplicationContext());

        mSplashContainer = findViewById(R.id.background_container);
        mSplashContainer.setVisibility(View.GONE);
        mSplashView = findViewById(R.id.splash_iv);
        mProgress = findViewById(R.id.progress);
        mProgress.setMax(100);

        mWebView = findViewById(R.id.webview);
        // Overview mode with a wide viewport fits the page width to the screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // window.open() 사용
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setSupportMultipleWindows(true); // 새창 띄우기
        // No HTTP cache, so each load is fetched from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 캐시 사용 않함

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // Fixed 100% text zoom keeps the system font-size setting from scaling page text.
        mWebView.getSettings().setTextZoom(100);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Both calls exist only from API 21: mixed HTTP content on HTTPS pages is blocked, and
        // cookies from other domains are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        // Appends app markers to the default user agent so the page can tell it runs in the app.
        // With the fallback version and no fingerprint hardware, the string ends with
        // ";AppVersion=1.0.0;AppOS=android;AuthType=NO;app".
        StringBuffer userAgent = new StringBuffer(mWebView.getSettings().getUserAgentString());
        userAgent.append(";AppVersion=" + getDeviceAppVersion());
        userAgent.append(";AppOS=android");

        // This checks for sensor hardware only, so AuthType=FI is sent even when no fingerprint is
        // enrolled.
        boolean isAuth = FingerprintUtil.isHardwareDetected(getApplicationContext());

        CommonUtils.log("[user agent]  HW ...지문 인증 사용 가능 여부=" + isAuth);

        String fiAuth = isAuth ? "FI" : "NO";

        userAgent.append(";AuthType=" + fiAuth);

        userAgent.append(";app");

        mWebView.getSettings().setUserAgentString(userAgent.toString());

        CommonUtils.log("userAgent : " + userAgent);


        // The chrome client receives the progress bar to update while pages load; both clients
        // report back to this activity through the listener interfaces.
        mWebView.setWebChromeClient(new DefaultChromeClient(MainActivity.this, mProgress));
        mWebView.setWebViewClient(new DefaultWebViewClient(MainActivity.this));
        // The bridge object is visible to page scripts under the name "ssgdfm".
        mWebView.addJavascriptInterface(new JavascriptBridge(MainActivity.this), "ssgdfm");

        // Any touch on the page schedules the sheet to collapse.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideBottomMenu();

                // Returning false leaves the touch to the WebView, so scrolling and taps still
                // work.
                return false;
            }
        });

        // The buttons and mBottomMenu must be found before selectMenu runs, because selectMenu and
        // showExtendBottomMenu use them.
        btn_home = findViewById(R.id.btn_home);
        btn_prev = findViewById(R.id.btn_prev);
        btn_cart = findViewById(R.id.btn_cart);
        btn_myPage = findViewById(R.id.btn_mypage);
        btn_more = findViewById(R.id.btn_more);

        mBottomMenu = findViewById(R.id.bottomsMenu);

        // Starts on home with no sheet entry selected; selectMenu(0) highlights home and draws the
        // sheet.
        menuIndex = 0;
        preMenuIndex = 0;
        preExtendMenuIndex = -1;
        selectMenu(0);


        // CyviRo SDK 적용 코드(2)
        try {
            // Hands the WebView to the analytics core; any exception is logged so startup
            // continues.
            CyviRoCore.setWebView(mWebView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only sets the static isBack flag.
     */
    private void onPressingBack(CustomExitPopup customPopup) {
        isBack = true;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fixed name in the app-private directory
     * created by getDir, so each new splash replaces the previous file. It returns the absolute
     * path parsed as a Uri with no scheme.
     */
    private Uri saveImageToInternalStorage(Bitmap bitmap) {
        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());

        // Initializing a new file
        // The bellow line return a directory in internal storage
        File file = wrapper.getDir("image", Context.MODE_PRIVATE);

        // Create a file to save the image
        file = new File(file, "splash" + ".jpg");

        // An IOException is only logged; the path is returned in either case.
        try {
            // Initialize a new OutputStream; if the output file exists, it is replaced
            OutputStream stream = new FileOutputStream(file);

            // Compress the bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            // Flushes the stream
            stream.flush();

            // Closes the stream
            stream.close();

        } catch (IOException e) // Catch the exception
        {
            e.printStackTrace();
        }

        // Return the saved file path as a Uri
        return Uri.parse(file.getAbsolutePath());
    }

    /**
     * Downloads the splash image with Volley, using a new request queue on each call.
     */
    private void saveSplashImage() {
        CommonUtils.log("Splash Image 저장하기..");
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        String serverUrl = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_SERVER_IMAGE_URL);

        CommonUtils.log("[saveSplashImage]저장할 이미지 전체 경로: " + serverUrl);

        // Maximum width and height of 0 mean the image is decoded at full size, in ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(serverUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {

                        CommonUtils.log("Splash Image 저장하기..response...");

                        Uri splashUri = saveImageToInternalStorage(response);

                        CommonUtils.log("Splash Image 저장하기 splashUri: " + splashUri);

                        // The file path is stored first, then the server's change time is copied
                        // to the download time; the next splashImageCheck finds the times equal
                        // and shows this image.
                        PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.SPLASH_IMAGE_PATH, splashUri.toString());

                        String serverDate = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_CHANGE_TIME);

                        PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.SPLASH_DOWNLOAD_TIME, serverDate);

                        // Tries to show the new image at once if the splash is still up.
                        downloadSplashImageView();
                    }
                },
                0,
                0,
                ImageView.ScaleType.CENTER_CROP,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    // A failure is only logged and the stored times stay unchanged, so the next
                    // splashImageCheck still finds the local time older and downloads again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.log("=========================================================");
                        CommonUtils.log("[Splash Image 저장하기 error] error: " + error.getMessage());
                        CommonUtils.log("=========================================================");
                        error.printStackTrace();
                    }
                }
        );
        requestQueue.add(imageRequest);
    }

    /**
     * 바코드 스캔 결과 값 전달
     */
    private void sendBarcodeResult(String value) {


        // A null or empty scan result is ignored.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        CommonUtils.log("[sendBarcodeResult]  정보: result=" + value);

        // JSONObject.quote produces a double-quoted, escaped string, so quotes in the scanned text
        // stay inside the literal; for example, 880123 becomes getSrchKeyword("880123"
        // ,'barcode').
        String script = "javascript:getSrchKeyword(" + JSONObject.quote(value) + " ,'barcode')";

        mWebView.loadUrl(script);

    }

    /**
     * 지문 인증
     */
    private void sendFingerprintLoginResult() {
        // Called after FingerprintActivity returns RESULT_OK. It posts the stored login fields as
        // a form to the bio-login URL inside the WebView, so the server's response is displayed as
        // the page.
        String userId = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.USER_ID, "");
        String token = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.USER_TOKEN, "");
        String rememberMe = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.REMEMBER_ME, "");
        String redirectUrl = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.REDIRECT_URL, "");

        CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result userId=" + userId);
        CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result token=" + (TextUtils.isEmpty(token) ? "" : "****"));
        CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result rememberMe=" + rememberMe);
        CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result redirectUrl=" + redirectUrl);

        // User id, token and remember-me must all be non-empty; an empty redirectUrl is still
        // sent.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || TextUtils.isEmpty(rememberMe)) {

            CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result  정보 전송 값 없음..:");
            return;
        }

        try {
            // Each value is URL-encoded as UTF-8; the log line replaces the encoded token with
            // asterisks.
            String postParams = "userId=" + java.net.URLEncoder.encode(userId, "UTF-8") + "&authToken=" + java.net.URLEncoder.encode(token, "UTF-8") + "&rememberMe=" + java.net.URLEncoder.encode(rememberMe, "UTF-8") + "&redirectUrl=" + java.net.URLEncoder.encode(redirectUrl, "UTF-8");
            CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Result  정보:" + postParams.replace(java.net.URLEncoder.encode(token, "UTF-8"), "****"));

            mWebView.postUrl(Constants.URL.URL_BIO_LOGIN_RESULT, EncodingUtils.getBytes(postParams, "BASE64"));
            CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login send info=" + mWebView.getUrl());

            // The auth type is recorded as fingerprint only after the post has been issued without
            // an exception.
            PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.AUTH_TYPE, "FI");

        } catch (java.io.UnsupportedEncodingException e) {

            e.printStackTrace();
            CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login UnsupportedEncodingException 전송 오류..");

        } catch (Exception e) {

            e.printStackTrace();
            CommonUtils.log("[sendFingerprintLoginResult]  Fingerprint Login Exception 전송 오류..");
        }

    }

    /**
     * 음성 인식 검색 결과 값 전달
     */
    private void sendVoiceSearchResult(String value) {


        // A null or empty recognition result is ignored.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        CommonUtils.log("[sendVoiceSearchResult]  정보: result=" + value);

        // Same call as the barcode path, with 'voice' as the source; JSONObject.quote keeps the
        // spoken text inside a string literal.
        String script = "javascript:getSrchKeyword(" + JSONObject.quote(value) + " ,'voice')";

        mWebView.loadUrl(script);
    }

    /**
     * Shows the push consent prompt only when PUSH_RECEIVE has never been answered; a stored "Y"
     * or "N" suppresses it.
     */
    private void setPushNotification() {

        String isPush = "";

        try {
            isPush = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.PUSH_RECEIVE, "");
        } catch (Exception e) {
            isPush = "";
            e.printStackTrace();
        }

        // A failure while reading the preference also counts as unanswered, so the prompt is
        // shown.
        if (isPush.equals("")) {

            if (mPushCheckPopup != null && mPushCheckPopup.isShowing()) {
                mPushCheckPopup.dismiss();
            }

            // The date is taken when the prompt is built and shown in the result popup.
            // Calendar.MONTH counts from zero, hence the +1; for example, a March date gives 2 + 1
            // = 3.
            final Calendar c = Calendar.getInstance();
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH) + 1;
            final int day = c.get(Calendar.DAY_OF_MONTH);

            // The first listener handles refusal and the second consent. Each dismisses the
            // prompt, records an analytics goal, saves the answer, shows a dated result popup and
            // reports the answer to the push server.
            mPushCheckPopup = new PushCheckPopup(MainActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPushCheckPopup.dismiss();

                    try {
                        // CyviRo SDK 적용 코드(6)
                        CyviRoCore.setGoal("g8", 1d);
                        CyviRoCore.sendTransaction();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The answer is saved before any server call, so the prompt will not reappear
                    // even if those calls fail.
                    PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.PUSH_RECEIVE, "N");

                    if (mCustomPopup != null && mCustomPopup.isShowing()) {
                        mCustomPopup.dismiss();
                    }

                    mCustomPopup = new CustomPopup(MainActivity.this, getString(R.string.push_deny_title), year + getString(R.string.year_title) +
                            month + getString(R.string.month_title) + day + getString(R.string.day_title) + "\n" + getString(R.string.push_deny_message),
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustomPopup.dismiss();

                            // The push-settings API call is sent only when the user confirms the
                            // result popup.
                            new SetConfig(Constants.mCon).request("N", "N", new APIManager.APICallback() {
                                @Override
                                public void response(String url, JSONObject resultObject) {
                                    CommonUtils.log("수신 동의 안함...");
                                }
                            });

                        }
                    }, "", getString(R.string.text_com_confirm));

                    mCustomPopup.setCancelable(false);
                    mCustomPopup.show();

                    // Called from a click handler on the UI thread, so this runnable runs
                    // immediately instead of waiting for the result popup to be confirmed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String deviceToken = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.PUSH_TOKEN, "");

                            CommonUtils.log("수신 동의 거부. deviceToken=" + deviceToken);

                            Map<String, Object> data = new HashMap<>();

                            if (!TextUtils.isEmpty(deviceToken)) {

                                System.out.println("[dvc token] " + deviceToken);
                                // Registration is reported only when a push token is stored; the
                                // map carries the device code, the token and the receive flag as
                                // the strings the server reads.
                                data.put("mblDvcCode", "01");
                                data.put("dvcToken", deviceToken);
                                data.put("recvYn", "false");

                                ServerRequest request = new ServerRequest(Constants.URL.PUSH_RECEIVE, data, new DefaultResponseHandler(), new Handler());
                                request.start();

                                CommonUtils.log("수신 동의 안함 서버 전달..");

                            } else {
                                CommonUtils.log("수신 동의 안함. deviceToken 없음..");
                            }
                        }
                    });

                }
            }, new View.OnClickListener() {
                // Consent path: mirrors the refusal path with goal "g7", stored value "Y",
                // SetConfig("Y", "Y") and recvYn "true".
                @Override
                public void onClick(View v) {
                    mPushCheckPopup.dismiss();
                    try {
                        // CyviRo SDK 적용 코드(6)
                        CyviRoCore.setGoal("g7", 1d);
                        CyviRoCore.sendTransaction();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Saved before the result popup and the server calls, so the prompt is not
                    // offered again.
                    PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.PUSH_RECEIVE, "Y");


                    if (mCustomPopup != null && mCustomPopup.isShowing()) {
                        mCustomPopup.dismiss();
                    }

                    mCustomPopup = new CustomPopup(MainActivity.this, getString(R.string.push_agree_title), year + getString(R.string.year_title) +
                            month + getString(R.string.month_title) + day + getString(R.string.day_title) + "\n" + getString(R.string.push_agree_message),
                            null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCustomPopup.dismiss();

                            new SetConfig(Constants.mCon).request("Y", "Y", new APIManager.APICallback() {
                                @Override
                                public void response(String url, JSONObject resultObject) {
                                    CommonUtils.log("수신 동의...");
                                }
                            });

                        }
                    }, "", getString(R.string.text_com_confirm));

                    mCustomPopup.setCancelable(false);
                    mCustomPopup.show();

                    // Runs at once on the UI thread, in parallel with the popup, the same as the
                    // refusal path.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String deviceToken = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.PUSH_TOKEN, "");

                            CommonUtils.log("수신 동의. deviceToken=" + deviceToken);

                            Map<String, Object> data = new HashMap<>();

                            if (!TextUtils.isEmpty(deviceToken)) {

                                data.put("mblDvcCode", "01");
                                data.put("dvcToken", deviceToken);
                                data.put("recvYn", "true");

                                ServerRequest request = new ServerRequest(Constants.URL.PUSH_RECEIVE, data, new DefaultResponseHandler(), new Handler());
                                request.start();

                                CommonUtils.log("수신 동의. 서버에 전달..");

                            } else {

                                CommonUtils.log("수신 동의. deviceToken 없음..");
                            }

                        }
                    });


                }
            });
            // The prompt cannot be dismissed without choosing one of its two buttons.
            mPushCheckPopup.setCancelable(false);

            mPushCheckPopup.show();
        }
    }

    /**
     * Highlights only "more"; unlike selectMenu, it leaves the index fields and the sheet drawing
     * unchanged.
     */
    private void setSelectedMoreButton() {
        btn_home.setSelected(false);
        btn_prev.setSelected(false);
        btn_cart.setSelected(false);
        btn_myPage.setSelected(false);
        btn_more.setSelected(true);
    }

    /**
     * Shows the built-in splash container in place of any downloaded image and ends the splash
     * after 3 seconds.
     */
    private void showDefaultSplash() {

        if (mSplashView.getVisibility() == View.VISIBLE) {
            mSplashView.setVisibility(View.GONE);
        }

        if (mSplashContainer.getVisibility() != View.VISIBLE) {
            mSplashContainer.setVisibility(View.VISIBLE);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSplashImage();
            }
        }, 3000);

    }

    /*
    다운로드 받은 splash 이미지 보여주기
    */
    private void showDownloadSplashImage() {

        // Shows the downloaded image if a path is stored and the view is hidden.
        final String splashPath = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_IMAGE_PATH);

        if (!TextUtils.isEmpty(splashPath)) {

            if (mSplashView.getVisibility() != View.VISIBLE) {
                mSplashView.setVisibility(View.VISIBLE);
                mSplashView.setImageURI(Uri.parse(splashPath));
            }
        }

        // The 3-second timer starts even with no stored path, so the splash still ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSplashImage();
            }
        }, 3000);
    }

    /**
     * Closes the analytics page before asking whether to quit.
     */
    private void showFinishPopup() {
        try {
            // CyviRo SDK 적용 코드(4)
            CyviRoCore.endPage(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCustomExitPopup != null && mCustomExitPopup.isShowing()) {
            mCustomExitPopup.dismiss();
        }

        runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                // The first listener dismisses the popup and restarts the analytics page, the
                // second closes the app, and the third only dismisses the popup.
                mCustomExitPopup = new CustomExitPopup(MainActivity.this, getString(R.string.app_name), getString(R.string.text_exit),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCustomExitPopup.dismiss();
                                CyviRoCore.startPage(MainActivity.this);
                                CommonUtils.log("app finish popup cancel");
                            }
                        }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCustomExitPopup.dismiss();
                        finishApp();
                    }

                },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mCustomExitPopup.dismiss();
                            }

                        }, getString(R.string.text_com_cancel), getString(R.string.text_com_confirm));

                mCustomExitPopup.setCancelable(false);
                mCustomExitPopup.show();

            }
        });
    }

    private void showSoftkeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // toggleSoftInput switches the keyboard's state, so calling this while the keyboard is
        // showing hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Chooses the splash by comparing the server's change time with the time of the last completed
     * download, both stored as numeric strings.
     */
    private void splashImageCheck() {

        String imageUrl = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_SERVER_IMAGE_URL);
        String serverDate = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_CHANGE_TIME);
        String localDate = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_DOWNLOAD_TIME);

        CommonUtils.log("REQUEST_SPLASH_IMAGE_DOWNLOAD imageUrl: " + imageUrl);
        CommonUtils.log("REQUEST_SPLASH_IMAGE_DOWNLOAD serverDate: " + serverDate);
        CommonUtils.log("REQUEST_SPLASH_IMAGE_DOWNLOAD localDate: " + localDate);

        // Without an image URL or a server time, the default splash is shown and nothing is
        // downloaded.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(serverDate)) {

            try {
                long serverTime = Long.parseLong(serverDate);

                long localTime = 0L;

                // A missing local time counts as 0, so the first check after a server URL arrives
                // always downloads; for example, server "200" with local "" gives 0 < 200.
                if (!TextUtils.isEmpty(localDate)) {
                    localTime = Long.parseLong(localDate);
                }

                CommonUtils.log("splashImageCheck serverTime: " + serverTime);
                CommonUtils.log("splashImageCheck localTime: " + localTime);

                // 같은 경우
                if (localTime == serverTime) {
                    // 이미지 표시
                    CommonUtils.log("splashImageCheck 기존 다운로드 이미지 표시...");
                    // Equal times mean the stored image is current.
                    showDownloadSplashImage();

                } else {

                    // 기본 SPLASH 표시
                    showDefaultSplash();

                    // 서버 시간 이 더 크면 다운로드
                    if (localTime < serverTime) {

                        // Local time older than server time: the default splash is shown now and
                        // the download replaces the stored image. A local time newer than the
                        // server's shows the default splash without downloading.
                        CommonUtils.log("splashImageCheck 이미지 다운로드 진행...");
                        saveSplashImage();

                    } else { // 서버 시간 이 작으면
                        CommonUtils.log("splashImageCheck 다운로드 이미지 표시 만료...");
                    }

                }

            } catch (NumberFormatException e) {

                // An unparsable time falls back to the default splash.
                showDefaultSplash();
                e.printStackTrace();

            } catch (Exception e) {
                showDefaultSplash();
                e.printStackTrace();
            }

        } else {

            CommonUtils.log("REQUEST_SPLASH_IMAGE_DOWNLOAD Image 정보 없음...");
            showDefaultSplash();
        }


    }

    /**
     * Splash Image 로딩
     */
    private void splashImageLoading() {

        // Shows the stored image if there is one, otherwise the default splash; either way the
        // splash ends after 3 seconds.
        final String splashPath = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SPLASH_IMAGE_PATH);

        CommonUtils.log("splashPath: " + splashPath);

        if (TextUtils.isEmpty(splashPath)) {

            CommonUtils.log("저장된 splash image 없음...");
            showDefaultSplash();

        } else if (!TextUtils.isEmpty(splashPath)) {

            CommonUtils.log("=========================================================");
            CommonUtils.log("[저장된 splash image 표시]");
            CommonUtils.log("=========================================================");

            // Whatever the container's state, the image view is left visible by the next check.
            if (mSplashContainer.getVisibility() == View.VISIBLE) {
                mSplashView.setVisibility(View.GONE);
            }

            if (mSplashView.getVisibility() != View.VISIBLE) {
                mSplashView.setVisibility(View.VISIBLE);
            }


            mSplashView.setImageURI(Uri.parse(splashPath));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSplashImage();
                }
            }, 3000);

        }

    }

    /**
     * Dispatches on the view id of the tapped dock button.
     */
    public void buttonClick(View v) {

        CommonUtils.log(" =================================buttonClick ...");

        if (v.getId() == R.id.btn_home) {

            CommonUtils.log("buttonClick home..");

            // Every dock button sends its dockbarGA tag before acting, and the navigating buttons
            // then load their URL, clear the sheet selection and record their dock position.
            loadURL("javascript:dockbarGA('M_D_HOME');");
            loadURL(Constants.URL.URL_MAIN);

            menuIndex = 0;
            preMenuIndex = 0;
            preExtendMenuIndex = -1;

            selectMenu(0);

            hideBottomMenu();


        } else if (v.getId() == R.id.btn_prev) {

            CommonUtils.log("buttonClick prev..");

            loadURL("javascript:dockbarGA('M_D_BACK');");

            // Back is handled by the page's history or the quit popup; the sheet selection is then
            // cleared and the last dock item highlighted again.
            handleBackEvent();

            preExtendMenuIndex = -1;

            selectMenu(menuIndex);

            hideBottomMenu();

        } else if (v.getId() == R.id.btn_cart) {

            CommonUtils.log("buttonClick cart..");

            loadURL("javascript:dockbarGA('M_D_CART');");
            loadURL(Constants.URL.GO_CART);

            menuIndex = 3;
            preMenuIndex = 3;
            preExtendMenuIndex = -1;

            selectMenu(3);

            hideBottomMenu();

        } else if (v.getId() == R.id.btn_mypage) {

            CommonUtils.log("buttonClick my_page..");

            loadURL("javascript:dockbarGA('M_D_MYPAGE');");
            loadURL(Constants.URL.GO_MY_PAGE);

            menuIndex = 4;
            preMenuIndex = 4;
            preExtendMenuIndex = -1;

            selectMenu(4);

            hideBottomMenu();

        } else if (v.getId() == R.id.btn_more) {

            // "More" changes menuIndex but leaves preMenuIndex, so collapsing the sheet can
            // restore the earlier dock item.
            menuIndex = 6;

            loadURL("javascript:dockbarGA('M_D_MORE');");

            selectMenu(menuIndex);
            handleBottomMenu();

        }

    }

    /**
     * 앱 캐쉬 삭제
     */
    public void clearApplicationCache(java.io.File dir) {
        // Deletes files recursively under dir, or under the app's cache directory when dir is
        // null; directories themselves are kept.
        if (dir == null)
            dir = getCacheDir();
        if (dir == null)
            return;

        java.io.File[] children = dir.listFiles();
        try {
            // An exception stops the loop for this directory, and it is only logged.
            for (int i = 0; i < children.length; i++)
                if (children[i].isDirectory())
                    clearApplicationCache(children[i]);
                else children[i].delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * advertising ID 전달받음.
     *
     * @param callBackName : webview 전달할 지정된 함수
     */
    public void getAdvertisingId(final String callBackName) {

        // The lookup runs only when nothing is cached. Limited ad tracking or a failure leaves the
        // ID empty, so the page callback then receives ''.
        if (mAdvertisingID == null || mAdvertisingID.length() <= 0) {
            // The lookup runs off the main thread; the page's bridge thread waits for it, so the
            // callback gets the id it found.
            FutureTask<Void> lookup = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {

                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        if (adInfo.isLimitAdTrackingEnabled() == false) {
                            mAdvertisingID = adInfo.getId();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, null);
            AsyncTask.execute(lookup);
            try {
                lookup.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null or empty callback name only fills the cache; onCreate calls it this way.
        if (callBackName != null && callBackName.length() > 0) {

            // The ID is inserted between single quotes; for example, a callback named onAdId gets
            // javascript:onAdId('<id>').
            final String script = "javascript:" + callBackName + "('" + mAdvertisingID + "')";

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mWebView.loadUrl(script);
                }
            });
        }

    }

    /**
     * Returns null before initComponent has run.
     */
    public ProgressBar getProgressbar() {
        if (mProgress != null) {
            return mProgress;
        } else {
            return null;
        }

    }

    /**
     * 이벤트 처리
     */
    public void handleEvent(int eventCode) {
        // Event codes come from the page; a code with no matching case does nothing.
        CommonUtils.log("## handleEvent index=" + eventCode);

        switch (eventCode) {

            // 음성검색
            case 10:
                // Voice and barcode search open directly when the permission is held; otherwise
                // checkPermission asks for it and the search opens once it is granted.
                CommonUtils.log("[GO_VOICE_SEARCH] Available=" + PermissionUtils.checkRecordAudioPermission(getApplicationContext()));
                if (PermissionUtils.checkRecordAudioPermission(getApplicationContext()) == true) {
                    doVoiceSearch();
                } else {
                    checkPermission(REQUEST_MIC_PERMISSION);
                }
                break;
            // 바코드 검색
            case 20:
                CommonUtils.log("[GO_BARCODE_SEARCH] Available=" + PermissionUtils.checkCameraPermission(getApplicationContext()));

                if (PermissionUtils.checkCameraPermission(getApplicationContext()) == true) {
                    doBarCodeSearch();
                } else {
                    checkPermission(REQUEST_CAMERA_PERMISSION);
                }
                break;
            // 지문등록페이지이동
            case 30:
                // Fingerprint login needs usable fingerprint authentication and the stored
                // IS_FINGERPRINT_AUTH consent.
                CommonUtils.log("[GO_FINGER_LOGIN] isFingerprintAuthAvailable=" + FingerprintUtil.isFingerprintAuthAvailable(getApplicationContext()));

                if (FingerprintUtil.isFingerprintAuthAvailable(getApplicationContext()) == true) {

                    boolean isFingerInfo = PreferencesControl.getBooleanValue(getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, false);

                    CommonUtils.log("GO_FINGER_LOGIN getFingerInfo=" + isFingerInfo);

                    // With consent, FingerprintActivity runs, and RESULT_OK leads to
                    // sendFingerprintLoginResult.
                    if (isFingerInfo) {
                        startActivityForResult(new Intent(MainActivity.this, FingerprintActivity.class), REQUEST_FINGER_LOGIN_RESULT);
                    } else {

                        // Without consent, the user is asked first. Accepting records the
                        // first-registration flag and calls the page's confirmBioAuth; declining
                        // only stores the flag as false.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(getString(R.string.app_connect_fingerprint_desc));
                        builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH, true);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWebView.loadUrl("javascript:confirmBioAuth();");
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH, false);
                            }
                        });

                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {

                    // When authentication is unavailable, the positive button opens the security
                    // settings and the negative button only closes the dialog.
                    CommonUtils.log("Finger Print not support....");


                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getString(R.string.has_not_enrolled_fingerprints));
                    builder.setPositiveButton(getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goSecuritySettings();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.confirm_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.setCancelable(false);
                    builder.show();
                }
                break;

            // 앱에 설정된 Bio 로그인 설정 값 서버에 전달
            case 70:

                // Reports the stored fingerprint consent to the page as 'true' or 'false'.
                boolean isAgree = PreferencesControl.getBooleanValue(getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, false);

                String viewLoginYn = isAgree == true ? "true" : "false";

                String directLoginResult = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.DIRECT_LOGIN_RESULT, "");

                // After an SNS login the flag is sent empty; for example, a stored consent of true
                // with DIRECT_LOGIN_RESULT "sns" gives setBioLoginFlag('').
                if (directLoginResult.equalsIgnoreCase("SNS")) {
                    viewLoginYn = "";
                }

                CommonUtils.log("App에 설정된 Bio 로그인 설정 값 서버에 전달 getFingerInfo=" + isAgree + "/ setFingerInfo=" + viewLoginYn);

                final String sendMsg = "javascript:setBioLoginFlag('" + viewLoginYn + "')";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(sendMsg);
                    }
                });

                break;

            // 설정 화면의 푸시 수신 동의 여부 전달
            case 60:

                // Mirrors the push switch from the page's settings screen to the push API and
                // analytics goals; PUSH_RECEIVE is not changed here.
                String isAgreePush = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.SETTING_PUSH_AGREE, "false");

                if (isAgreePush.equalsIgnoreCase("true")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new SetConfig(Constants.mCon).request("Y", "Y", new APIManager.APICallback() {
                                @Override
                                public void response(String url, JSONObject resultObject) {
                                    CommonUtils.log("설정 화면 수신 동의...");
                                }
                            });

                            try {
                                // CyviRo SDK 적용 코드(6)
                                CyviRoCore.setGoal("g7", 1d);
                                CyviRoCore.sendTransaction();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new SetConfig(Constants.mCon).request("N", "N", new APIManager.APICallback() {
                                @Override
                                public void response(String url, JSONObject resultObject) {
                                    CommonUtils.log("설정 화면 수신 거부...");
                                }
                            });

                            try {
                                // CyviRo SDK 적용 코드(6)
                                CyviRoCore.setGoal("g8", 1d);
                                CyviRoCore.sendTransaction();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;

            // 키보드 보여주기, 숨기기
            case 80:

                // Shows or hides the keyboard, as asked by the page.
                String isShow = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.MANAGE_KEYBOARD_SHOW, "false");
                CommonUtils.log("[MANAGE_KEYBOARD_EVENT]  isShow = " + isShow);

                if (isShow.equalsIgnoreCase("true")) {
                    CommonUtils.log("[MANAGE_KEYBOARD_EVENT]  isShow show keyboard....");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Blurs and then focuses the page's searchTerm field, so focus is
                            // gained again even if the field was already focused.
                            mWebView.loadUrl("javascript:document.getElementById('searchTerm').blur();document.getElementById('searchTerm').focus();");
                        }
                    });

                } else {
                    CommonUtils.log("[MANAGE_KEYBOARD_EVENT]  isShow hide keyboard....");
                    hideKeyboard();
                }

                break;
            case 90:
                // Only a stored "Y" counts as consent; an unset value defaults to "N", so the page
                // gets 'false'.
                String pushReceive = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.PUSH_RECEIVE, "N");

                String pushAgree = "false";

                if (pushReceive.equals("Y")) {
                    pushAgree = "true";
                }

                CommonUtils.log("[SEND_PUSH_AGREE_INFO]  pushReceive=" + pushReceive + " / pushAgree=" + pushAgree);

                final String pushFlagScript = "javascript:setAppPushFlag('" + pushAgree + "')";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(pushFlagScript);
                    }
                });

                break;


            // Confirming turns fingerprint login on: auth type "FI", first-registration flag
            // cleared and consent stored as true.
            case 40:
                // 등록하기...
                AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
                builder2.setMessage(getString(R.string.fingerprint_on));
                builder2.setPositiveButton(getString(R.string.text_com_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.AUTH_TYPE, "FI");
                        PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH, false);
                        PreferencesControl.saveBooleanValue(getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, true);

                    }
                });

                builder2.setCancelable(false);
                builder2.show();
                break;

            // Confirms a change of the page's fingerprint setting through checkBioLoginSetting.
            case 50:

                checkBioLoginSetting();
                break;
        }
    }

    /**
     * 이미지 선택 (카메라 촬영 / 갤러리 선택)
     */
    public void imageChooser() {

        // Opens a chooser combining gallery image selection with an optional camera capture; the
        // result arrives under REQUEST_INPUT_FILE_CODE.
        boolean checkCameraPermission = PermissionUtils.checkCameraPermission(getApplicationContext());

        CommonUtils.log("imageChooser checkCameraPermission: " + checkCameraPermission);

        if (checkCameraPermission == true) {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Only when a camera app can handle the capture is an output file created for it.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();

                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    CommonUtils.log("[imageChooser] photoFile: " + photoFile);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // The "file:" path is remembered for getResultUri, and the same file is passed as
                // EXTRA_OUTPUT for the camera to write.
                if (photoFile != null) {

                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();

                    CommonUtils.log("[imageChooser] mCameraPhotoPath: " + mCameraPhotoPath);
                    CommonUtils.log("[imageChooser] Uri.fromFile(photoFile): " + Uri.fromFile(photoFile));

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // With no output file, the camera option is left out of the chooser.
                    takePictureIntent = null;
                }
            }

            // The gallery picker is the chooser's main intent; an empty initial-intent array
            // leaves only the gallery.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType(TYPE_IMAGE);

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.image_chooser));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, REQUEST_INPUT_FILE_CODE);

        } else {
            // Without camera permission the chooser is not shown yet; checkImageChoicePermission
            // asks for it and comes back here once granted.
            checkImageChoicePermission();
        }
    }

    /**
     * Registers the sheet callback that keeps the dock highlight in step with the sheet's state;
     * dragging, settling and hidden states are ignored.
     */
    public void initBottomMenu() {

        try {
            final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(mBottomMenu);

            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_HIDDEN:
                                break;
                            // Expanded: "more" is highlighted and the sheet is redrawn with its
                            // current selection.
                            case BottomSheetBehavior.STATE_EXPANDED: {
                                CommonUtils.log("STATE_EXPANDED...preExtendMenuIndex =" + preExtendMenuIndex);
                                // 더보기 선택 여부만 체크
                                setSelectedMoreButton();

                                showExtendBottomMenu();
                            }

                            break;
                            // Collapsed: the same restore rule as handleBottomMenu, which runs on
                            // every collapse, including the delayed one from hideBottomMenu.
                            case BottomSheetBehavior.STATE_COLLAPSED: {

                                CommonUtils.log("STATE_COLLAPSED...");

                                if (preExtendMenuIndex == EXTEND_MENU_BRAND) {
                                    selectMenu(2);
                                } else if (preExtendMenuIndex == -1) {
                                    CommonUtils.log("STATE_COLLAPSED preExtendMenuIndex = -1");
                                    selectMenu(preMenuIndex);
                                } else {
                                    selectMenu(10);
                                    CommonUtils.log("STATE_COLLAPSED BOTTOM_MENU_NOT_SELECT");
                                }
                            }
                            break;
                            case BottomSheetBehavior.STATE_DRAGGING:
                                break;
                            case BottomSheetBehavior.STATE_SETTLING: {

                            }
                            break;
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Used both for navigation and for "javascript:" calls into the page; WebView calls must run
     * on the UI thread, so callers off it wrap this in runOnUiThread.
     */
    public void loadURL(final String strUrl) {
        CommonUtils.log("loadURL: " + strUrl);
        mWebView.loadUrl(strUrl);
    }

    /**
     * Routes each returned result by request code; codes not listed here are ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CommonUtils.log("[onActivityResult] Intent: " + intent);
        // For a file choice, RESULT_OK delivers one Uri to whichever upload callback is pending,
        // as an array on Lollipop and later; with no pending callback, the result goes to super.
        if (requestCode == REQUEST_INPUT_FILE_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                CommonUtils.log("[onActivityResult] 111");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallback == null) {
                        CommonUtils.log("[onActivityResult] 2222");
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    CommonUtils.log("[onActivityResult] 3333");
                    // May hold null if neither intent data nor a camera path was available.
                    Uri[] results = new Uri[]{getResultUri(intent)};

                    mFilePathCallback.onReceiveValue(results);
                    CommonUtils.log("[onActivityResult] results: " + results[0].toString());
                    mFilePathCallback = null;
                } else {
                    if (mUploadMessage == null) {

                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    Uri results = getResultUri(intent);
                    CommonUtils.log("openFileChooser : " + results);
                    mUploadMessage.onReceiveValue(results);
                    mUploadMessage = null;
                }
            } else {

                // A cancelled or failed choice answers both callbacks with null so the page's file
                // input is released and can be opened again.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }

                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mFilePathCallback = null;
                mUploadMessage = null;
                super.onActivityResult(requestCode, resultCode, intent);
            }

        } else if (requestCode == REQUEST_FINGER_LOGIN_RESULT) {

            if (resultCode == Activity.RESULT_OK) {

                CommonUtils.log("- onActivityResult => REQUEST_FINGER_LOGIN_RESULT OK..");
                sendFingerprintLoginResult();
            }
        } else if (requestCode == REQUEST_VOICE_SEARCH_RESULT) {
            if (resultCode == Activity.RESULT_OK) {

                // Voice and barcode results read their "result" extra only on RESULT_OK.
                String result = intent.getStringExtra("result");
                CommonUtils.log("- onActivityResult => 음성 검색 OK.. value=" + result);
                sendVoiceSearchResult(result);
            }
        } else if (requestCode == REQUEST_BARCODE_SEARCH_RESULT) {

            if (resultCode == Activity.RESULT_OK) {

                String result = intent.getStringExtra("result");
                CommonUtils.log("- onActivityResult => 바코드 검색 OK..valaue=" + result);
                sendBarcodeResult(result);
            }
        }

    }

    /**
     * Replaces the default finish-on-back with page history navigation or the quit popup.
     */
    @Override
    public void onBackPressed() {
        handleBackEvent();
    }

    /**
     * Launch order: network check and first page load, then handling of launch extras, the splash
     * choice, and finally the sheet setup and advertising ID lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored first because the push-settings API calls elsewhere in this class are built with
        // Constants.mCon.
        Constants.mCon = getApplicationContext();

        try {
            // A missing action bar throws NullPointerException here, which is caught.
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);

        initComponent();

        // When offline, no page, intent link or splash is loaded, and the no-network popup is left
        // showing.
        if (checkNetworkStatus()) {

            if (mSplashContainer.getVisibility() == View.VISIBLE) {
                mSplashContainer.setVisibility(View.GONE);
            }

            // onCreate runs on the UI thread, so this loads the main page at once, before any link
            // from the launch intent.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadURL(Constants.URL.URL_MAIN);
                }
            });


            // Launch extras, such as a push link or social login data, go through onNewIntent.
            // isFirst is still true here, so a link loads without a popup and replaces the main
            // page.
            if (getIntent().getExtras() != null) {

                onNewIntent(getIntent());

                try {
                    // Referrer and notification data are passed to the analytics core; failures
                    // are only logged.
                    CyviRoCore.checkReferrer(getIntent());
                    CyviRoCore.analysisNotification(getIntent());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Splash Image 보여주기
            splashImageCheck();

        }


        // Always runs, even offline: the sheet is drawn with no selection and its callback
        // registered.
        preExtendMenuIndex = -1;
        showExtendBottomMenu();
        initBottomMenu();
        // A null callback name only fills the advertising ID cache.
        getAdvertisingId(null);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 앱이 스택에 두어졌있을때 PUSH 획득하면 이 메소드로 들어옴.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles pushes and login returns while the activity already exists, and the launch
        // intent forwarded from onCreate.
        super.onNewIntent(intent);

        CommonUtils.log("onNewIntent >>> intent :" + intent);

        // Makes getIntent() return this newest intent.
        setIntent(intent);

        if (intent.getExtras() != null) {

            // Only http and https links are kept; any other scheme is treated as no link.
            String linkExtra = intent.getExtras().getString("linkUrl");
            String dvcLinkUrl = isWebUrl(linkExtra) ? linkExtra : null;
            String notiTitle = intent.getExtras().getString("notiTitle");
            String notiMessage = intent.getExtras().getString("notiMessage");

            CommonUtils.log("onNewIntent mNotiTitle=" + notiTitle + " / mNotiMessage=" + notiMessage);


            if (!TextUtils.isEmpty(dvcLinkUrl)) {

                // After the first onStart, a push with a title or message shows them in a popup
                // first, and its confirm button loads the link.
                if (isFirst == false) {

                    if (!TextUtils.isEmpty(notiTitle) || !TextUtils.isEmpty(notiMessage)) {

                        if (mCustomPopup != null && mCustomPopup.isShowing()) {
                            mCustomPopup.dismiss();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                mCustomPopup = new CustomPopup(MainActivity.this, notiTitle, notiMessage, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCustomPopup.dismiss();
                                        loadURL(dvcLinkUrl);
                                    }
                                }, "", getString(R.string.text_com_confirm));

                                mCustomPopup.setCancelable(false);
                                mCustomPopup.show();
                            }
                        });
                    } else {

                        loadURL(dvcLinkUrl);
                    }

                } else {
                    loadURL(dvcLinkUrl);
                }

            } else { // wechat 추가..
                // Without a link, the extra wechat_info may carry social login data as a JSON
                // object.
                String weChatInfo = intent.getExtras().getString("wechat_info");

                if (!TextUtils.isEmpty(weChatInfo)) {

                    CommonUtils.log("onNewIntent >>> mWeChatToken= " + weChatInfo);

                    // Stored value sent as the tu parameter with the login form.
                    String weChatTu = PreferencesControl.getStringValue(getApplicationContext(), Constants.Key.WECHAT_TU);

                    CommonUtils.log("onNewIntent >>> ....... sendWeChatInfo mTU= " + weChatTu);

                    String openid = "";
                    String nickname = "";
                    String sex = "";
                    String country = "";
                    String unionid = "";

                    try {

                        // All five fields are required; a missing one throws JSONException, and
                        // the main page loads instead.
                        JSONObject jo = new JSONObject(weChatInfo);

                        openid = jo.getString("openid");
                        nickname = jo.getString("nickname");
                        sex = jo.getString("sex");
                        country = jo.getString("country");
                        unionid = jo.getString("unionid");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadURL(Constants.URL.URL_MAIN);
                        return;
                    }

                    CommonUtils.log("[onNewIntent] openid= " + openid + " / nickname=" + nickname + " / sex=" + sex + " / country= " + country + " / unionID= " + unionid + "/ tu= " + weChatTu);

                    // Each field is URL-encoded as UTF-8 and posted to the WeChat login URL inside
                    // the WebView.
                    try {

                        String postParams = "loginType=wechat&openid=" +
                                java.net.URLEncoder.encode(openid, "UTF-8") + "&nickname=" +
                                java.net.URLEncoder.encode(nickname, "UTF-8") + "&sex=" +
                                java.net.URLEncoder.encode(sex, "UTF-8") + "&country=" +
                                java.net.URLEncoder.encode(country, "UTF-8") + "&unionid=" +
                                java.net.URLEncoder.encode(unionid, "UTF-8") + "&tu=" +
                                java.net.URLEncoder.encode(weChatTu, "UTF-8");
                        // After URL encoding, the form is plain ASCII, so getBytes() gives the
                        // same bytes in any default charset.
                        mWebView.postUrl(Constants.URL.URL_WECHAT_LOGIN, postParams.getBytes());
                        CommonUtils.log("[onNewIntent]  WeChat 정보:" + postParams);

                    } catch (UnsupportedEncodingException e) {
                        CommonUtils.log("[onNewIntent]  WeChat 정보 전달 에러 발생...:");
                        e.printStackTrace();
                        loadURL(Constants.URL.URL_MAIN);
                    }

                } else {
                    // Extras with neither a valid link nor login data fall back to the main page.
                    loadURL(Constants.URL.URL_MAIN);
                }
            }

        } else {
            return;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Ends the analytics page, then pauses the WebView.
        super.onPause();

        try {
            // CyviRo SDK 적용 코드(4)
            CyviRoCore.endPage(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WebView.onPause is invoked through reflection; any failure is logged and ignored.
        try {
            // WebView.onPause()은 이곳에서 호출한다. (API Level 11 이상)
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(mWebView, (Object[]) null); // Reflection
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     * @see androidx.fragment.app.FragmentActivity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case acts only when exactly one result is returned; an empty result array leaves
        // everything as it was.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Granted: the image chooser opens. Denied: both upload callbacks get null so the
            // page's file input is released, then a toast explains.
            case REQUEST_IMAGE_CHOICE_PERMISSION:
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        imageChooser();
                    } else {

                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(null);
                        }

                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                        }

                        mFilePathCallback = null;
                        mUploadMessage = null;
                        displayToast(getString(R.string.permission_camera_error));
                    }
                }
                break;
            case REQUEST_CAMERA_PERMISSION:

                // Barcode and voice cases open their search screen on grant, or show a toast on
                // denial.
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        doBarCodeSearch();
                    } else {
                        displayToast(getString(R.string.permission_error_camera));
                    }
                }
                break;
            case REQUEST_MIC_PERMISSION:

                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        doVoiceSearch();
                    } else {
                        displayToast(getString(R.string.permission_error_mic));
                    }
                }
                break;
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // 전환 애니메이션 효과 없애기
        overridePendingTransition(0, 0);

        // The transition override comes before super so the activity returns without an animation.
        super.onResume();

        // Starts the analytics page, then resumes the WebView through reflection; failures are
        // only logged.
        try {
            // CyviRo SDK 적용 코드(3)
            CyviRoCore.startPage(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // WebView.onResume()은 이곳에서 호출한다. (API Level 11 이상)
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(mWebView, (Object[]) null);  // Reflection
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lollipop and later file input hook; returning true tells the WebView this activity will
     * answer filePathCallback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        CommonUtils.log("[openFileChooser] 222");
        // An earlier unanswered callback gets null before it is replaced, since the WebView waits
        // for each callback to be answered.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;

        imageChooser();

        return true;
    }

    /**
     * From here on, isFirst is false, so later push intents take the popup path in onNewIntent.
     */
    @Override
    protected void onStart() {
        super.onStart();

        isFirst = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Dismisses and drops the shared popup and schedules the sheet to collapse; the exit and
        // push prompts are left alone.
        super.onStop();

        CommonUtils.log("onStop....");

        if (mCustomPopup != null) {
            mCustomPopup.dismiss();
            mCustomPopup = null;
        }


        hideBottomMenu();
    }

    // >>>>>>>> for 5.0 under
    @Override
    public void openFileChooser(ValueCallback<Uri> type, String acceptType, String capture) {
        // Pre-Lollipop hook; acceptType and capture are not read, and the chooser always offers
        // images.
        CommonUtils.log("[openFileChooser] 111");
        mUploadMessage = type;
        imageChooser();
    }

    private boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Reloads the URL held in the static mCurrentURL.
     */
    public void reload() {
        CommonUtils.log("reload >>> mCurrentURL :" + mCurrentURL);
        loadURL(mCurrentURL);
    }

    /**
     * Clears every dock highlight, then applies index. Values 0, 3 and 4 highlight home, cart or
     * my page and clear the sheet selection. 1 only clears it. 6 highlights "more" and keeps it. 2
     * selects brand in the sheet. 10 resets menuIndex and preMenuIndex to 10 and clears the
     * selection. Any other value is stored as a sheet code, so 40 highlights airport info.
     */
    @Override
    public void selectMenu(final int index) {

        CommonUtils.log("selectMenu index:" + index);

        btn_home.setSelected(false);
        btn_prev.setSelected(false);
        btn_cart.setSelected(false);
        btn_myPage.setSelected(false);
        btn_more.setSelected(false);


        if (index == EXTEND_MENU_BRAND) {
            menuIndex = EXTEND_MENU_BRAND;
            preMenuIndex = EXTEND_MENU_BRAND;
            preExtendMenuIndex = -1;

        } else if (index == 0) {
            preExtendMenuIndex = -1;
            btn_home.setSelected(true);
        } else if (index == 1) {
            preExtendMenuIndex = -1;
        } else if (index == 3) {
            preExtendMenuIndex = -1;
            btn_cart.setSelected(true);
        } else if (index == 4) {
            preExtendMenuIndex = -1;
            btn_myPage.setSelected(true);
        } else if (index == 6) {
            btn_more.setSelected(true);
        } else if (index == 2) {
            preExtendMenuIndex = EXTEND_MENU_BRAND;
        } else {

            preExtendMenuIndex = index;
        }

        // The sheet is redrawn on every call so its highlight matches preExtendMenuIndex.
        showExtendBottomMenu();
    }

    /**
     * Rebuilds the sheet buttons from scratch; removeAllViews keeps repeated calls from piling up
     * buttons.
     */
    public void showExtendBottomMenu() {

        CommonUtils.log("[showExtendBottomMenu] preExtendMenuIndex =" + preExtendMenuIndex);
        try {
            int index = -1;

            if (preExtendMenuIndex != -1) {
                // Maps an entry code to a button position; for example, 30 gives 30 / 10 - 1 = 2,
                // and -1 leaves no button highlighted.
                index = (preExtendMenuIndex / 10) - 1;
            }

            CommonUtils.log("[showExtendBottomMenu] index =" + index);

            mExtendScrollView = findViewById(R.id.extend_scroll_view);
            final LinearLayout layout = findViewById(R.id.extend_layout);
            layout.removeAllViews();

            Display display = getWindowManager().getDefaultDisplay();
            Point outPoint = new Point();

            // excludes window decorations (statusbar bar/menu bar)
            display.getSize(outPoint);

            int width = outPoint.x;

            CommonUtils.log("[intExtendBottomMenu] width =" + width);

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            layoutParam.weight = 1.0f;


            // Margins in pixels, chosen by display width: up to 720 uses 0 and 10, up to 1080 uses
            // 4 and 15, and anything wider uses -5 and 10.
            if (width <= 720) {

                CommonUtils.log("[intExtendBottomMenu] 720");
                layoutParam.setMargins(0, 10, 0, 10);

            } else if (width <= 1080) {

                CommonUtils.log("[intExtendBottomMenu] 1080");
                layoutParam.setMargins(4, 15, 4, 15);

            } else if (width <= 1440) {

                CommonUtils.log("[intExtendBottomMenu] 1440");
                layoutParam.setMargins(-5, 10, -5, 10);

            } else {

                CommonUtils.log("[intExtendBottomMenu] 1440 <<<");
                layoutParam.setMargins(-5, 10, -5, 10);
            }

            // One button per drawable; the button at the highlighted position gets its focused
            // drawable.
            for (int i = 0; i < menuResourcesIds.length; i++) {
                final ImageButton button = new ImageButton(MainActivity.this);
                if (index == i) {
                    button.setBackgroundResource(menuResourcesFocusIds[i]);
                } else {
                    button.setBackgroundResource(menuResourcesIds[i]);
                }

                // All buttons share one LayoutParams instance, with weight 1 each.
                button.setLayoutParams(layoutParam);

                // The view id is the button's position, which the click handler passes to
                // handleExtendEvent to turn back into an entry code.
                button.setId(i);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.log("[intExtendBottomMenu] getId =" + v.getId());
                        handleExtendEvent(button.getId());
                    }
                });

                layout.setGravity(Gravity.CENTER);
                layout.addView(button);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows or hides the progress bar only when its visibility actually changes; it does nothing
     * before initComponent has set mProgress.
     */
    @Override
    public void showProgress(boolean flag) {

        CommonUtils.log("showProgress flag:" + flag + " / mProgress=" + mProgress);

        if (mProgress != null) {
            if (flag == true) {
                if (mProgress.getVisibility() != View.VISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);

                }

            }
        } else {
            return;
        }
    }

}
