/*
 * Pins down the utility rules the features rely on: encrypted preferences, version comparison,
 * number and date formats, bitmap saving, phone and URL checks, JSON defaults, string splitting,
 * permission groups and the login redirect. Each test calls the static utilities directly with the
 * application context from AppHost, with no activity running.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.PermissionUtils;
import mcn.ssgdfm.com.utils.PreferencesControl;
import mcn.ssgdfm.com.utils.SharedPreferencesControl;
import mcn.ssgdfm.com.web.DefaultWebViewClient;

/** The rules the features rest on. */
public class RulesTest extends AppHost {

    @Test
    public void preferencesAreStoredEncryptedAndReadBackOnlyOnTheSameDevice() {
        PreferencesControl.saveStringValue(app(), Constants.Key.USER_ID, "shopper01");
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_SSL_CONFIRM, true);
        // Reads the raw SharedPreferences entry under the same key, to show that the plain value
        // is not what is stored.
        String stored = app().getSharedPreferences(SharedPreferencesControl.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getString(Constants.Key.USER_ID, null);
        assertNotNull(stored);
        assertFalse(stored.contains("shopper01"));
        assertEquals("shopper01", PreferencesControl.getStringValue(app(), Constants.Key.USER_ID));
        assertTrue(PreferencesControl.getBooleanValue(app(), Constants.Key.IS_SSL_CONFIRM, false));

        // For missing keys, the one-argument string getter yields an empty string, and the other
        // getters return the default they are given.
        assertEquals("", PreferencesControl.getStringValue(app(), Constants.Key.USER_TOKEN));
        assertEquals("N", PreferencesControl.getStringValue(app(), Constants.Key.AUTO_LOGIN, "N"));
        assertTrue(PreferencesControl.getBooleanValue(app(), Constants.Key.IS_SHOW_LAYER, true));

        // After ANDROID_ID changes, the earlier value must no longer read back; a different result
        // and a thrown RuntimeException both count.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "z9y8x7w6");
        String other;
        try {
            other = PreferencesControl.getStringValue(app(), Constants.Key.USER_ID);
        } catch (RuntimeException e) {
            other = null;
        }
        assertNotEquals("shopper01", other);
    }

    @Test
    public void appUpdateComparesMajorAndMinorOnly() {
        // Only major and minor decide. For example, 1.2.3 to 1.2.9 is no update, 1.2.3 to 1.3.0 is
        // one, and a lower server version never is.
        assertFalse(CommonUtils.getAppUpdate("1.2.3", "1.2.3"));
        assertTrue(CommonUtils.getAppUpdate("1.2.3", "2.0.0"));
        assertTrue(CommonUtils.getAppUpdate("1.2.3", "1.3.0"));
        assertFalse(CommonUtils.getAppUpdate("1.2.3", "1.2.9"));
        assertFalse(CommonUtils.getAppUpdate("2.0.0", "1.9.0"));
        assertFalse(CommonUtils.getAppUpdate("1.3.0", "1.2.0"));
        // Checks compulsionUpdateCheck against the app's own version: 1.1.0 demands an update
        // while 1.0.5 does not.
        assertTrue(CommonUtils.compulsionUpdateCheck(app(), "1.1.0"));
        assertFalse(CommonUtils.compulsionUpdateCheck(app(), "1.0.5"));
    }

    @Test
    public void numberAndDateFormats() {
        // Groups digits by thousands. Already grouped input passes through, empty and null give an
        // empty string, and a non-numeric string gives 0.
        assertEquals("1,234,567", CommonUtils.getDecimalFormat("1234567"));
        assertEquals("1,234", CommonUtils.getDecimalFormat("1,234"));
        assertEquals("", CommonUtils.getDecimalFormat(""));
        assertEquals("", CommonUtils.getDecimalFormat((String) null));
        assertEquals("0", CommonUtils.getDecimalFormat("12a"));
        assertEquals("1,000", CommonUtils.shared().getDecimalFormat(1000L));
        // Breaking empty text yields an empty string.
        assertEquals("", CommonUtils.shared().breakText(new Paint(), "", 100));

        // A date-time string keeps only the date, with dots replacing the dashes. getDateWithDay
        // gives the same form for this input.
        assertEquals("2014.06.04", CommonUtils.getDate("2014-06-04 10:00:00"));
        assertEquals("", CommonUtils.getDate(""));
        assertEquals("", CommonUtils.getDate(null));
        assertEquals("2014.06.04", CommonUtils.getDateWithDay("2014-06-04 10:00:00"));
    }

