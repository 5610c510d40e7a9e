/*
 * Shows the fingerprint dialog over an otherwise empty screen and turns its outcome into this
 * screen's result. Success finishes with RESULT_OK. Cancel clears the stored auth type and
 * finishes. A failed attempt only logs, and the dialog keeps waiting.
 */
package mcn.ssgdfm.com.fingerprint;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.PreferencesControl;

public class FingerprintActivity extends AppCompatActivity implements FingerprintAuthenticationDialogFragment.SecretAuthorize {
    private FingerprintAuthenticationDialogFragment mFragment;

    @Override
    public void cancel() {
        CommonUtils.log("[FingerprintActivity] cancel....");

        // Clearing the stored auth type to an empty string is the only state cancel changes. No
        // result is set, so the caller gets the default RESULT_CANCELED.
        PreferencesControl.saveStringValue(getApplicationContext(), Constants.Key.AUTH_TYPE, "");
        finish();
        // Passing 0 for both animations closes the screen without a transition; every exit in this
        // class does the same.
        overridePendingTransition(0, 0);
    }

    @Override
    public void fail() {
        CommonUtils.log("[FingerprintActivity] fail....");
    }

    @Override
    public void onBackPressed() {
        CommonUtils.log("[FingerprintActivity] onBackPressed....");
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
        	// With a theme that has no action bar this call fails on null; the caught exception
        	// lets the screen carry on.
        	getSupportActionBar().hide();
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
        setContentView(R.layout.activity_fingerprint);

        if(getIntent().getExtras() != null) {
        	// The flag is read only for the log line below and changes nothing else.
        	boolean isFirst = getIntent().getBooleanExtra("addFinger", false);
        	CommonUtils.log("[FingerprintActivity] isNew = " + isFirst);
        }
        // A recreated screen takes back its retained dialog instead of adding a second one.
        mFragment = (FingerprintAuthenticationDialogFragment) getFragmentManager().findFragmentByTag("my_fragment");
        boolean isRetained = mFragment != null;
        if (!isRetained) {
            mFragment = new FingerprintAuthenticationDialogFragment();
        }
        // Set on every create, including a recreation that reuses the retained dialog, so
        // callbacks reach this instance and not the destroyed one.
        mFragment.setCallback(this);
        // Not cancelable, so a back press or an outside touch cannot close the dialog on its own;
        // back goes through the dialog's key listener instead.
        mFragment.setCancelable(false);
        if (!isRetained) {
            mFragment.show(getFragmentManager(), "my_fragment");
        }

        CommonUtils.log("[FingerprintActivity] onCreate....");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void success() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
        overridePendingTransition(0, 0);
    }

}
