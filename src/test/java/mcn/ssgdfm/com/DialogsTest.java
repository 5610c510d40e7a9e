/*
 * Builds each of the app's dialog classes on the application context, shows it, and checks its
 * text views and button visibility by view id. Each listener passed in records its own name in a
 * shared list when clicked, so a test can assert both which buttons work and the order in which
 * they were pressed. A listener passed as null is expected to hide its button, and a label left
 * empty is expected to drop the button that goes with it.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import mcn.ssgdfm.com.dialog.CustomExitPopup;
import mcn.ssgdfm.com.dialog.CustomPopup;
import mcn.ssgdfm.com.dialog.PermissionInfoPopup;
import mcn.ssgdfm.com.dialog.PushCheckPopup;

/** The app's dialogs show their text and only the buttons whose listeners are given. */
public class DialogsTest extends AppHost {
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    private View.OnClickListener click(String name) {
        return v -> clicks.add(name);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int shown(Dialog d, int id) {
        return d.findViewById(id).getVisibility();
    }

    @Test
    public void customPopupWithoutCancelShowsOnlyOk() {
        // The cancel listener is null and its label is empty, so both the left button and the
        // divider between the buttons are gone, and only the "Go" button stays.
        CustomPopup popup = new CustomPopup(app(), "Title", "Desc", null, click("ok"), "", "Go");
        popup.show();
        assertEquals("Title", text(popup, R.id.textview_title));
        assertEquals("Desc", text(popup, R.id.textview_desc));
        assertEquals(View.GONE, shown(popup, R.id.textview_bottom_left));
        assertEquals(View.GONE, shown(popup, R.id.vline));
        assertEquals("Go", text(popup, R.id.textview_bottom_right));
        popup.findViewById(R.id.textview_bottom_right).performClick();
        assertEquals(List.of("ok"), clicks);
    }

    @Test
    public void customPopupWithTitleOnlyHidesTheDescriptionAndKeepsDefaultLabels() {
        // The title-only constructor hides the description and labels the single button with the
        // app's default confirm string.
        CustomPopup popup = new CustomPopup(app(), "Title", click("ok"));
        popup.show();
        assertEquals(View.GONE, shown(popup, R.id.textview_desc));
        assertEquals(app().getString(R.string.text_com_confirm), text(popup, R.id.textview_bottom_right));
    }

    @Test
    public void exitPopupWithBothListenersShowsBothButtons() {
        // The event listener is supplied but nothing triggers it, so the list holds only the two
        // button clicks, in the order they were made.
        CustomExitPopup popup = new CustomExitPopup(app(), "Title", "Desc", click("cancel"), click("ok"), click("event"), "No", "Yes");
        popup.show();
        assertEquals(View.VISIBLE, shown(popup, R.id.textview_bottom_left));
        assertEquals("No", text(popup, R.id.textview_bottom_left));
        assertEquals("Yes", text(popup, R.id.textview_bottom_right));
        popup.findViewById(R.id.textview_bottom_left).performClick();
        popup.findViewById(R.id.textview_bottom_right).performClick();
        assertEquals(List.of("cancel", "ok"), clicks);
    }

    @Test
    public void exitPopupWithoutListenersShowsNoButton() {
        // The five-argument constructor with both listeners null shows neither button.
        CustomExitPopup popup = new CustomExitPopup(app(), "Title", "Desc", null, null);
        popup.show();
        assertEquals(View.GONE, shown(popup, R.id.textview_bottom_left));
        assertEquals(View.GONE, shown(popup, R.id.textview_bottom_right));
    }

    @Test
    public void pushCheckAndPermissionPopupsCallTheirListeners() {
        // PushCheckPopup wires its first listener to btn_left and its second to btn_right;
        // PermissionInfoPopup's single listener sits on confirm_btn.
        PushCheckPopup push = new PushCheckPopup(app(), click("deny"), click("agree"));
        push.show();
        push.findViewById(R.id.btn_left).performClick();
        push.findViewById(R.id.btn_right).performClick();
        PermissionInfoPopup permission = new PermissionInfoPopup(app(), click("confirm"));
        permission.show();
        permission.findViewById(R.id.confirm_btn).performClick();
        assertEquals(List.of("deny", "agree", "confirm"), clicks);
    }
}
