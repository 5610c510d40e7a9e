/*
 * Exposes methods that JavaScript in a WebView page calls to drive the hosting Activity. These
 * methods open links and other apps, switch the bottom menu, save login, push and biometric
 * settings to preferences, check for app updates, clear cookies and forward tracking data to
 * CyviRoCore. Most calls either save values through PreferencesControl or pass an event number to
 * MainActivity.handleEvent, so the Activity given to the constructor must be a MainActivity for
 * those paths. Work that changes views is posted through a Handler. getAppVersion saves the
 * server's version first, and appUpdate then reads those values back to compare them with the
 * installed package.
 */
package mcn.ssgdfm.com.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.common.util.StringUtil;

import java.util.Arrays;

import kr.co.cyviro.insight.CyviRoCore;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.MainActivity;
import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.ConnectionDetector;
import mcn.ssgdfm.com.utils.PreferencesControl;

import org.json.JSONObject;

/**
 * 웹 페이지의 javascript 에서 호출하는 앱 연동 함수 모음
 */
public class JavascriptBridge {

	/**
	 * Host screen used for intents, resources and preferences, and cast to MainActivity by the
	 * event and menu calls; a different Activity type makes those casts throw.
	 */
	private Activity mActivity;
	/**
	 * Created without a Looper, so it posts to the thread that constructs the bridge; the bridge
	 * must be built on the UI thread for posted dialog and menu work to run there.
	 */
	private Handler handler = new Handler();
	private ConnectionDetector mConnection;
	
	public JavascriptBridge(Activity context) {
		mActivity = context;
		if(mConnection == null) {
			mConnection = new ConnectionDetector(context);
		}
		
	}
	/*******************************************
	 * SSG 웹 연동
	 * 1. 외부 페이지 오픈  * JavaScript 함수호출 명: open
	 * 4. 앱 기본 메뉴 이펙트 제어 
	 * 5. 로그아웃
	 * 6. Tracking Tag 연동
	 ******************************************/
	
