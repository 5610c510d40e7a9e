/*
 * Hosts the ZXing scanner view with close and flash buttons. onCreate inflates the layout, wires
 * the views in initComponent and shows the flash button only if the device reports a camera flash.
 * It then gives the view to a CaptureManager, which reads scan settings from the launching intent
 * and starts decoding. Every lifecycle callback below is forwarded to that manager. isFlashOn
 * follows the torch state reported through the TorchListener callbacks, not button taps, and
 * setTorchOff relies on it to turn off a lit torch when leaving through close, back or destroy.
 */
package mcn.ssgdfm.com.search;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.PermissionUtils;

/**
 * CustomScannerActivity
 * */
public class CustomScannerActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private ImageButton mCloseBtn;
    private ImageButton mFlashBtn;
    
    /**
     * 카메라 플래시 지원여부
     */
    private boolean hasCameraFlash = true;
    /**
     * Changed only in onTorchOn and onTorchOff, so it follows the state the scanner view reports.
     */
    private boolean isFlashOn = false;

    /**
     * View 초기화
     */
    private void initComponent() {
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        // Makes the view report torch changes back through onTorchOn and onTorchOff, which keep
        // isFlashOn current.
        barcodeScannerView.setTorchListener(this);
        
        // 플래시 사용가능여부
        hasCameraFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        CommonUtils.log("[CustomScannerActivity] hasCameraFlash:" + hasCameraFlash);
        
        // 권한 체크
        boolean checkCameraPermission = PermissionUtils.checkCameraPermission(getApplicationContext());
        CommonUtils.log("CustomScannerActivity checkCameraPermission: " + checkCameraPermission);
        
        // 닫기 버튼
        mCloseBtn = findViewById(R.id.btn_close);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setTorchOff();
                finish();
            }
        });
        
        // 플래시 버튼
        mFlashBtn = findViewById(R.id.flash_btn);
    }
    
    /** 버튼 클릭 이벤트 */
    public void buttonClick(View view) {
        switch (view.getId()) {
        	case R.id.flash_layout :
            case R.id.flash_btn :
                // The background changes right away, but isFlashOn changes only when the view
                // calls back; while lit, the button shows btn_flash_off.
                if (isFlashOn) { // flash -> off
                    mFlashBtn.setBackgroundResource(R.drawable.btn_flash_on);
                    barcodeScannerView.setTorchOff();
                } else { // flash -> on
                    mFlashBtn.setBackgroundResource(R.drawable.btn_flash_off);
                    barcodeScannerView.setTorchOn();
                }
                break;
        }
    }
    
    /**
     * 뒤로가기 버튼 클릭시 이벤트
     */
    @Override
    public void onBackPressed() {
    	setTorchOff();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	// 액션바 삭제
        	getSupportActionBar().hide();
        } catch(NullPointerException e) {
        	e.printStackTrace();
        }
        setContentView(R.layout.activity_custom_scanner);
        
        // view 초기화
        initComponent();
        
        if(hasCameraFlash) {
        	mFlashBtn.setVisibility(View.VISIBLE);
        } else {
        	mFlashBtn.setVisibility(View.GONE);
        }
        
        capture = new CaptureManager(this, barcodeScannerView);
        // Passing savedInstanceState lets the manager restore its state after the activity is
        // recreated.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
        setTorchOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

	@Override
	public void onTorchOff() {
		isFlashOn = false;
		CommonUtils.log("[CustomScannerActivity] onTorchOff...isFlashOn=" + isFlashOn);
	}
	
	@Override
	public void onTorchOn() {
		isFlashOn = true;
		CommonUtils.log("[CustomScannerActivity] onTorchOn...isFlashOn=" + isFlashOn);
	}
	
	/**
	 * 플래시 끄기
	 * */
	private void setTorchOff() {
		// Does nothing when the torch is not lit, for example when the user never pressed the
		// flash button.
		if(isFlashOn) {
			mFlashBtn.setBackgroundResource(R.drawable.btn_flash_on);
			barcodeScannerView.setTorchOff();
		}
	}

}
