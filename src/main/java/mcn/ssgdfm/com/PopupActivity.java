package mcn.ssgdfm.com;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import mcn.ssgdfm.com.web.DefaultWebViewClient;

/**
 * Screen for a new web window (window.open or target=_blank). Its WebView is run by
 * DefaultWebViewClient, so the page's ssgdfs://closeWindow closes it.
 */
public class PopupActivity extends Activity implements DefaultWebViewClient.DefaultWebViewClientListener {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new DefaultWebViewClient(this));
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void showProgress(boolean isFinished) {
    }

    @Override
    public void selectMenu(int index) {
    }
}
