/*
 * Runs the app's start much as a launcher would and reports what it shows, rather than asserting
 * behavior. Optional system properties are copied into the push SDK's Prefs. The launcher activity
 * is resolved from the manifest, built with that Intent and idled for 3500. The test then prints
 * the loaded URL, the user agent and the tree of visible views, plus any open dialog. It ends by
 * drawing the window, and the dialog on top of it, into a PNG at shot.path, defaulting to
 * screen.png. NATIVE graphics mode makes Robolectric render real pixels for that drawing.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as the Android host (README): opens the manifest's launcher
 * activity, lets the splash time pass, prints what the screen shows and saves a screenshot.
 * Run it with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHost {

    @Test
    public void start() throws Exception {
        // -Dpush.api, -Dpush.mqtt and -Dpush.user point the push SDK at a push server, a broker and a user
        com.drataro.sdk.common.util.Prefs prefs = new com.drataro.sdk.common.util.Prefs(app());
        // Each pair maps a system property name to a Prefs key; only properties that are set get
        // written, so other stored values stay as they were.
        String[][] settings = {{"push.api", com.drataro.sdk.IPMSConsts.PREF_API_SERVER_URL},
                {"push.mqtt", com.drataro.sdk.IPMSConsts.PREF_MQTT_SERVER_URL}, {"push.user", com.drataro.sdk.IPMSConsts.PREF_APP_USER_ID}};
        for (String[] setting : settings) {
            if (System.getProperty(setting[0]) != null) {
                prefs.putString(setting[1], System.getProperty(setting[0]));
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // The Intent is made explicit for the resolved activity, and its class is loaded by the
        // same name for buildActivity.
        main.setClassName(app(), launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        idle(3500);

        System.out.println("== " + launcher.activityInfo.name);
        if (activity instanceof MainActivity) {
            System.out.println("loaded URL: " + web((MainActivity) activity).getLastLoadedUrl());
            System.out.println("user agent: " + webView((MainActivity) activity).getSettings().getUserAgentString());
        }
        System.out.println("visible views:");
        View decor = activity.getWindow().getDecorView();
        print(decor, "  ");
        Dialog open = dialog();
        if (open != null && open.isShowing()) {
            System.out.println("open dialog " + open.getClass().getSimpleName() + ":");
            print(open.getWindow().getDecorView(), "  ");
        }

        // The bitmap takes the decor's laid-out size; createBitmap throws IllegalArgumentException
        // if either size is 0.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        if (open != null && open.isShowing()) {
            // The dialog window is drawn onto the same canvas, on top of the activity, starting at
            // its own origin.
            open.getWindow().getDecorView().draw(canvas);
        }
        // A relative path resolves against the working directory.
        File out = new File(System.getProperty("shot.path", "screen.png"));
        try (FileOutputStream png = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getId() > 0 leaves out NO_ID (-1) and 0. Only views that have an id name or text are
        // printed, with " [selected]" appended when they are selected.
        String id = view.getId() > 0 && view.getResources() != null ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String selected = view.isSelected() ? " [selected]" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + selected);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented two more spaces only under a view with an id. A view that
                // has only text, or nothing, passes its indent on unchanged.
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }

    private static String safeName(View view) {
        try {
            // This throws for ids that have no resource entry, such as generated ones, and the
            // name then falls back to "" so the view is treated as unnamed.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
