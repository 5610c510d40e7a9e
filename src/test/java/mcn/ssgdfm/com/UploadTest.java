package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A page's file input gets a camera-or-gallery chooser; the pick, or null, goes back. */
public class UploadTest extends AppHost {
    /**
     * One element per callback call; an element is null when nothing was picked.
     */
    private final List<Uri[]> picked = new ArrayList<>();

    private Intent choose(MainActivity activity) {
        // The file chooser params are null; true means the activity takes over the callback.
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(webView(activity), picked::add, null));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void chooserOffersCameraAndGalleryAndThePickedUriReachesThePage() {
        // The camera permission is granted before launch so the chooser starts at once. In the
        // denied test no permission is granted, and a permission request happens instead.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launchConsented();
        Intent chooser = choose(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked URI travels as the result Intent's data and arrives as a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(1, picked.size());
        assertArrayEquals(new Uri[]{photo}, picked.get(0));
    }

    @Test
    public void cancelGivesNull() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launchConsented();
        shadowOf(activity).receiveResult(choose(activity), Activity.RESULT_CANCELED, null);
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
    }

    @Test
    public void deniedCameraGivesNullAndAToast() {
        MainActivity activity = launchConsented();
        assertTrue(web(activity).getWebChromeClient().onShowFileChooser(webView(activity), picked::add, null));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed in directly with request code 100 and the camera permission.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        assertEquals(app().getString(R.string.permission_camera_error), ShadowToast.getTextOfLatestToast());
    }
}
