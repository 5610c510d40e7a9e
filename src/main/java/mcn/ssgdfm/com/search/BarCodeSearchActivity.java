/*
 * Works as a result-returning front end for barcode scanning. onCreate checks camera permission,
 * onResume launches the ZXing scan in CustomScannerActivity once the permission is held, and
 * onActivityResult returns the scanned text to the caller as the "result" extra with RESULT_OK. A
 * cancelled scan, or a refused permission (after a toast), finishes without calling setResult, so
 * the caller gets RESULT_CANCELED.
 */
package mcn.ssgdfm.com.search;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.DefaultToast;

/**
 * bar code Activity
 * */
public class BarCodeSearchActivity extends AppCompatActivity {

    private DefaultToast mToast = null;

    /** 카메라 권한 여부 */
    private boolean isCameraPermission = false;
    /** 카메라 권한 리턴 */
    private static final int REQUEST_CAMERA_PERMISSION = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToast = new DefaultToast(getApplicationContext());
        checkPermission();
    }
    
    private void checkPermission() {
        // Below Android 6.0 (API 23) permissions are granted at install, so the camera permission
        // is treated as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                isCameraPermission = true;
            }
        } else {
            isCameraPermission = true;
        }
    }
    
    /**
     * 토스트 표시
     * @param msg
     */
    private void displayToast(final String msg) {
    	mToast.displayToast(msg, false);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	CommonUtils.log("onActivityResult resultCode=" + resultCode);
    	if (resultCode == RESULT_OK) {
        	// getContents() is the decoded barcode text, which is passed back unchanged under the
        	// key "result".
        	String result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent).getContents();
        	CommonUtils.log("onActivityResult: ." + result);
            Intent finalResult = new Intent();
    		finalResult.putExtra("result", result);
            setResult(Activity.RESULT_OK, finalResult);
            finish();
        } else {
        	finish();
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// No scan starts until isCameraPermission is true, either from the check in onCreate or
		// from a granted request.
		if(isCameraPermission) {
			IntentIntegrator integ = new IntentIntegrator(this);
			integ.setCaptureActivity(CustomScannerActivity.class);
			integ.initiateScan();
		}
	}
    
    /** 카메라 권한 리턴 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch(requestCode) {
			case REQUEST_CAMERA_PERMISSION :
				// Counts as granted only when exactly one result came back and it is GRANTED. An
				// empty array, as from an interrupted request, counts as a refusal.
				if((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					isCameraPermission = true;
				} else {
					isCameraPermission = false;
					displayToast(getString(R.string.permission_error_camera));
					finish();
				}
				break;
		}
	}
}
