/*
 * Wraps a context to test permission grants; lacksPermissions reports true when any requested
 * permission is denied.
 */
package mcn.ssgdfm.com.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsChecker {
	private final Context context;

	public PermissionsChecker(Context context) {
		this.context = context;
	}

	/**
	 * 권한 체크
	 *
	 * @param permission
	 * @return
	 */
	private boolean lacksPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) ==
				PackageManager.PERMISSION_DENIED;
	}

	/**
	 * 다수의 권한 체크
	 *
	 * @param permissions
	 * @return
	 */
	public boolean lacksPermissions(String... permissions) {
		// Stops at the first denied permission; with no permissions passed the loop never runs and
		// false is returned.
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				return true;
			}
		}
		return false;
	}
}