	/**
	 * 1. 외부 페이지 오픈  * JavaScript 함수호출 명: open()
	 * javascript 함수 호출 시 사용합니다.
	 * @param url 접근할 외부페이지 URL
	 */
	@JavascriptInterface
	public void open(String url) {
		
		CommonUtils.log("JavascriptBridge: 외부 페이지 오픈 url: " + url);
		
		try {
			
			// ACTION_VIEW lets the system pick a handler by the URL's scheme; a null url or no
			// matching activity throws, and the catch prints it so the JavaScript call returns
			// normally.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			
			mActivity.startActivity(intent);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 앱 기본 메뉴 이펙트 제어 
	 * @param index 6 -> 20, 7 -> 30, 8 -> 40, 9 -> 50 으로 변환하여 메뉴를 선택합니다.
	 */
	@JavascriptInterface
	public void appControlBotMenuEffect(String index) {
		
		CommonUtils.log("JavascriptBridge: appControlBotMenuEffect index="+index);
		
		final int setIndex;
		
		// A null or non-numeric index throws NumberFormatException, which this method does not
		// catch.
		int i = Integer.parseInt(index);
		
		// Web indices 6, 7, 8 and 9 become 20, 30, 40 and 50; any other number, for example 3, is
		// passed to selectMenu unchanged.
		if(i == 6) {
			i = 20;
		} else if(i == 7) {
			i = 30;
		} else if(i == 8) {
			i = 40;
		} else if(i == 9) {
			i = 50;
		} 
		
		CommonUtils.log("JavascriptBridge: appControlBotMenuEffect setIndex="+i);
		
		// Copied into a final local because the anonymous Runnable can only capture effectively
		// final variables.
		setIndex = i;
		
		// JavascriptInterface methods run on a WebView background thread, so the menu change is
		// posted to the handler's thread rather than run here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((MainActivity) mActivity).selectMenu(setIndex);
			}
		});
		
	}
	
	/**
	 * 7. popKeypad(키패드팝업2)
	 * @param isShow 키패드 팝업 사용 여부
	 */
	@JavascriptInterface
	public void popKeypad(String isShow) {
		
		CommonUtils.log("JavascriptBridge: popKeypad’......... isShow:" + isShow);
		
		// Saved before event 80 is raised, so anything that reads MANAGE_KEYBOARD_SHOW while
		// handling that event sees the new value.
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.MANAGE_KEYBOARD_SHOW, isShow);

		((MainActivity) mActivity).handleEvent(80);
		
	}
	
	/**
	 * 10. setAppPushFlag(PUSH설정 메시지) 
	 */
	@JavascriptInterface
	public void setAppPushFlag() {
		
		CommonUtils.log("JavascriptBridge:setAppPushFlag.........");
		
		// Event 90 is raised directly on the bridge thread; any exception, including a failed
		// cast, is printed and swallowed.
		try {
			((MainActivity) mActivity).handleEvent(90);
			
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 11. setBioLoginFlag 
	 * 생체인증 확인 메시지를 출력한다.
	 */
	@JavascriptInterface
	public void setBioLoginFlag() {
		
		CommonUtils.log("JavascriptBridge:setBioLoginFlag.........");
		
		// Same pattern as setAppPushFlag, with event 70.
		try {
			
			((MainActivity) mActivity).handleEvent(70);
			
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 14. appUpdate RU
	 */
	@SuppressWarnings("deprecation")
	private AlertDialog.Builder alertDialogBuilderForAppUpdate() {
		
		CommonUtils.log("DefaultWebViewClient alertDialogBuilderForAppUpdate");

		// Reads the flag that getAppVersion saves; only "1", compared ignoring case, makes the
		// update forced, while null, empty or any other string gives the optional dialog.
		String forceUpdate = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.IS_FORCE_UPDATE);
		
		boolean isForce = false ;
		if(!TextUtils.isEmpty(forceUpdate) && "1".equalsIgnoreCase(forceUpdate)) {
			isForce = true;
		} else {
			isForce = false;
		}
		
		CommonUtils.log("DefaultWebViewClient isForce : "+isForce);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		
		// Checked once while building; both click handlers capture the result, so without the
		// store package they only log instead of opening the store.
		final boolean isInstalled = CommonUtils.isPackageInstalled(mActivity, Constants.GOOGLE_PLAY_STORE);
		
		// Both branches use the same icon, title and message and are not cancelable by back press;
		// they differ only in the negative button.
		if(isForce) {
			//강제 업데이트
			alert.setIcon(R.mipmap.ic_launcher);
			alert.setTitle(mActivity.getString(R.string.app_name));
			alert.setMessage(mActivity.getString(R.string.google_store_update));
			alert.setCancelable(false); // Optional
				
			alert.setPositiveButton(mActivity.getString(R.string.text_com_permit), new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(isInstalled) {
						//Google Play를 호출합니다.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the store details page through the market scheme for the fixed
						// package id.
						intent.setData(Uri.parse("market://details?id=com.ssgdfs.android"));
						mActivity.startActivity(intent);
					} else {
						 CommonUtils.log(">>>>> 이용하는 스토어에서 강제 업데이트.....");
					}
					
				}
			});
				
				
			alert.setNegativeButton(mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining a forced update closes the Activity.
					mActivity.finish();
				}
			});
		} else {
			//버전업로드
			alert.setIcon(R.mipmap.ic_launcher);
			alert.setTitle(mActivity.getString(R.string.app_name));
			alert.setMessage(mActivity.getString(R.string.google_store_update));
			alert.setCancelable(false); // Optional
				
			alert.setPositiveButton(mActivity.getString(R.string.text_com_permit), new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if(isInstalled) {
						//Google Play를 호출합니다.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.ssgdfs.android"));
						mActivity.startActivity(intent);
					} else {
						 CommonUtils.log(">>>>> 이용하는 스토어에서 업데이트.....");
					}
					
				}
			});
				
				
			// An empty listener only lets the button dismiss the dialog, so the optional update
			// can be skipped.
			alert.setNegativeButton(mActivity.getString(R.string.text_com_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		}
		
		return alert;
		
	}
	
	/**
	 * 14. getAppVersion
	 * javascript 함수 호출 시 사용합니다.
	 * @param versionName 현재 서버의 최신 버전 명
	 * @param versionCode 현재 서버의 최신 버전 코드
	 * @param forceUpdate 1: 강제 업데이트
	 */
	@JavascriptInterface
	public void getAppVersion(String versionName, String versionCode, String forceUpdate) {
		
		CommonUtils.log("JavascriptBridge getAppVersion");
		
		// All three values must be non-empty; if any is null or empty nothing is saved and no
		// update check runs.
		if(!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(versionCode) && !TextUtils.isEmpty(forceUpdate)) {
			
			CommonUtils.log("JavascriptBridge Web appVersion Save: " +versionName);   
			CommonUtils.log("JavascriptBridge Web appVersionCode Save: " +versionCode);   
			CommonUtils.log("JavascriptBridge Web forceUpdate Save: " +forceUpdate); 
			
			// Stored before appUpdate, which reads the name and code back from preferences, and
			// the dialog builder reads the force flag the same way.
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.APP_VER_NAME, versionName);
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.APP_VER_CODE, versionCode);
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.IS_FORCE_UPDATE, forceUpdate);
			
			appUpdate();
			
		}
	}
	
	/**
	 * 현재 서버의 최신 버전과 디바이스 버전을 비교하여 업데이트를 진행합니다.
	 */
	private void appUpdate() {
		
		// Both server values start at 0, so a missing stored value can never be greater than the
		// device value.
		String _webAppVersion   = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.APP_VER_NAME);
		int webAppVersion = 0;
		
		String _webAppVersionCode = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.APP_VER_CODE);
		int webAppVersionCode = 0;
		
		if(!TextUtils.isEmpty(_webAppVersion)) {
			
			// If the server name cannot be converted, the device's own value is used, so that
			// comparison is equal and cannot trigger an update.
			try {
				webAppVersion = CommonUtils.getVersionNumber(_webAppVersion);
			} catch(Exception e) {
				webAppVersion = getDeviceAppVersionName();
			}
		}
		
		if(!TextUtils.isEmpty(_webAppVersionCode)) {
			
			try {
				// Same fallback for the code: an unparsable string such as "abc" becomes the
				// device versionCode.
				webAppVersionCode = Integer.parseInt(_webAppVersionCode);
			} catch(Exception e) {
				webAppVersionCode = getDeviceAppVersion();
			}
		}
		
		// Either test is enough; for example, a device versionCode of 15 and a server code of "16"
		// shows the dialog even when both version names match.
		if(webAppVersionCode > getDeviceAppVersion() || webAppVersion > getDeviceAppVersionName()) {
			
			// The builder is made on the bridge thread and only show is posted to the handler's
			// thread.
			final AlertDialog.Builder alert = alertDialogBuilderForAppUpdate();
			// The page calls in on the bridge's thread; the dialog is shown on the UI thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					alert.show();
				}
			});
			
		}
	}
	
	/**
	 * Returns the installed package's versionCode, or 0 if the package lookup fails.
	 */
	private int getDeviceAppVersion() {
		
		int version = 0;
		try {
			
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
		
	}
	
	/**
	 * Converts the installed versionName to an int with the same CommonUtils.getVersionNumber used
	 * on the server name, so the two can be compared; returns 0 if the lookup fails.
	 */
	private int getDeviceAppVersionName() {
		
		int version = 0;
		
		try {
			
			String versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			version = CommonUtils.getVersionNumber(versionName);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
		
	}
	
	/**
	 * 15. 광고 트래킹 id값 반환 (AAID) 
	 * javascript 함수 호출 시 사용합니다.
	 * @param callbackFunc AAID 를 전달받을 javascript 함수
	 */
	@JavascriptInterface
	public void getAdvertisingInfo(String callbackFunc) {
		
		((MainActivity) mActivity).getAdvertisingId(callbackFunc);
		
	}
	
	/**
	 * 쿠키 동기화
	 */
	@JavascriptInterface
	public void callCookieSync() {
		// Flushes WebView cookies to storage through the legacy CookieSyncManager, whose
		// getInstance throws IllegalStateException unless createInstance ran earlier in the
		// process.
		CookieSyncManager.getInstance().sync();
	}
	
	/**
	 * 18. 로그아웃
	 */
	@JavascriptInterface
	public void logout() {
		
		CommonUtils.log("JavascriptBridge: logout");
		
		try {
			// An empty cookie is set for the main URL first, then the whole store is cleared; any
			// exception is printed and the call still returns.
			CookieManager.getInstance().setCookie(Constants.URL.URL_MAIN, "");
			// removeAllCookie clears every cookie in the WebView store, not only the main site's,
			// so sessions on other sites are dropped as well.
			CookieManager.getInstance().removeAllCookie();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 19. 앱 설치 및 실행 
	 * @param packageName 패키지명
	 * @param url 호출 url
	 * @param marketUrl 구글마켓 연동 url
	 */
	@JavascriptInterface  
	public void openApp(String packageName, String url, String marketUrl) {  
		
		CommonUtils.log("JavascriptBridge: openApp => packageName: "+packageName + "/url: "+url + "/marketUrl: "+marketUrl);
		
		try {
			
			// Three cases: an empty packageName opens marketUrl directly; an installed package
			// gets its launch intent; a missing package opens marketUrl only when it is non-empty,
			// and otherwise nothing happens.
			if(TextUtils.isEmpty(packageName)) {
				//packageName 이 공백일때는 
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(marketUrl));
				mActivity.startActivity(intent);
			} else {
				
				boolean isInstalledAPP = CommonUtils.isAppInstalled(mActivity.getApplicationContext(), packageName);
				
				if(isInstalledAPP) { 
					CommonUtils.log("JavascriptBridge: openApp=>app installed");
					
					// If the package has no launcher activity this returns null, addFlags throws,
					// and the outer catch prints it so nothing opens.
					Intent launchIntent = mActivity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
					// NEW_TASK starts the other app in its own task instead of on top of this one.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(launchIntent);
					
				} else {
					CommonUtils.log("JavascriptBridge: openApp=>app not installed");
					
					if(!TextUtils.isEmpty(marketUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(marketUrl));
						mActivity.startActivity(intent);
					}
					
				}
				
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 추가삽입 20. open window (기존 open link, blind 차이~)
	 * @param url 접근할 외부페이지 URL
	 */
	@JavascriptInterface
	public void openWebBrowser(String url) {
		
		CommonUtils.log("JavascriptBridge: openWebBrowser");
		
		try {
			
			// Same ACTION_VIEW path as open, with the same catch-and-print on failure.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			
			mActivity.startActivity(intent);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 21. logLayer
	 */
	@JavascriptInterface
	public void isLayerPopUp(boolean flag) {
		
		// Only stores the flag under IS_SHOW_LAYER; no event is raised.
		PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_SHOW_LAYER, flag);
		
		CommonUtils.log("JavascriptBridge: isLayerPopUp flag:"+flag);
	}
	
	/**
	 * 23. searchLayerPopup 
	 * @param type 팝업타입 구분 (voice: 음성검색, barcode: 바코드검색)
	 */
	@JavascriptInterface
	public void searchLayerPopup(String type, String elementId) {
		
		CommonUtils.log("JavascriptBridge: searchLayerPopup’......... type:" + type);
		CommonUtils.log("JavascriptBridge: searchLayerPopup’......... elementId:" + elementId);
		
		// "voice" raises event 10 and "barcode" raises event 20, ignoring case; an empty or
		// unknown type does nothing, and elementId is only logged.
		if(!TextUtils.isEmpty(type)) {
			if(type.equalsIgnoreCase("voice")) {
				((MainActivity) mActivity).handleEvent(10);
			} else if(type.equalsIgnoreCase("barcode")) {
				((MainActivity) mActivity).handleEvent(20);
			}
		}
		
	}
	
	/**
	 * 바이오 인증 설정값 초기화
	 */
	@JavascriptInterface
	public void cleanBioAuth() {
		// Clears the same two biometric flags that sendLoginResult clears when no auth type is
		// stored.
		PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH, false);
		PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, false);
		CommonUtils.log("JavascriptBridge: cleanBioAuth Bio 인증 초기화....");
	}
	
	/**
	 * 26. 프로그램 메시지 
	 * 생체인증 관련 이벤트를 호출한다.
	 * @param authType 인증 타입 (빈값, FI, IR)
	 * @param rememberMe 저장할 rememberMe 값
	 * @param redirectUrl 저장할 페이지 URL
	 */
	@JavascriptInterface
	public void confirmBioAuth(String authType, String rememberMe, String redirectUrl) {
		
		CommonUtils.log("JavascriptBridge: confirmBioAuth’......... authType:" + authType);
		CommonUtils.log("JavascriptBridge: confirmBioAuth’......... rememberMe:" + rememberMe);
		CommonUtils.log("JavascriptBridge: confirmBioAuth’......... redirectUrl:" + redirectUrl);
		
		// rememberMe and redirectUrl are saved before authType is examined, so they are kept even
		// when no event follows.
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.REMEMBER_ME, rememberMe);
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.REDIRECT_URL, redirectUrl);
		
		try {
			
			// An empty authType raises event 30 only if fingerprint auth is currently on; "FI"
			// always raises it; "IR" and any other value do nothing more.
			if(TextUtils.isEmpty(authType)) {
				//javascript : 앱 -> 바이오 인증삭제
				boolean isFingerprintAuth = PreferencesControl.getBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH, false);
				CommonUtils.log("confirmBioAuth isFingerprintAuth="+isFingerprintAuth);
				if(isFingerprintAuth) {
					((MainActivity) mActivity).handleEvent(30);
				}
				
			} else {
				if(authType.equalsIgnoreCase("FI")) {
					// 지문인증설정 다이얼로그 호출
					((MainActivity) mActivity).handleEvent(30);
				} else if(authType.equalsIgnoreCase("IR")) {
					// 홍채인증은 별도 처리 없음
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 28. 프로그램 메시지 
	 * 생체인증 로그인 설정값을 저장하고 이벤트를 호출한다.
	 * @param isChecked 생체인증 로그인 설정값
	 */
	@JavascriptInterface
	public void confirmBioLogin(String isChecked) {
		
		CommonUtils.log("JavascriptBridge:confirmBioLogin......... isChecked:"+isChecked);
		
		try {
			
			// Writes the same SETTING_USER_FINGER_CHECK key that saveUserInfo writes, then raises
			// event 50.
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.SETTING_USER_FINGER_CHECK, isChecked);
			
			((MainActivity) mActivity).handleEvent(50);
			
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 30. 설정값 저장 
	 * @param param 사용자 푸시 수신여부
	 */
	@JavascriptInterface
	public void setPush(String param) {
		CommonUtils.log("JavascriptBridge: push");
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.PUSH_RECEIVE, param);
	}
	
	/**
	 * 31. 사용자정보 조회
	 * 전달받은 값을 로그로 출력합니다.
	 * @param callbackFunc 
	 */
	@JavascriptInterface
	public void getUserInfo(String callbackFunc) {
		
		CommonUtils.log("JavascriptBridge: getUserInfo => id:"+callbackFunc);

	}
	
	/**
	 * 32. 사용자정보 저장
	 * @param pushValue 사용자 푸시 수신여부 [true / false] 
	 * @param bioValue 생체인증 로그인 설정값
	 */
	@JavascriptInterface
	public void saveUserInfo(String pushValue, String bioValue) {
		
		CommonUtils.log("JavascriptBridge:saveUserInfo >>> pushValue:" + pushValue + " / bioValue:" + bioValue);
		
		try {
			
			//푸시 설정값
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.SETTING_PUSH_AGREE, pushValue);
			
			//생체인증 설정값
			PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.SETTING_USER_FINGER_CHECK, bioValue);
			// Read from SETTING_FINGER_CHECK, a different key from the one just written, and used
			// as the gate for turning fingerprint auth on.
			boolean preBioAgree = PreferencesControl.getBooleanValue(mActivity.getApplicationContext(), Constants.Key.SETTING_FINGER_CHECK, false);
			// Reads back the value just saved, with bioValue as the fallback.
			String lastBioAgree = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.SETTING_USER_FINGER_CHECK, bioValue);
			
			CommonUtils.log("JavascriptBridge:saveUserInfo >>>  preBioAgree="+preBioAgree+" / lastBioAgree="+lastBioAgree);
			
			boolean isFingerprintAuth = PreferencesControl.getBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,false);
			// The stored boolean is turned into "true" or "false" so it can be compared, ignoring
			// case, with the string the page sent.
			String preFingerInfo = "false";
			if(isFingerprintAuth)
				preFingerInfo = "true";
			
			CommonUtils.log("JavascriptBridge:saveUserInfo >>>  isFingerprintAuth="+isFingerprintAuth+" / preFingerInfo="+preFingerInfo);
			
			// Acts only when the web value differs from the current state: web "true" turns
			// fingerprint auth on only if preBioAgree is true, and any other web value turns it
			// off. Example: state false, web "true", preBioAgree false gives false.
			if(!lastBioAgree.equalsIgnoreCase(preFingerInfo)) {
				if(lastBioAgree.equalsIgnoreCase("true")) {
					
					if(preBioAgree) {
						PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,true);
						CommonUtils.log("JavascriptBridge:saveUserInfo >>>  111");
					} else {
						PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,false);
						CommonUtils.log("JavascriptBridge:saveUserInfo >>>  222");
					}
				} else { 
					PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,false);
					CommonUtils.log("JavascriptBridge:saveUserInfo >>>  333");
				}
			}
			
			
			//푸시 설정 값이 변경되었을때 처리
			String preParam = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.PUSH_RECEIVE, "N");
			String prePushAgree = "false";
			if(preParam.equalsIgnoreCase("Y")) {
				prePushAgree = "true";
			}
	
			CommonUtils.log("JavascriptBridge:saveUserInfo  setpushValue="+pushValue+" / prePushAgree="+prePushAgree);
				
			// Event 60 is raised when the page's value differs; for example, stored "Y" with
			// pushValue "false" compares "true" to "false" and raises it. A null pushValue never
			// matches, so it also raises the event.
			if(!prePushAgree.equalsIgnoreCase(pushValue)) { 
				CommonUtils.log("JavascriptBridge:saveUserInfo push 설정값 변경 호출...");
				((MainActivity) mActivity).handleEvent(60);
			}
			
		} catch(NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 33. 사용자정보 저장
	 * @param userInfo 회원 ID
	 */
	@JavascriptInterface
	public void directLoginResult(String userInfo,String type) {
		CommonUtils.log("directLoginResult ="+userInfo+" / type="+type);
		// Saves the id and type and always turns fingerprint auth off, whatever the type.
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.USER_ID, userInfo);
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.DIRECT_LOGIN_RESULT, type);
		
		//생체 인증 초기화
		PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,false);
	}
	
	/**
	 * 34. 사용자정보 저장 >> 로그인 후발생.
	 * @param myId 회원 ID
	 * @param autoLoginYn 자동 로그인 여부
	 */
	@JavascriptInterface
	public void sendLoginResult(String myId, String taImageUrl, String autoLoginYn) {
		
		CommonUtils.log("JavascriptBridge: [sendLoginResult]");
		
		// Cookies are synced before anything else, so cookies set during login are persisted even
		// if later steps throw.
		CookieSyncManager.getInstance().sync();
		
		CommonUtils.log("[sendLoginResult] userId: "+myId);
		CommonUtils.log("[sendLoginResult] keepLogin: "+autoLoginYn);
		
		// Both values are saved even when myId is empty; only the registration request below is
		// skipped.
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.USER_ID, myId);
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.AUTO_LOGIN, autoLoginYn);
		
		if(!StringUtil.isEmpty(myId)) {
			try {
				// Sends the id through LoginPms; the callback only logs, counting code "000" as
				// success and every other code as an error.
				new LoginPms(Constants.mCon).request(myId, null, new APIManager.APICallback() {
					
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							CommonUtils.log("sendLoginResult pushpia CODE_SUCCESS");
						} else {
							CommonUtils.log("sendLoginResult pushpia CODE_ERROR");
						}
					}
				});
			} catch(NullPointerException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			} 
		}

	}

	
	/**
	 * 로그인 결과 저장
	 * @param userId 회원 ID
	 * @param param 자동 로그인 여부
	 * @param token 사용자 토큰
	 */
	@JavascriptInterface
	public void sendLoginResult(String userId, String receive, String param, String token) {
		
		CookieSyncManager.getInstance().sync();
		
		CommonUtils.log("JavascriptBridge: sendLoginResult......... getToken:"+token);
		
		CommonUtils.log("[sendLoginResult] userId: "+userId);
		CommonUtils.log("[sendLoginResult] keepLogin: "+param);
		
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.USER_ID, userId);
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.AUTO_LOGIN, param);
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.USER_TOKEN, token);
		
		// Clears the value that directLoginResult stores, so a later reader sees no pending
		// direct-login type.
		PreferencesControl.saveStringValue(mActivity.getApplicationContext(), Constants.Key.DIRECT_LOGIN_RESULT, "");
		
		boolean isFirstAddFingerprint = PreferencesControl.getBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH, false);
		CommonUtils.log("sendLoginResult  isFirstAddFingerprint="+isFirstAddFingerprint);
		// Biometric handling needs both userId and token; without them it only logs, but the
		// registration request below still runs if userId is present.
		if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
			CommonUtils.log("sendLoginResult userId, token null...");
		} else {
			
			// Event 40 is raised only when IS_FIRST_ADD_FI_AUTH is set, and it is raised before
			// the flag may be reset just below.
			if(isFirstAddFingerprint) {
				((MainActivity) mActivity).handleEvent(40);
			}
			
			// An empty AUTH_TYPE resets both biometric flags, the same pair that cleanBioAuth
			// clears.
			String authType = PreferencesControl.getStringValue(mActivity.getApplicationContext(), Constants.Key.AUTH_TYPE, "");
			CommonUtils.log("sendLoginResult  authType="+authType);
			
			if(TextUtils.isEmpty(authType)) {
				//사용자가 바이오 인증정보를 지운경우 (혹은 웹에서 바이오 인증값 세팅 하지 않음)
				
				PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FIRST_ADD_FI_AUTH,false);
				PreferencesControl.saveBooleanValue(mActivity.getApplicationContext(), Constants.Key.IS_FINGERPRINT_AUTH,false);
				
				CommonUtils.log("JavascriptBridge: sendLoginResult Bio 인증 초기화....");
				
			}
			
		}
		
		// Same registration request and logging callback as the three-argument overload.
		if(!StringUtil.isEmpty(userId)) {
			try {
				new LoginPms(Constants.mCon).request(userId, null, new APIManager.APICallback() {
					
					@Override
					public void response(String code, JSONObject json) {
						if ("000".equals(code)) {
							CommonUtils.log("sendLoginResult pushpia CODE_SUCCESS");
						} else {
							CommonUtils.log("sendLoginResult pushpia CODE_ERROR");
						}
					}
				});
			} catch(NullPointerException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			} 
		}
		
	}
	
	/**
	 * 35. 트래커- 콘텐츠 설정
	 * 
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public void setTracker(String key, String value) {
		CommonUtils.log("JavascriptBridge: setTracker:/tag:"+key+"/param:"+value);
		
		// Key and value are joined with a leading caret; for example, key "a" and value "b" give
		// "^a^b".
		CyviRoCore.setContents("^"+key+"^"+value);
	}
	
	/**
	 * 36.  트래커- 주문완료 product
	 * 
	 * @param products
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteProduct(String[] products) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteProduct:"+Arrays.toString(products));
		
		// Only stores the product array; nothing is sent until setTrackerOrderCompleteAmount runs.
		CyviRoCore.setOrderProductArray(products);
	}
	
	/**
	 * 37. 트래커- 주문완료 category
	 * 
	 * @param categories
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteCategory(String[] categories) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteCategory:"+Arrays.toString(categories));
		
		// Only stores the category array; like products, it waits for the amount call to be sent.
		CyviRoCore.setOrderProductCategoryArray(categories);
	}
	
	/**
	 * 38. 트래커- 주문완료 amount
	 * 
	 * @param amounts
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteAmount(double[] amounts) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteAmount:"+Arrays.toString(amounts));
		
		// Of the order-complete calls, only this one sets the "ODR" page identity and sends the
		// transaction, so the page calls the product, category and quantity methods before this
		// one.
		CyviRoCore.setOrderAmountArray(amounts);
		CyviRoCore.setPageIdentity("ODR");
		CyviRoCore.sendTransaction();
	}
	
	/**
	 * 39. 트래커- 주문완료 quantity
	 * 
	 * @param quantities
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteQuantity(int[] quantities) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteQuantity:"+Arrays.toString(quantities));
		
		// Only stores the quantities; they travel with the transaction that the amount call sends.
		CyviRoCore.setOrderQuantityArray(quantities);
	}
	
	/**
	 * 40. 트래커- 회원가입
	 * 
	 */
	@JavascriptInterface
	public void setTrackerMemberJoin() {
		CommonUtils.log("JavascriptBridge: setTrackerMemberJoin");
		
		// Marks the page as "RGR" and records goal "g1" with value 1.0; no send call is made here.
		CyviRoCore.setPageIdentity("RGR");
		CyviRoCore.setGoal("g1", 1.0);
		
	}
	
	/**
	 * 41. 트래커- 상품상세
	 * 
	 * @param categoryCode
	 * @param categoryName
	 * @param productCode
	 * @param productName
	 */
	@JavascriptInterface
	public void setTrackerProductDetail(String categoryCode, String categoryName, String productCode, String productName) {
		CommonUtils.log("JavascriptBridge: setTrackerProductDetail:/categoryCode:"+categoryCode+"/categoryName:"+categoryName);
		CommonUtils.log("JavascriptBridge: setTrackerProductDetail:/productCode:"+productCode+"/productName:"+productName);
		// Category and product are set before the "PDV" page identity; no send call is made in
		// this method.
		CyviRoCore.setProductCategory(categoryCode, categoryName);
		CyviRoCore.setProduct(productCode, productName);
		
		CyviRoCore.setPageIdentity("PDV");
	}
	
	/**
	 * 48. HTML 콜백 - 전달받은 HTML 을 출력합니다.
	 * 
	 * @param html
	 */
	@JavascriptInterface
	public void getHtml(String html) {
		// Writes the page's HTML to standard output, which on Android goes to logcat.
		System.out.println(html);
	}
	
}
