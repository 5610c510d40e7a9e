/*
 * Base activity that sets up process-wide helpers, seeds a per-activity Calendar from intent
 * extras, and forwards pause and resume to the push library. It also offers helpers for popups,
 * the soft keyboard, toasts, window flags and checking whether files exist at fixed system paths.
 * Subclasses must let onCreate run before touching mShared, mConnection or mCalendar, because all
 * three are filled there. The two helpers are static, so the first activity created initializes
 * them and every later one reuses them. createFiles and checkRootingFiles are meant to be chained
 * over RootFilesPath.
 */
package mcn.ssgdfm.com;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.Calendar;

import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.ConnectionDetector;
import mcn.ssgdfm.com.utils.SharedPreferencesControl;

public class BaseActivity extends AppCompatActivity {
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "";
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";

    /**
     * Order here only affects how soon checkRootingFiles stops, since it returns at the first path
     * that exists.
     */
    public String[] RootFilesPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};

    /**
     * Only cleared in the shown code: _close_handler sets it back to false when any message
     * arrives, so a subclass can set it and post a delayed message to make it expire after that
     * delay.
     */
    protected boolean _closeflag = false;
    protected Handler _close_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            _closeflag = false;
        }
    };

    /**
     * Static, so every activity shares one instance; the null checks in onCreate create each once
     * per process.
     */
    protected static ConnectionDetector mConnection;
    protected static SharedPreferencesControl mShared;
    protected Calendar mCalendar;

    public CustomPopup mCustomPopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mShared == null) {
            mShared = SharedPreferencesControl.shared();
            // init receives whichever activity is created first as its context.
            mShared.init(this);
        }

        if(mConnection == null) {
            mConnection = new ConnectionDetector(this);
        }

        // Starts from the current date and time, and each extra that is present overrides only its
        // own field. For example, an intent carrying only month_=2 keeps today's year and day;
        // because Calendar months are zero-based, 2 means March.
        mCalendar = Calendar.getInstance();

        if (getIntent().hasExtra("year_")) {
            mCalendar.set(Calendar.YEAR, getIntent().getIntExtra("year_", 0));
        }
        if (getIntent().hasExtra("month_")) {
            mCalendar.set(Calendar.MONTH, getIntent().getIntExtra("month_", 0));
        }
        if (getIntent().hasExtra("date_")) {
            mCalendar.set(Calendar.DATE, getIntent().getIntExtra("date_", 0));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        CommonUtils.log("BaseActivity:onResume");
        // Requests, but does not force, a garbage collection on every resume of any subclass.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        CommonUtils.log("BaseActivity:onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Must be called before setContentView, because requestWindowFeature throws once content has
     * been added.
     */
    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * true removes FLAG_SECURE so screenshots and screen recording work; false adds it, which
     * blocks them and blanks the window in the recent-apps preview.
     */
    protected void setScreenCapture(boolean isCapture) {
        if(isCapture) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes this activity directly rather than calling super, so back always closes it.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Dismisses any popup still held in mCustomPopup before showing a new one, so an earlier popup
     * is not left on screen. The new popup is made non-cancelable. Any exception, such as showing
     * after the window is gone, is printed and swallowed.
     */
    public void openPopup(String title, String message, View.OnClickListener cancelClickListener, View.OnClickListener okClickListener, String cancelButtonName, String okButtonName) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(this, title, message, cancelClickListener, okClickListener, cancelButtonName, okButtonName);

            mCustomPopup.setCancelable(false);
            mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the String overload, but takes styled message text.
     */
    public void openPopup(String title, SpannableStringBuilder message, View.OnClickListener cancelClickListener, View.OnClickListener okClickListener, String cancelButtonName, String okButtonName) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(this, title, message, cancelClickListener, okClickListener, cancelButtonName, okButtonName);

            mCustomPopup.setCancelable(false);
            mCustomPopup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the field's window token, so the field must be attached to a window; exceptions such as
     * a null field are printed and ignored.
     */
    public void hideSoftKeyboard(EditText textView) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are swallowed silently, so a failed toast leaves no trace.
     */
    public void customToastShow(Context context, String msg) {
        try {
            SpannableString ss = new SpannableString(msg);
            Toast.makeText(context, ss, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the number itself as text, for example 42 shows "42". It is wrapped as a string, so it
     * is not looked up as a string resource id the way Toast.makeText(context, int, ...) would
     * treat it.
     */
    public void customToastShow(Context context, int msg) {
        try {
            SpannableString ss = new SpannableString(String.valueOf(msg));
            Toast.makeText(context, ss, Toast.LENGTH_SHORT).show();
        } catch(Exception e) {

        }
    }

    /**
     * Builds one File per path in the same order without touching the file system; an empty array
     * gives an empty result.
     */
    public File[] createFiles(String[] sfiles) {
        File[] rootingFiles = new File[sfiles.length];
        for(int i=0; i<sfiles.length; i++) {
            rootingFiles[i] = new File(sfiles[i]);
        }
        return rootingFiles;
    }

    /**
     * Returns true at the first non-null file that exists, and false when none exist or no files
     * are passed. For example, createFiles(RootFilesPath) with only the second path present
     * returns true after two checks.
     */
    public boolean checkRootingFiles(File... file) {
        boolean result = false;
        for(File f : file) {
            if(f != null && f.exists()) {
                result = true;
                break;
            } else
                result = false;
        }

        return result;
    }

    /**
     * True from API 23 on, the first level above LOLLIPOP_MR1 (22), where dangerous permissions
     * must be requested at run time.
     */
    public boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
    }
}