    @Test
    public void bitmapIsSavedToStorageAndAFailedSaveAnswersNull() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Returns the written file's path; a nonempty file shows the PNG was written.
        String saved = CommonUtils.saveBitmapToSdCard(bitmap, "shots", "1.png", Bitmap.CompressFormat.PNG);
        assertTrue(new File(saved).length() > 0);
        // a file where the folder should be: the image cannot be written
        assertTrue(new File(Environment.getExternalStorageDirectory(), "taken").createNewFile());
        // A failed save answers null instead of throwing.
        assertNull(CommonUtils.saveBitmapToSdCard(bitmap, "taken", "1.png", Bitmap.CompressFormat.PNG));
    }

    @Test
    public void phoneAndUrlChecks() {
        // Accepted numbers start with 010 or 011 and use dash or space separators. A 012 prefix
        // and a two-digit middle group are rejected.
        assertTrue(CommonUtils.isValidCellPhoneNumber("010-1234-5678"));
        assertTrue(CommonUtils.isValidCellPhoneNumber("011 123 4567"));
        assertFalse(CommonUtils.isValidCellPhoneNumber("012-1234-5678"));
        assertFalse(CommonUtils.isValidCellPhoneNumber("010-12-5678"));

        // A scheme is required, and it may appear after other text; a bare host without a scheme
        // fails.
        assertTrue(CommonUtils.checkUrlFormat("see https://www.dutyfree.example/shop"));
        assertTrue(CommonUtils.checkUrlFormat("ftp://files.example/a"));
        assertFalse(CommonUtils.checkUrlFormat("www.dutyfree.example"));
    }

    @Test
    public void jsonGettersFallBackToTheirDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"s\":\"v\",\"n\":null,\"i\":7,\"0\":9,\"f\":1.5,\"b\":true,\"bad\":\"x\"}");
        assertEquals("v", CommonUtils.getJsonValue(json, "s", "d"));
        // A JSON null reads as an empty string, not as the default.
        assertEquals("", CommonUtils.getJsonValue(json, "n", "d"));
        assertEquals("d", CommonUtils.getJsonValue(json, "missing", "d"));
        assertNull(CommonUtils.getJsonValue(json, "missing", (String) null));
        assertEquals(7, CommonUtils.getJsonValue(json, "i", 1));
        assertEquals(9, CommonUtils.getJsonValue(json, "", 1));
        // A value of the wrong type falls back to the given default for the int, float and boolean
        // getters.
        assertEquals(1, CommonUtils.getJsonValue(json, "bad", 1));
        assertEquals(1.5f, CommonUtils.getJsonValue(json, "f", 0f), 0f);
        assertEquals(2f, CommonUtils.getJsonValue(json, "bad", 2f), 0f);
        assertTrue(CommonUtils.getJsonValue(json, "b", false));
        assertFalse(CommonUtils.getJsonValue(json, "bad", false));
    }

    @Test
    public void splitToArrayEscapesItsSeparators() {
        // Each separator is matched literally, including the regex characters . and $ and an
        // already escaped \\|. Trailing empty parts are dropped, so a,b,, gives two elements, and
        // " a$b " keeps its spaces.
        assertArrayEquals(new String[]{"1", "2", "3"}, CommonUtils.splitToArray(" 1.2.3 ", "."));
        assertArrayEquals(new String[]{"a", "b"}, CommonUtils.splitToArray("a,b,,", ","));
        assertArrayEquals(new String[]{" a", "b "}, CommonUtils.splitToArray(" a$b ", "$"));
        assertArrayEquals(new String[]{"a", "b"}, CommonUtils.splitToArray("a/b", "/"));
        assertArrayEquals(new String[]{"a", "b"}, CommonUtils.splitToArray("a|b", "\\|"));
    }

    @Test
    public void permissionChecksFollowEachGroup() {
        // Before any grant, camera and record-audio both fail. After camera, coarse location and
        // storage are granted, camera and storage pass while record-audio and GPS stay false, so
        // the GPS check needs more than coarse location.
        assertFalse(PermissionUtils.checkCameraPermission(app()));
        assertFalse(PermissionUtils.checkRecordAudioPermission(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.checkCameraPermission(app()));
        assertFalse(PermissionUtils.checkRecordAudioPermission(app()));
        assertFalse(PermissionUtils.checkGPSStatePermission(app()));
        assertTrue(PermissionUtils.checkStoragePermission(app()));
    }

    @Test
    public void redirectUrlIsTakenFromTheLinkElseTheMainPage() {
        // The redirectUrl query value is URL-decoded and returned whole, and parameters after it
        // are ignored. A missing or empty value gives URL_MAIN.
        assertEquals("https://www.dutyfree.example/shop/cart?a=1",
                DefaultWebViewClient.redirectUrlFromUrl("https://x.example/login?redirectUrl=https%3A%2F%2Fwww.dutyfree.example%2Fshop%2Fcart%3Fa%3D1"));
        assertEquals("/shop/order",
                DefaultWebViewClient.redirectUrlFromUrl("https://x.example/login?redirectUrl=%2Fshop%2Forder&nonUserType=Y"));
        assertEquals(Constants.URL.URL_MAIN, DefaultWebViewClient.redirectUrlFromUrl("https://x.example/login"));
        assertEquals(Constants.URL.URL_MAIN, DefaultWebViewClient.redirectUrlFromUrl("https://x.example/login?redirectUrl="));
    }
}
