package mcn.ssgdfm.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.web.JavascriptBridge;

/** What the tests share: the simulated device, the app's start and reading its WebView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppHost {
    /** The salt of the encrypted preferences: an 8-byte id, as the JVM's PBE cipher demands. */
    public static final String DEVICE_ID = "a1b2c3d4";

    @Before
    public void giveDeviceId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts MainActivity as the launcher does and lets the default splash pass. */
    public static MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(3500);
        return controller.get();
    }

    /** Launches with the push consent already answered, so no consent popup stands in the way. */
    public static MainActivity launchConsented() {
        PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_RECEIVE, "Y");
        return launch();
    }

    /** Runs the main looper until the condition holds; fails after the time given. */
    public static void waitFor(String what, java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The push-server replacement, once startPushServer ran. */
    protected pushserver.PushServer server;

    /** Starts the push-server replacement on a free loopback port and points the push SDK at it. */
    protected void startPushServer() throws java.io.IOException {
        server = new pushserver.PushServer(0);
        new com.drataro.sdk.common.util.Prefs(app()).putString(com.drataro.sdk.IPMSConsts.PREF_API_SERVER_URL,
                "http://127.0.0.1:" + server.port() + "/");
    }

    @org.junit.After
    public void stopPushServer() {
        if (server != null) {
            server.stop();
        }
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    public static RecordingWebView web(MainActivity activity) {
        return Shadow.extract(webView(activity));
    }

    public static JavascriptBridge bridge(MainActivity activity) {
        return (JavascriptBridge) web(activity).getJavascriptInterface("ssgdfm");
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
