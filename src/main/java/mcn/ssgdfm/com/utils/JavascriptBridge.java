/*
 * Methods exposed to page JavaScript through a WebView interface. They store login, version and
 * push settings in shared preferences, launch other apps or URIs with intents, clear login state
 * and cookies, and forward page and order events to the tracker library. Version data flows from
 * getAppVersion into preferences and then to appUpdate, which compares it with the installed
 * package and shows the dialog built by alertDialogBuilderForAppUpdate. sendLoginResult casts the
 * activity to MainActivity, so the bridge must be built with one for that call.
 */
package mcn.ssgdfm.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;

import java.util.Arrays;

import kr.co.cyviro.tracker.CyviRo;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.MainActivity;
import mcn.ssgdfm.com.R;

import org.apache.commons.lang3.StringUtils;

public class JavascriptBridge {
	private Activity mActivity;
	private SharedPreferencesControl mShared;
	private ConnectionDetector mConnection;
	
	/**
	 * Initializes the preference singleton with the given activity as context; every
	 * preference-backed method below relies on mShared.
	 */
	public JavascriptBridge(Activity activity) {
		mActivity = activity;

		if(mShared == null) {
			mShared = SharedPreferencesControl.shared();
			mShared.init(activity);
		}

		if(mConnection == null) {
			mConnection = new ConnectionDetector(activity);
		}
	}

	/**
	 * Syncs WebView cookies to storage first so the session the page just set is persisted, then
	 * stores the credentials and asks MainActivity to reload.
	 */
	@JavascriptInterface
	public void sendLoginResult(String userId, String userPassword, String keepLogin) {
		CommonUtils.log("JavascriptBridge: sendLoginResult");
		CookieSyncManager.getInstance().sync();
		CommonUtils.log("userId: " + userId);
		CommonUtils.log("keepLogin: " + keepLogin);
		// These are read before any save, so the comparisons below use the previously stored
		// values.
		final String autoLogin = mShared.getPreferences(Constants.Key.AUTO_LOGIN, "N");
		final String savedUserId = mShared.getPreferences(Constants.Key.USER_ID, "");
		final String savedUserPassword = mShared.getPreferences(Constants.Key.USER_PASSWORD, "");

		// The id is stored unconditionally. The password is stored only when auto-login is "Y" and
		// the saved password is empty or differs, so with autoLogin "N" any saved password is left
		// untouched.
		mShared.savePreferences(Constants.Key.USER_ID, userId);
		if((StringUtils.isEmpty(savedUserId) || !StringUtils.equals(savedUserId, userId)) && StringUtils.equals(autoLogin, "Y")) {
			mShared.savePreferences(Constants.Key.USER_ID, userId);
		}

		if((StringUtils.isEmpty(savedUserPassword) || !StringUtils.equals(savedUserPassword, userPassword)) && StringUtils.equals(autoLogin, "Y")) {
			mShared.savePreferences(Constants.Key.USER_PASSWORD, userPassword);
		}

		((MainActivity) mActivity).reload();
	}


