/*
 * Tests voice and barcode search end to end. The page bridge's searchLayerPopup starts the search;
 * voice first asks for the mic. MainActivity then starts VoiceRecognitionActivity or
 * BarCodeSearchActivity. Those screens return the recognized text or scanned code in a result
 * extra named result. MainActivity passes it to the page as a getSrchKeyword JavaScript call
 * tagged with the search type. Other tests cover the voice screen's error, retry and pause
 * handling, the scanner's flash, close and back controls, and denied permissions, which show a
 * toast.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import mcn.ssgdfm.com.search.BarCodeSearchActivity;
import mcn.ssgdfm.com.search.CustomScannerActivity;
import mcn.ssgdfm.com.search.VoiceRecognitionActivity;

/** Voice and barcode search. */
public class SearchTest extends AppHost {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private static ActivityController<VoiceRecognitionActivity> voice(Intent start) {
        return Robolectric.buildActivity(VoiceRecognitionActivity.class, start).setup();
    }

    /**
     * Returns the first child of layout_ripple; tests use its visibility to tell listening apart
     * from idle.
     */
    private static View ring(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.layout_ripple)).getChildAt(0);
    }

    @Test
    public void voiceSearchAsksForTheMicListensAndTheResultReachesThePage() {
        MainActivity activity = launchConsented();
        bridge(activity).searchLayerPopup("voice", "searchTerm");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 300, and the grant makes MainActivity start the voice
        // screen.
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{GRANTED});
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceRecognitionActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<VoiceRecognitionActivity> screen = voice(start);
        ShadowSpeechRecognizer speech = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertNotNull(speech.getLastRecognizerIntent());
        // While listening, the ring shows and the speak button is hidden.
        assertEquals(View.VISIBLE, ring(screen.get()).getVisibility());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.btn_speak).getVisibility());

        Bundle results = new Bundle();
        // Two candidates are given, and only the first, handbag, becomes the result.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("handbag", "hand bag")));
        speech.triggerOnResults(results);
        // One second of scheduled time must pass before the screen finishes with its result.
        idle(1000);
        assertTrue(screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        assertEquals("handbag", result.getStringExtra("result"));

        // Hands the voice result back to MainActivity as the return of the activity it started.
        shadowOf(activity).receiveResult(start, Activity.RESULT_OK, result);
        // The page call double-quotes the term and single-quotes the type, e.g. handbag with
        // voice.
        assertEquals("javascript:getSrchKeyword(\"handbag\" ,'voice')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void voiceErrorShowsItsMessageAndTheSpeakButtonAndCloseEnds() {
        ActivityController<VoiceRecognitionActivity> screen = voice(new Intent(app(), VoiceRecognitionActivity.class));
        // ERROR_NO_MATCH must show the error_no_match text, swap the ring for the speak button and
        // hide the animation container.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(app().getString(R.string.error_no_match), ((TextView) screen.get().findViewById(R.id.lbl_result)).getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.btn_speak).getVisibility());
        assertEquals(View.INVISIBLE, ring(screen.get()).getVisibility());
        assertEquals(View.GONE, screen.get().findViewById(R.id.animation_container).getVisibility());

        // Pressing speak starts listening again and brings the ring back.
        screen.get().findViewById(R.id.btn_speak).performClick();
        assertEquals(View.VISIBLE, ring(screen.get()).getVisibility());
        screen.get().findViewById(R.id.btn_close).performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void voiceResultsWithoutACandidateShowTheErrorMessage() {
        ActivityController<VoiceRecognitionActivity> screen = voice(new Intent(app(), VoiceRecognitionActivity.class));
        // A results bundle without a recognition list counts as not understood: error_understand
        // shows and the screen stays open.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(new Bundle());
        assertEquals(app().getString(R.string.error_understand), ((TextView) screen.get().findViewById(R.id.lbl_result)).getText().toString());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void leavingTheVoiceScreenEndsListeningAndReturningListensAgain() {
        ActivityController<VoiceRecognitionActivity> screen = voice(new Intent(app(), VoiceRecognitionActivity.class));
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Pausing and stopping must destroy the recognizer. Coming back must create a new one that
        // listens again and can still deliver a result.
        screen.pause().stop();
        assertTrue(shadowOf(first).isDestroyed());
        screen.restart().start().resume();
        SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotSame(first, again);
        assertNotNull(shadowOf(again).getLastRecognizerIntent());
        assertEquals(View.VISIBLE, ring(screen.get()).getVisibility());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("perfume")));
        shadowOf(again).triggerOnResults(results);
        idle(1000);
        assertEquals("perfume", shadowOf(screen.get()).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void deniedMicShowsAToast() {
        MainActivity activity = launchConsented();
        bridge(activity).searchLayerPopup("voice", "searchTerm");
        // After the mic is denied, a toast appears, and the only started activity is the
        // permission request itself, so the voice screen never opens.
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{DENIED});
        assertEquals(app().getString(R.string.permission_error_mic), ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void barcodeSearchScansInTheCustomScannerAndTheCodeReachesThePage() {
        // Camera is granted first, so the barcode request starts BarCodeSearchActivity directly.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = launchConsented();
        bridge(activity).searchLayerPopup("barcode", "searchTerm");
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(BarCodeSearchActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<BarCodeSearchActivity> barcode = Robolectric.buildActivity(BarCodeSearchActivity.class, start).setup();
        // BarCodeSearchActivity opens CustomScannerActivity as soon as it is set up.
        Intent scan = shadowOf(barcode.get()).getNextStartedActivity();
        assertEquals(CustomScannerActivity.class.getName(), scan.getComponent().getClassName());

        Intent scanned = new Intent().putExtra(Intents.Scan.RESULT, "8801234567890");
        // The code under Intents.Scan.RESULT, returned with the scanning library's REQUEST_CODE,
        // is copied into the result extra and the screen finishes.
        barcode.get().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scanned);
        assertTrue(barcode.get().isFinishing());
        Intent result = shadowOf(barcode.get()).getResultIntent();
        assertEquals("8801234567890", result.getStringExtra("result"));

        shadowOf(activity).receiveResult(start, Activity.RESULT_OK, result);
        assertEquals("javascript:getSrchKeyword(\"8801234567890\" ,'barcode')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void scannerFlashTogglesAndCloseAndBackEnd() {
        // The flash button is expected to be visible when the device reports a camera flash
        // feature.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ActivityController<CustomScannerActivity> scanner = Robolectric.buildActivity(CustomScannerActivity.class).setup();
        View flash = scanner.get().findViewById(R.id.flash_btn);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // The first click sets the btn_flash_off background; after onTorchOn has been called, the
        // next click sets btn_flash_on.
        flash.performClick();
        assertEquals(R.drawable.btn_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
        scanner.get().onTorchOn();
        flash.performClick();
        assertEquals(R.drawable.btn_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());

        // The close button and back each finish the scanner, each checked on its own instance.
        scanner.get().findViewById(R.id.btn_close).performClick();
        assertTrue(scanner.get().isFinishing());
        ActivityController<CustomScannerActivity> other = Robolectric.buildActivity(CustomScannerActivity.class).setup();
        other.get().onBackPressed();
        assertTrue(other.get().isFinishing());
    }

    @Test
    public void deniedCameraShowsAToastAndCloses() {
        ActivityController<BarCodeSearchActivity> barcode = Robolectric.buildActivity(BarCodeSearchActivity.class).setup();
        // Without camera permission, setup asks for it and starts nothing else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(barcode.get()).getNextStartedActivity().getAction());
        assertNull(shadowOf(barcode.get()).getNextStartedActivity());
        // A denial under request code 10 shows permission_error_camera and closes the screen.
        barcode.get().onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{DENIED});
        assertEquals(app().getString(R.string.permission_error_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(barcode.get().isFinishing());
    }
}
