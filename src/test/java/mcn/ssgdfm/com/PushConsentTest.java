/*
 * Tests the first-run push consent. Launching shows a PushCheckPopup, and its agree or deny button
 * saves Y or N under PUSH_RECEIVE. That popup is then replaced by a CustomPopup titled for the
 * choice and prefixed with today's date. Only the confirmation's right button sends setConfig to
 * the push server from AppHost, with the same flag in msgFlag and notiFlag.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.dialog.PushCheckPopup;
import mcn.ssgdfm.com.utils.PreferencesControl;

/** The first-run push consent, its dated confirmation and SetConfig to the push server. */
public class PushConsentTest extends AppHost {

    @Before
    public void startServer() throws Exception {
        startPushServer();
    }

    /**
     * Shared body for both answers: button is the control clicked, saved is the stored preference,
     * title is the confirmation's string resource and flag is the expected setConfig value.
     */
    private void answer(int button, String saved, int title, String flag) {
        launch();
        assertTrue(dialog() instanceof PushCheckPopup);
        dialog().findViewById(button).performClick();
        assertEquals(saved, PreferencesControl.getStringValue(app(), Constants.Key.PUSH_RECEIVE));

        assertTrue(dialog() instanceof CustomPopup);
        assertEquals(app().getString(title), ((TextView) dialog().findViewById(R.id.textview_title)).getText().toString());
        Calendar c = Calendar.getInstance();
        // Builds the year/month/day/ prefix plus a newline, shifting Calendar's zero-based month.
        // For example, 4 June 2014 gives 2014/6/4/ with no zero padding.
        String date = c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/\n";
        assertTrue(((TextView) dialog().findViewById(R.id.textview_desc)).getText().toString().startsWith(date));
        // No request may be sent before the confirmation is closed.
        assertTrue(server.requests().isEmpty());

        dialog().findViewById(R.id.textview_bottom_right).performClick();
        waitFor("setConfig", () -> !server.requests().isEmpty(), 10000);
        Map<String, String> got = server.requests().get(0);
        assertEquals("setConfig", got.get("api"));
        assertEquals(DEVICE_ID, got.get("deviceId"));
        assertEquals(flag, got.get("msgFlag"));
        assertEquals(flag, got.get("notiFlag"));
    }

    @Test
    public void agreeSavesYAndItsConfirmationSendsSetConfigY() {
        answer(R.id.btn_right, "Y", R.string.push_agree_title, "Y");
    }

    @Test
    public void denySavesNAndItsConfirmationSendsSetConfigN() {
        answer(R.id.btn_left, "N", R.string.push_deny_title, "N");
    }

    @Test
    public void answeredConsentIsNotAskedAgain() {
        // With consent already stored, launching shows no dialog at all.
        launchConsented();
        assertNull(dialog());
    }
}
