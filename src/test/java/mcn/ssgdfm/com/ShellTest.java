/*
 * Drives a consented MainActivity through Robolectric and judges its behavior by the loads that
 * RecordingWebView records, in order. Each dock click records a javascript dockbarGA call with the
 * button's code followed by the page URL, and it moves the selected state onto that button. The
 * more button expands a bottom sheet of five extended items; each item loads its page, switches to
 * its "on" drawable and lets the sheet collapse again. The remaining tests call the WebView's
 * client callbacks directly to check back-key handling, the progress bar, and new windows that
 * open PopupActivity.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import mcn.ssgdfm.com.dialog.CustomExitPopup;

/** The dock, the extended menu, the back key, page progress, new windows. */
public class ShellTest extends AppHost {

    /**
     * Returns a view over the last n recorded loads. It throws IndexOutOfBoundsException when
     * fewer than n loads exist, because the start index would be negative.
     */
    private static List<String> tail(RecordingWebView web, int n) {
        return web.loaded.subList(web.loaded.size() - n, web.loaded.size());
    }

    @Test
    public void dockButtonsLoadTheirPagesAndShowThemselvesSelected() {
        MainActivity activity = launchConsented();
        RecordingWebView web = web(activity);

        // A click records two loads, first the tracking script and then the page, so the last two
        // entries are compared in that order.
        activity.findViewById(R.id.btn_cart).performClick();
        assertEquals(Arrays.asList("javascript:dockbarGA('M_D_CART');", Constants.URL.GO_CART), tail(web, 2));
        assertTrue(activity.findViewById(R.id.btn_cart).isSelected());
        // Selection is exclusive: once the cart is selected, home is no longer selected.
        assertFalse(activity.findViewById(R.id.btn_home).isSelected());

        activity.findViewById(R.id.btn_mypage).performClick();
        assertEquals(Arrays.asList("javascript:dockbarGA('M_D_MYPAGE');", Constants.URL.GO_MY_PAGE), tail(web, 2));
        assertTrue(activity.findViewById(R.id.btn_mypage).isSelected());

        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(Arrays.asList("javascript:dockbarGA('M_D_HOME');", Constants.URL.URL_MAIN), tail(web, 2));
        assertTrue(activity.findViewById(R.id.btn_home).isSelected());

        // With history available, the back button loads the history.back() script rather than a
        // URL.
        web.setCanGoBack(true);
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(Arrays.asList("javascript:dockbarGA('M_D_BACK');", "javascript:history.back();"), tail(web, 2));
    }

    @Test
    public void moreExpandsTheSheetAndAnExtendedItemLoadsShowsItselfOnAndCollapses() {
        MainActivity activity = launchConsented();
        View sheet = activity.findViewById(R.id.bottomsMenu);

        activity.findViewById(R.id.btn_more).performClick();
        // The sheet state is read only after idle(100), which gives the expand time to land.
        idle(100);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        assertTrue(activity.findViewById(R.id.btn_more).isSelected());
        ViewGroup menu = activity.findViewById(R.id.extend_layout);
        // There are five children, and child i pairs with urls[i] and on[i] below.
        assertEquals(5, menu.getChildCount());

        String[] urls = {Constants.URL.GO_BRAND, Constants.URL.URL_RECENT_PRODUCTS, Constants.URL.URL_RECEIVE_INFO,
                Constants.URL.URL_AIRPORT_INFO, Constants.URL.URL_ORDER_LIST};
        int[] on = {R.drawable.dock_2dep_type1_cn_05_on, R.drawable.dock_2dep_type1_cn_02_on, R.drawable.dock_2dep_type1_cn_03_on,
                R.drawable.dock_2dep_type1_cn_04_on, R.drawable.dock_2dep_type1_cn_01_on};
        for (int i = 0; i < 5; i++) {
            // Each pick collapses the sheet, so every pass reopens it first and looks the child up
            // again.
            activity.findViewById(R.id.btn_more).performClick();
            idle(100);
            ((ViewGroup) activity.findViewById(R.id.extend_layout)).getChildAt(i).performClick();
            assertEquals(urls[i], web(activity).getLastLoadedUrl());
            View item = ((ViewGroup) activity.findViewById(R.id.extend_layout)).getChildAt(i);
            // The background is checked by the resource id it was created from, which is read
            // through the shadow drawable.
            assertEquals(on[i], shadowOf(item.getBackground()).getCreatedFromResId());
            // The sheet reports collapsed only after a further idle(600).
            idle(600);
            assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(sheet).getState());
        }
        // The brand item, child 0, also sent its tracking call; contains is used because later
        // loads have pushed that call out of any tail.
        assertTrue(web(activity).loaded.contains("javascript:dockbarGA('M_D_BRAND');"));
    }

    @Test
    public void backKeyGoesBackInHistoryElseAsksBeforeExit() {
        MainActivity activity = launchConsented();
        // With history, the back key loads the history.back() script and opens no dialog.
        web(activity).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals("javascript:history.back();", web(activity).getLastLoadedUrl());

        web(activity).setCanGoBack(false);
        activity.onBackPressed();
        // Without history, an exit popup appears. Its left button dismisses the popup and leaves
        // the activity running.
        assertTrue(dialog() instanceof CustomExitPopup);
        dialog().findViewById(R.id.textview_bottom_left).performClick();
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());

        // A second press opens a fresh popup, so dialog() is read again; its right button finishes
        // the activity.
        activity.onBackPressed();
        dialog().findViewById(R.id.textview_bottom_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarShowsWhenAPageStartsFollowsItAndHidesWhenDone() {
        MainActivity activity = launchConsented();
        WebView webView = webView(activity);
        ProgressBar progress = activity.findViewById(R.id.progress);

        // The callbacks are invoked directly with no real page load: a page start shows the bar,
        // 40 sets the progress and keeps the bar visible, and 100 hides it.
        web(activity).getWebViewClient().onPageStarted(webView, Constants.URL.GO_CART, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        web(activity).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        web(activity).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void newWindowOpensPopupActivityWhichCloseWindowCloses() {
        MainActivity activity = launchConsented();
        WebView webView = webView(activity);
        // The transport travels as the message's obj; onCreateWindow must place the new WebView in
        // it and return true.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message msg = Message.obtain(new android.os.Handler(), 0, transport);

        WebChromeClient chrome = web(activity).getWebChromeClient();
        assertTrue(chrome.onCreateWindow(webView, false, true, msg));
        WebView window = transport.getWebView();
        String page = "https://www.dutyfree.example/shop/event/detail";
        RecordingWebView windowShadow = Shadow.extract(window);
        // The new window's first URL is intercepted, and the method returns true, instead of
        // loading in that window; it is handed on as an Intent that starts PopupActivity.
        assertTrue(windowShadow.getWebViewClient().shouldOverrideUrlLoading(window, page));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PopupActivity> popup = Robolectric.buildActivity(PopupActivity.class, started).setup();
        // The popup's WebView is the first child of its content view, and it must already have
        // loaded the intercepted page.
        WebView popupWeb = (WebView) ((ViewGroup) popup.get().findViewById(android.R.id.content)).getChildAt(0);
        RecordingWebView popupShadow = Shadow.extract(popupWeb);
        assertEquals(page, popupShadow.getLastLoadedUrl());

        WebViewClient client = popupShadow.getWebViewClient();
        // A closeWindow link on the app's scheme makes the popup finish itself.
        client.shouldOverrideUrlLoading(popupWeb, "ssgdfs://closeWindow");
        assertTrue(popup.get().isFinishing());
    }
}
