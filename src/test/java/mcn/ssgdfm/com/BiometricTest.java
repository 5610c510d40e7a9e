/*
 * Drives the page's biometric bridge calls against a launched MainActivity and checks the dialogs
 * shown, the preferences written and what the WebView loads or posts. The fingerprint helper
 * decides whether the simulated device reports hardware and enrolled fingerprints.
 * fingerprintLogin seeds saved credentials so that confirmBioAuth starts FingerprintActivity. Each
 * test launches that screen from its intent and feeds its result back to MainActivity by hand.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import mcn.ssgdfm.com.fingerprint.FingerprintActivity;
import mcn.ssgdfm.com.fingerprint.FingerprintAuthenticationDialogFragment;
import mcn.ssgdfm.com.utils.PreferencesControl;

/** Biometric settings and fingerprint login. */
public class BiometricTest extends AppHost {

    /**
     * Turns on the fingerprint system feature and detected hardware, with one enrolled fingerprint
     * or none.
     */
    private static ShadowFingerprintManager fingerprint(boolean enrolled) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager manager = Shadow.extract(app().getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(enrolled ? 1 : 0);
        return manager;
    }

    private static boolean flag(String key) {
        return PreferencesControl.getBooleanValue(app(), key, false);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * idle(0) runs the work the click posted to the main looper before the test reads its effects.
     */
    private static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle(0);
    }