	/**
	 * Stores the values and runs the update check only when all three are non-empty; one empty
	 * argument makes the whole call do nothing.
	 */
	@JavascriptInterface
	public void getAppVersion(String appVersion, String appVersionCode, String forceUpdate){
		Log.e("JavascriptBridge", "getAppVersion");
		if ( !TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(appVersionCode) && !TextUtils.isEmpty(forceUpdate)) {
			Log.e("JavascriptBridge", "Web appVersion Save: " + appVersion);
			Log.e("JavascriptBridge", "Web appVersionCode Save: " + appVersionCode);
			Log.e("JavascriptBridge", "Web forceUpdate Save: " + forceUpdate);
			mShared.savePreferences(Constants.Key.APP_VER_NAME, appVersion);
			mShared.savePreferences(Constants.Key.APP_VER_CODE, appVersionCode);
			mShared.savePreferences(Constants.Key.ISFORCE_UPDATE, forceUpdate);
			appUpdate();
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	private int getDeviceAppVersion() {
		PackageInfo packageInfo = null;
		int version = 0;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Converts the installed versionName to a comparable int with CommonUtils.getVersionNumber, or
	 * returns 0 if the lookup fails.
	 */
	private int getDeviceAppVersionName() {
		PackageInfo packageInfo = null;
		int appVerName = 0;
		try {
			packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			appVerName = CommonUtils.getVersionNumber(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return appVerName;
	}

	/**
	 * The update is forced only when the stored flag equals "1", ignoring case. Both branches
	 * share the title, the text and a positive button that opens the app's store listing through a
	 * market URI. They differ in the negative button: a forced update finishes the activity,
	 * otherwise the button just closes the dialog.
	 */
	private AlertDialog.Builder alertDialogBuilderForAppUpdate() {
		Log.e("DefaultWebViewClient", "alertDialogBuilderForAppUpdate");
		String isForceStr = mShared.getPreferences(Constants.Key.ISFORCE_UPDATE);
		boolean isForce = false;
		if ( !TextUtils.isEmpty(isForceStr) && "1".equalsIgnoreCase(isForceStr)) {
			isForce = true;
		}

		Log.e("DefaultWebViewClient", "isForce : " + isForce);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (isForce) {
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("앱 업데이트");
			builder.setMessage("현재 마켓에 새로운 버전이 출시 되었습니다.\n" +
					"앱을 업데이트 하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse("market://details?id=com.ssgdfs.android"));
					mActivity.startActivity(marketLaunch);
				}
			});
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.finish();
				}
			});
		} else {
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("앱 업데이트");
			builder.setMessage("현재 마켓에 새로운 버전이 출시 되었습니다.\n" + 
					"앱을 업데이트 하시겠습니까?");
			builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse("market://details?id=com.ssgdfs.android"));
					mActivity.startActivity(marketLaunch);
				}
			});
			builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		return builder;
	}

	/**
	 * An unparseable stored value falls back to the installed value, so that side of the
	 * comparison is false; an empty value leaves 0.
	 */
	private void appUpdate() {
		String appVerName = mShared.getPreferences(Constants.Key.APP_VER_NAME);
		String appVerCode = mShared.getPreferences(Constants.Key.APP_VER_CODE);
		int verName = 0;
		int verCode = 0;

		if (!TextUtils.isEmpty(appVerName)) {
			try {
				verName = CommonUtils.getVersionNumber(appVerName);
			} catch (Exception e) {
				verName = getDeviceAppVersionName();
			}
		}
		if (!TextUtils.isEmpty(appVerCode)) {
			try {
				verCode = Integer.parseInt(appVerCode);
			} catch (Exception e) {
				verCode = getDeviceAppVersion();
			}
		}

		// Either side is enough: a stored code of 120 against an installed 118 shows the dialog
		// even when the name numbers match.
		if ( verCode > getDeviceAppVersion()  ||  verName > getDeviceAppVersionName()) {
			// The page calls in on the bridge's thread; the dialog is shown on the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alertDialogBuilderForAppUpdate().show();
				}
			});
		}
	}
	
	/**
	 * Hands any URI from the page to ACTION_VIEW; failures such as no activity to handle it are
	 * printed and ignored.
	 */
	@JavascriptInterface
	public void open(String url) {
		CommonUtils.log("JavascriptBridge: open");
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			mActivity.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the installed package's launch intent in a new task, otherwise opens marketUrl.
	 * getLaunchIntentForPackage returns null for a package without a launcher activity, and the
	 * exception that follows is caught below.
	 */
	@JavascriptInterface
	public void openApp(String packageName, String url, String marketUrl) {
		CommonUtils.log("JavascriptBridge: openApp => packageName:" + packageName + "/url:" + url + "/marketUrl:" + marketUrl);
		try {
			if(CommonUtils.isAppInstalled(mActivity.getApplicationContext(), packageName)) {
				CommonUtils.log("JavascriptBridge: openApp=>app installed");
				Intent intent = mActivity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			} else {
				CommonUtils.log("JavascriptBridge: openApp=>app not installed");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(marketUrl));
				mActivity.startActivity(marketIntent);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns off auto-login and blanks the saved credentials before clearing cookies, so the next
	 * start does not log in again. removeAllCookie removes every WebView cookie, not only this
	 * site's.
	 */
	@JavascriptInterface
	public void logout() {
		CommonUtils.log("JavascriptBridge: logout");
		mShared.savePreferences(Constants.Key.AUTO_LOGIN, "N");
		mShared.savePreferences(Constants.Key.USER_ID, "");
		mShared.savePreferences(Constants.Key.USER_PASSWORD, "");

		try {
			CookieManager.getInstance().setCookie("https://www.dutyfree.example", "");
			CookieManager.getInstance().removeAllCookie();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the flag exactly as the page sends it, without checking its value.
	 */
	@JavascriptInterface
	public void setPush(String flag) {
		CommonUtils.log("JavascriptBridge: push");
		mShared.savePreferences(Constants.Key.PUSH_RECEIVE, flag);
	}

	/**
	 * Joins both values into one string, each preceded by "^", so tag "A" and param "B" give
	 * "^A^B".
	 */
	@JavascriptInterface
	public void setTracker(String tag, String param) {
		CommonUtils.log("JavascriptBridge: setTracker:/tag:" + tag + "/param:" + param);
		CyviRo.setContents("^" + tag + "^" + param);
	}

	/**
	 * Category and product are set before the page identity is marked "PDV".
	 */
	@JavascriptInterface
	public void setTrackerProductDetail(String categoryCode, String categoryName, String productCode, String productName) {
		CommonUtils.log("JavascriptBridge: setTrackerProductDetail:/categoryCode:" + categoryCode + "/categoryName:" + categoryName);
		CommonUtils.log("JavascriptBridge: setTrackerProductDetail:/productCode:" + productCode + "/productName:" + productName);

		CyviRo.setProductCategory(categoryCode, categoryName);
		CyviRo.setProduct(productCode, productName);
		CyviRo.setPageIdentity("PDV");
	}

	/**
	 * The order-complete calls only store their arrays until setTrackerOrderCompleteAmount sends
	 * the transaction, so this call and the product and quantity calls must come first.
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteCategory(String[] categoryArray) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteCategory:" + Arrays.toString(categoryArray));
		CyviRo.setOrderProductCategoryArray(categoryArray);
	}

	@JavascriptInterface
	public void setTrackerOrderCompleteProduct(String[] productArray) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteProduct:" + Arrays.toString(productArray));
		CyviRo.setOrderProductArray(productArray);
	}

	@JavascriptInterface
	public void setTrackerOrderCompleteQuantity(int[] quantityArray) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteQuantity:" + Arrays.toString(quantityArray));
		CyviRo.setOrderQuantityArray(quantityArray);
	}

	/**
	 * Must be the last order-complete call, because it marks the page "ODR" and sends the
	 * transaction with whatever arrays were set before it.
	 */
	@JavascriptInterface
	public void setTrackerOrderCompleteAmount(int[] amountArray) {
		CommonUtils.log("JavascriptBridge: setTrackerOrderCompleteAmount:" + Arrays.toString(amountArray));
		CyviRo.setOrderAmountArray(amountArray);
		CyviRo.setPageIdentity("ODR");
		CyviRo.sendTransaction();
	}

	/**
	 * Marks the page "RGR" and records goal "g1" with the value 1.
	 */
	@JavascriptInterface
	public void setTrackerMemberJoin() {
		CommonUtils.log("JavascriptBridge: setTrackerMemberJoin");
		CyviRo.setPageIdentity("RGR");
		CyviRo.setGoal("g1", 1);
	}

	/**
	 * Same ACTION_VIEW flow as open; the system picks the handler by the URI scheme, so the target
	 * is not limited to a browser.
	 */
	@JavascriptInterface
	public void openWebBrowser(String goUrl) {
		CommonUtils.log("JavascriptBridge: openWebBrowser");
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(goUrl));
			mActivity.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
