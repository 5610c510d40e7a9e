/*
 * Launches MainActivity, either through launch() or a bare Robolectric setup, and checks the state
 * it starts in. The checks cover the URL loaded, the user agent suffix, the bridge, the
 * mixed-content mode, splash and dock visibility and the first dialog. A second path clears the
 * active network before launch and expects an offline popup instead of a page load, with its
 * button finishing the activity.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import org.junit.Test;

import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.dialog.PushCheckPopup;

/** Launch, and launch without a network. */
public class LaunchTest extends AppHost {

    @Test
    public void launchLoadsMainWithAppUserAgentAndBridgeThenSplashDockAndConsent() {
        MainActivity activity = launch();

        assertEquals(Constants.URL.URL_MAIN, web(activity).getLastLoadedUrl());
        // The suffix carries the app's version name, the OS and AuthType=NO when no biometric
        // login has been chosen.
        assertTrue(webView(activity).getSettings().getUserAgentString()
                .endsWith(";AppVersion=1.0.0;AppOS=android;AuthType=NO;app"));
        assertNotNull(bridge(activity));
        // the bridge is exposed: a secure page loads no plain-http script
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(activity).getSettings().getMixedContentMode());
        assertEquals(View.GONE, activity.findViewById(R.id.background_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomsMenu).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_home).isSelected());
        assertTrue(dialog() instanceof PushCheckPopup);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void splashShowsBeforeTheDock() {
        // setup() alone only creates, starts and resumes the activity; at that point the splash
        // still covers the screen and the dock is hidden, unlike the state launch() reaches in the
        // test above.
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomsMenu).getVisibility());
    }

    @Test
    public void offlineLaunchShowsPopupWhoseExitClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app treats the device as offline before it loads
        // anything.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        Dialog popup = dialog();
        assertTrue(popup instanceof CustomPopup);
        assertEquals(app().getString(R.string.app_name), ((TextView) popup.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(app().getString(R.string.text_internet), ((TextView) popup.findViewById(R.id.textview_desc)).getText().toString());
        // Offline, the WebView never loads a URL at all.
        assertNull(web(activity).getLastLoadedUrl());

        // The popup's only button is the right one, and pressing it finishes the activity.
        popup.findViewById(R.id.textview_bottom_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
