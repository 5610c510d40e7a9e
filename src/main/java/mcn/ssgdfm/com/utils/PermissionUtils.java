/*
 * Checks runtime permissions for location, camera, storage and audio recording. Each check returns
 * true below API level 23, and from there builds a PermissionsChecker and returns false when any
 * listed permission is denied.
 */
package mcn.ssgdfm.com.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

public class PermissionUtils {
	
	/**
	 * 위치(GPS) 권한 체크
	 * : 마쉬멜로에서 퍼미션 체크
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkGPSStatePermission(Context activity) {
		
		// Runtime grants start at Android 6.0 (M); on older versions permissions are granted at
		// install, so no check is made.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		PermissionsChecker mChecker = new PermissionsChecker(activity);          
    		// Fine and coarse location are both required: denial of either one gives false.
    		String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    			
    		if (mChecker.lacksPermissions(permissions)) {
    			return false;	
    		}
		}
		
		return true;
	}
	
	/**
     * 카메라 권한 체크
     * : 마쉬멜로에서 퍼미션 체크
     *
     * @param activity
     * @return
     */
    public static boolean checkCameraPermission(Context activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker mChecker = new PermissionsChecker(activity);
            String[] permissions = {Manifest.permission.CAMERA };

            if (mChecker.lacksPermissions(permissions)) {
                return false;
            }
        }

        return true;
    }
	
	/**
	 * 저장소 권한 체크
	 * : 마쉬멜로에서 퍼미션 체크
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkStoragePermission(Context activity) {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		PermissionsChecker mChecker = new PermissionsChecker(activity);          
    		// Storage needs both read and write granted; missing either gives false.
    		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    			
    		if (mChecker.lacksPermissions(permissions)) {
    			return false;	
    		}
		}
		
		return true;
	}
	
	/**
	 * 녹화(오디오) 권한 체크
	 * : 마쉬멜로에서 퍼미션 체크
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean checkRecordAudioPermission(Context activity) {

		// Same pattern with a single permission: a denied RECORD_AUDIO gives false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionsChecker mChecker = new PermissionsChecker(activity);
			String[] permissions = { Manifest.permission.RECORD_AUDIO };
			
			if (mChecker.lacksPermissions(permissions)) {
				return false;
			}
		}
		
		return true;
	}
}
