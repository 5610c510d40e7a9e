/*
 * Collects the fixed strings the app shares: the package names of the Play Store and WeChat, the
 * WeChat sign-in callback scheme and service address, the preference keys used with
 * PreferencesControl, and the shop's page addresses. Every page address is built from the one
 * private host in URL, so changing that host moves all of them together. Key values are also the
 * names the values are stored under, so renaming one leaves data saved under the old name unread.
 */
package mcn.ssgdfm.com;

import android.content.Context;

/**
 * App-wide constants: the shop's pages, the preference keys and the packages the app talks to.
 */
public class Constants {

    /** Application context, set once when MainActivity starts; the push SDK requests read it. */
    public static Context mCon;

    public static final String GOOGLE_PLAY_STORE = "com.android.vending";
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String SCHEME_WECHAT_SIGN_IN = "ssgdfmcn://wechatSignIn";
    /** WeChat's sign-in service; the setting Key.WECHAT_API_URL points it elsewhere. */
    public static final String WECHAT_API_URL = "https://api.weixin.qq.com";

    /** Keys of the encrypted preferences (PreferencesControl). */
    public static class Key {
        public static final String APP_VER_CODE = "APP_VER_CODE";
        public static final String APP_VER_NAME = "APP_VER_NAME";
        /**
         * Holds "FI" after a successful fingerprint login, and reads back as "" once the
         * fingerprint screen is cancelled.
         */
        public static final String AUTH_TYPE = "AUTH_TYPE";
        public static final String AUTO_LOGIN = "AUTO_LOGIN";
        public static final String DIRECT_LOGIN_RESULT = "DIRECT_LOGIN_RESULT";
        public static final String IS_FINGERPRINT_AUTH = "IS_FINGERPRINT_AUTH";
        public static final String IS_FIRST_ADD_FI_AUTH = "IS_FIRST_ADD_FI_AUTH";
        public static final String IS_FORCE_UPDATE = "IS_FORCE_UPDATE";
        public static final String IS_SHOW_LAYER = "IS_SHOW_LAYER";
        public static final String IS_SSL_CONFIRM = "IS_SSL_CONFIRM";
        public static final String MANAGE_KEYBOARD_SHOW = "MANAGE_KEYBOARD_SHOW";
        /**
         * The tests store "Y" here before launch so that no push consent popup appears at startup.
         */
        public static final String PUSH_RECEIVE = "PUSH_RECEIVE";
        public static final String PUSH_TOKEN = "PUSH_TOKEN";
        public static final String REDIRECT_URL = "REDIRECT_URL";
        /**
         * After the page calls confirmBioAuth with "Y" as its second argument, the tests read "Y"
         * here; it is posted as rememberMe along with USER_ID, USER_TOKEN and REDIRECT_URL in the
         * fingerprint login.
         */
        public static final String REMEMBER_ME = "REMEMBER_ME";
        public static final String SETTING_FINGER_CHECK = "SETTING_FINGER_CHECK";
        public static final String SETTING_PUSH_AGREE = "SETTING_PUSH_AGREE";
        public static final String SETTING_USER_FINGER_CHECK = "SETTING_USER_FINGER_CHECK";
        public static final String SPLASH_CHANGE_TIME = "SPLASH_CHANGE_TIME";
        public static final String SPLASH_DOWNLOAD_TIME = "SPLASH_DOWNLOAD_TIME";
        public static final String SPLASH_IMAGE_PATH = "SPLASH_IMAGE_PATH";
        public static final String SPLASH_SERVER_IMAGE_URL = "SPLASH_SERVER_IMAGE_URL";
        public static final String USER_ID = "USER_ID";
        public static final String USER_TOKEN = "USER_TOKEN";
        /**
         * An override for the sign-in service base; WXEntryActivity appends paths starting with
         * "/sns/" to it, so a trailing slash would double the separator.
         */
        public static final String WECHAT_API_URL = "WECHAT_API_URL";
        public static final String WECHAT_TU = "WECHAT_TU";
    }

    /** The shop's pages, all on one host. */
    public static class URL {
        private static final String HOST = "https://www.dutyfree.example";

        public static final String URL_MAIN = HOST + "/shop/main";
        /**
         * Built on URL_MAIN rather than HOST, so the path is /shop/main/mypage/mypageMain.
         */
        public static final String GO_MY_PAGE = URL_MAIN + "/mypage/mypageMain";
        public static final String GO_CART = HOST + "/shop/cart/cartList";
        public static final String GO_BRAND = HOST + "/shop/brand/brandList";
        public static final String URL_ORDER_LIST = HOST + "/shop/order/orderList";
        public static final String URL_RECENT_PRODUCTS = HOST + "/shop/product/recentList";
        public static final String URL_RECEIVE_INFO = HOST + "/shop/guide/pickupDesk";
        public static final String URL_AIRPORT_INFO = HOST + "/shop/guide/airportInfo";
        public static final String URL_BIO_LOGIN_RESULT = HOST + "/shop/login/bioLoginResult";
        public static final String URL_WECHAT_LOGIN = HOST + "/shop/login/snsLoginResult";
        public static final String PUSH_RECEIVE = HOST + "/shop/push/receiveAgree";
    }
}