    @Test
    public void confirmBioAuthOffersFingerprintLoginAndAcceptAsksThePageToConfirm() {
        fingerprint(true);
        MainActivity activity = launchConsented();
        // With a fingerprint enrolled at launch, the user agent carries the ";AuthType=FI;"
        // marker.
        assertTrue(webView(activity).getSettings().getUserAgentString().contains(";AuthType=FI;"));
        bridge(activity).confirmBioAuth("FI", "Y", "https://www.dutyfree.example/shop/cart");
        assertEquals("Y", PreferencesControl.getStringValue(app(), Constants.Key.REMEMBER_ME));
        assertEquals(app().getString(R.string.app_connect_fingerprint_desc), message((AlertDialog) dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(flag(Constants.Key.IS_FIRST_ADD_FI_AUTH));
        // Accepting sets IS_FIRST_ADD_FI_AUTH and asks the page to confirm by loading a
        // javascript: URL.
        assertEquals("javascript:confirmBioAuth();", web(activity).getLastLoadedUrl());
    }

    @Test
    public void confirmBioAuthWithoutFingerprintLeadsToSecuritySettings() {
        MainActivity activity = launchConsented();
        // The fingerprint helper is not called here, so the not-enrolled message is expected, and
        // its positive button leads to the security settings screen.
        bridge(activity).confirmBioAuth("FI", "N", "");
        assertEquals(app().getString(R.string.has_not_enrolled_fingerprints), message((AlertDialog) dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void confirmBioLoginTurnsOnWithAFingerprintAndCleanBioAuthClearsIt() {
        fingerprint(true);
        MainActivity activity = launchConsented();
        bridge(activity).confirmBioLogin("true");
        assertEquals(app().getString(R.string.fingerprint_on), message((AlertDialog) dialog()));
        // The negative button closes each notice; the setting is read after it closes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(flag(Constants.Key.SETTING_FINGER_CHECK));

        bridge(activity).confirmBioLogin("false");
        assertEquals(app().getString(R.string.fingerprint_off), message((AlertDialog) dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(flag(Constants.Key.SETTING_FINGER_CHECK));

        // Both flags are set by hand so the test can see cleanBioAuth clear them.
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FINGERPRINT_AUTH, true);
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FIRST_ADD_FI_AUTH, true);
        bridge(activity).cleanBioAuth();
        assertFalse(flag(Constants.Key.IS_FINGERPRINT_AUTH));
        assertFalse(flag(Constants.Key.IS_FIRST_ADD_FI_AUTH));
    }

    @Test
    public void confirmBioLoginWithNoneEnrolledTellsThePageAndOpensSecuritySettings() {
        fingerprint(false);
        MainActivity activity = launchConsented();
        bridge(activity).confirmBioLogin("true");
        assertEquals(app().getString(R.string.has_not_enrolled_fingerprints), message((AlertDialog) dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // The page is told to turn the setting off, and the security settings screen opens.
        assertEquals("javascript:setBioLoginFlag('false')", web(activity).getLastLoadedUrl());
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Saving a user, token, remember-me flag, redirect page and IS_FINGERPRINT_AUTH makes
     * confirmBioAuth start FingerprintActivity; the intent is returned because the test must
     * launch that screen itself.
     */
    private static Intent fingerprintLogin(MainActivity activity) {
        PreferencesControl.saveStringValue(app(), Constants.Key.USER_ID, "shopper01");
        PreferencesControl.saveStringValue(app(), Constants.Key.USER_TOKEN, "tok-1");
        PreferencesControl.saveStringValue(app(), Constants.Key.REMEMBER_ME, "Y");
        PreferencesControl.saveStringValue(app(), Constants.Key.REDIRECT_URL, Constants.URL.GO_CART);
        PreferencesControl.saveBooleanValue(app(), Constants.Key.IS_FINGERPRINT_AUTH, true);
        bridge(activity).confirmBioAuth("FI", "Y", Constants.URL.GO_CART);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    private static TextView description() {
        return dialog().findViewById(R.id.fingerprint_description);
    }

    @Test
    public void fingerprintSuccessPostsTheLoginToTheBioLoginPage() {
        ShadowFingerprintManager manager = fingerprint(true);
        MainActivity activity = launchConsented();
        Intent login = fingerprintLogin(activity);

        ActivityController<FingerprintActivity> screen = Robolectric.buildActivity(FingerprintActivity.class, login).setup();
        // The user ID is masked in the prompt: shopper01 appears as "shoppe***", the first six
        // characters and three asterisks, followed by the login label and the description.
        assertEquals("shoppe*** " + app().getString(R.string.btn_login) + "\n" + app().getString(R.string.fingerprint_description),
                description().getText().toString());
        manager.authenticationSucceeds();
        idle(0);
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        // The result is handed to MainActivity by hand, which then posts the saved credentials to
        // the bio login page.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
        assertEquals(Constants.URL.URL_BIO_LOGIN_RESULT, web(activity).postedUrl);
        // The redirect URL is form-encoded, so its ':' and '/' appear as %3A and %2F in the body.
        assertEquals("userId=shopper01&authToken=tok-1&rememberMe=Y&redirectUrl=" + java.net.URLEncoder.encode(Constants.URL.GO_CART),
                web(activity).postedData);
        assertEquals("FI", PreferencesControl.getStringValue(app(), Constants.Key.AUTH_TYPE));
    }

    @Test
    public void aRecreatedFingerprintScreenKeepsOneDialogThatAnswersTheNewScreen() {
        ShadowFingerprintManager manager = fingerprint(true);
        Intent login = fingerprintLogin(launchConsented());
        ActivityController<FingerprintActivity> screen = Robolectric.buildActivity(FingerprintActivity.class, login).setup();
        // After recreation there must be exactly one dialog fragment, and a success must finish
        // the new screen, not the destroyed one.
        screen.recreate();
        idle(0);
        assertEquals(1, screen.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FingerprintAuthenticationDialogFragment).count());
        manager.authenticationSucceeds();
        idle(0);
        assertTrue(screen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void fingerprintFailureShowsItsErrorAndCancelClearsTheAuthType() {
        ShadowFingerprintManager manager = fingerprint(true);
        MainActivity activity = launchConsented();
        Intent login = fingerprintLogin(activity);
        // AUTH_TYPE is set beforehand so the test can see the cancel clear it.
        PreferencesControl.saveStringValue(app(), Constants.Key.AUTH_TYPE, "FI");

        ActivityController<FingerprintActivity> screen = Robolectric.buildActivity(FingerprintActivity.class, login).setup();
        // A failed read shows the not-recognized text and keeps the screen open for another try.
        manager.authenticationFails();
        idle(0);
        assertEquals(app().getString(R.string.fingerprint_not_recognized), description().getText().toString());
        assertFalse(screen.get().isFinishing());

        // Cancel finishes the screen and leaves AUTH_TYPE reading back as an empty string.
        dialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(screen.get().isFinishing());
        assertEquals("", PreferencesControl.getStringValue(app(), Constants.Key.AUTH_TYPE));
    }
}
