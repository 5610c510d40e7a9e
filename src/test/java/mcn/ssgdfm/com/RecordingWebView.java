/*
 * Extends the WebView shadow so tests can read back, in order, every URL passed to loadUrl, plus
 * the last postUrl target and body. loadUrl still reaches the base shadow, so getLastLoadedUrl
 * keeps working.
 */
package mcn.ssgdfm.com;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView shadow that also keeps every loadUrl and the last postUrl. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> loaded = new ArrayList<>();
    public String postedUrl;
    public String postedData;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = url;
        // The posted bytes are decoded with the default charset.
        postedData = new String(data);
    }
}
