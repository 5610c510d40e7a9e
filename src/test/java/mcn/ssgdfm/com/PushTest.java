/*
 * Tests what follows a tapped push. PushNotiReceiver turns the SDK click broadcast into a
 * MainActivity start carrying the link and texts, and sends a readMsg receipt. MainActivity loads
 * the link on a fresh start, or shows it in a CustomPopup when it is already running. The
 * MessageDialog screen's view button either routes through SplashActivity to MainActivity or just
 * finishes. Each test starts the push server from AppHost first, and stores PUSH_RECEIVE as Y
 * before building MainActivity so the consent popup is not shown.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.dialog.MessageDialog;
import mcn.ssgdfm.com.receiver.NotificationEventReceiver;
import mcn.ssgdfm.com.receiver.PushNotiReceiver;
import mcn.ssgdfm.com.utils.PreferencesControl;

/** A tapped push, the push popup screen, the notification event. */
public class PushTest extends AppHost {
    private static final String LINK = "https://www.dutyfree.example/shop/event/winter";

    @Before
    public void startServer() throws Exception {
        startPushServer();
    }

    /** The push SDK's click broadcast, as the SDK hands it to the receiver. */
    private Intent tap(String link) {
        // The link travels as JSON under key l inside the data extra, while the title and message
        // travel as separate extras.
        Intent click = new Intent("push.click")
                .putExtra("msgId", "m-7").putExtra("notiTitle", "Sale").putExtra("notiMsg", "30% off")
                .putExtra("data", "{\"l\":\"" + link + "\"}");
        new PushNotiReceiver().onReceive(app(), click);
        // Returns the activity start the receiver made; later tests feed this intent to
        // MainActivity.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void tapSendsReadReceiptAndOpensMainWithTheLink() throws Exception {
        Intent open = tap(LINK);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LINK, open.getStringExtra("linkUrl"));
        assertEquals("Sale", open.getStringExtra("notiTitle"));
        assertEquals("30% off", open.getStringExtra("notiMessage"));
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver context, not
        // from an activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        waitFor("readMsg", () -> !server.requests().isEmpty(), 10000);
        Map<String, String> read = server.requests().get(0);
        assertEquals("readMsg", read.get("api"));
        // The receipt lists read message ids as a JSON array with one object per id.
        assertEquals("[{\"msgId\":\"m-7\"}]", read.get("reads"));
    }

    @Test
    public void freshStartLoadsTheLink() {
        Intent open = tap(LINK);
        // Consent is stored after the tap but before the activity is built, so only the link
        // decides what loads.
        PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_RECEIVE, "Y");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(LINK, web(activity).getLastLoadedUrl());
    }

    @Test
    public void runningAppShowsTheMessageAndItsOkLoadsTheLink() {
        Intent open = tap(LINK);
        PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_RECEIVE, "Y");
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances 3.5 seconds so the push reaches an activity already past its start-up, arriving
        // through onNewIntent.
        idle(3500);
        running.newIntent(open);

        assertTrue(dialog() instanceof CustomPopup);
        assertEquals("Sale", ((TextView) dialog().findViewById(R.id.textview_title)).getText().toString());
        assertEquals("30% off", ((TextView) dialog().findViewById(R.id.textview_desc)).getText().toString());
        // Until the popup's right button is pressed, the page stays on URL_MAIN.
        assertEquals(Constants.URL.URL_MAIN, web(running.get()).getLastLoadedUrl());
        dialog().findViewById(R.id.textview_bottom_right).performClick();
        assertEquals(LINK, web(running.get()).getLastLoadedUrl());
    }

    @Test
    public void nonWebLinkLoadsTheMainPage() {
        // A link with a non-web scheme still travels unchanged in the intent, but MainActivity
        // must load the main page and never the link.
        Intent open = tap("shop://event/winter");
        assertEquals("shop://event/winter", open.getStringExtra("linkUrl"));
        PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_RECEIVE, "Y");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(Constants.URL.URL_MAIN, web(activity).getLastLoadedUrl());
        assertFalse(web(activity).loaded.contains("shop://event/winter"));
    }

    /**
     * Builds the push popup screen with a message, the link and isRunning; isRunning decides
     * whether its view button routes through SplashActivity.
     */
    private static ActivityController<MessageDialog> messageDialog(boolean running) {
        Intent show = new Intent(app(), MessageDialog.class)
                .putExtra("message", "Your order shipped").putExtra("linkUrl", LINK).putExtra("isRunning", running);
        return Robolectric.buildActivity(MessageDialog.class, show).setup();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Runs pending main-thread work so the click's effects, such as finishing or starting an
        // activity, are visible to the asserts.
        idle(0);
    }

    @Test
    public void popupScreenViewOpensTheAppThroughSplashWithTheLink() {
        ActivityController<MessageDialog> screen = messageDialog(false);
        assertEquals("Your order shipped", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.get().isFinishing());

        // View while not running must start SplashActivity. Splash in turn must pass the same
        // linkUrl on to MainActivity and finish.
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent main = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getStringExtra("linkUrl"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void popupScreenCloseAndViewWhileRunningOnlyClose() {
        ActivityController<MessageDialog> running = messageDialog(true);
        press(DialogInterface.BUTTON_POSITIVE);
        // View on a running screen and close on a not-running screen both only finish; neither
        // starts an activity.
        ActivityController<MessageDialog> closed = messageDialog(false);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(running.get().isFinishing());
        assertTrue(closed.get().isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void notificationEventReceiverTakesPushesWithAndWithoutExtras() {
        // Checks only that the receiver accepts an intent with a msgId and an intent with no
        // action or extras without throwing.
        new NotificationEventReceiver().onReceive(app(), new Intent("push.event").putExtra("msgId", "m-1"));
        new NotificationEventReceiver().onReceive(app(), new Intent());
    }
}
