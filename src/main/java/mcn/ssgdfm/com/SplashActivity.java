package mcn.ssgdfm.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry used when a push message is opened while the app is not running: hands its extras
 * (linkUrl) on to MainActivity and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, MainActivity.class).putExtras(getIntent()));
        finish();
    }
}
