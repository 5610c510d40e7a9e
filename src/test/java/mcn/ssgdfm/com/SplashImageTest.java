/*
 * Serves a PNG from a loopback HTTP server and stores a splash URL in preferences, with a change
 * time of 200 that is newer than the download time of 100. It then launches MainActivity and polls
 * until the download time becomes 200. After that it checks that the image file was saved under
 * the app's "image" directory. A second launch must show that image as the splash, then hide the
 * splash after 3500 and show the bottom menu.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import mcn.ssgdfm.com.utils.PreferencesControl;

/** A newer server splash image is downloaded and kept; an equal time shows the kept one. */
public class SplashImageTest extends AppHost {

    @Test
    public void newerServerImageIsSavedThenShownOnTheNextStart() throws Exception {
        // Any packaged PNG serves as the response bytes; the path is relative, so the test must
        // run from the module directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/btn_pop_middle.png"));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/splash.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        http.start();
        try {
            PreferencesControl.saveStringValue(app(), Constants.Key.PUSH_RECEIVE, "Y");
            PreferencesControl.saveStringValue(app(), Constants.Key.SPLASH_SERVER_IMAGE_URL,
                    "http://127.0.0.1:" + http.getAddress().getPort() + "/splash.png");
            // The change time, 200, is greater than the download time, 100, which is what the
            // download depends on. Once the file is kept, the download time becomes 200, and
            // waitFor polls for that for up to 10000.
            PreferencesControl.saveStringValue(app(), Constants.Key.SPLASH_CHANGE_TIME, "200");
            PreferencesControl.saveStringValue(app(), Constants.Key.SPLASH_DOWNLOAD_TIME, "100");

            org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
            waitFor("the splash download", () ->
                    "200".equals(PreferencesControl.getStringValue(app(), Constants.Key.SPLASH_DOWNLOAD_TIME)), 10000);
        } finally {
            // The server is stopped even if waitFor gives up.
            http.stop(0);
        }
        String path = PreferencesControl.getStringValue(app(), Constants.Key.SPLASH_IMAGE_PATH);
        assertTrue(path, new File(path).length() > 0);
        // The mode argument 0 is Context.MODE_PRIVATE; the kept path must lie inside that
        // directory.
        assertTrue(path.startsWith(app().getDir("image", 0).getAbsolutePath()));

        MainActivity next = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView splash = next.findViewById(R.id.splash_iv);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        // After idle(3500) the splash is gone and the dock menu is visible.
        idle(3500);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.bottomsMenu).getVisibility());
    }
}
