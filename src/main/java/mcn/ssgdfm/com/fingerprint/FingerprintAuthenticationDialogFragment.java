/*
 * Fingerprint prompt dialog that passes each outcome to its host through SecretAuthorize.
 * FingerprintUiHelper drives the icon and text and reports success or error. The fragment turns
 * success into dismiss plus success, and an error into stop listening. Listening starts in
 * onResume and stops in onPause, so it runs only while the dialog is in the foreground. The cancel
 * button and the back key take the same path: dismiss, stop listening, then cancel on the host.
 */
package mcn.ssgdfm.com.fingerprint;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;

public class FingerprintAuthenticationDialogFragment extends DialogFragment implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback {
    private Button mCancelButton;
    private View mFingerprintContent;
    private FingerprintManagerCompat.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Host callbacks, set through setCallback. Each button, key and authentication path calls this
     * without a null check, so it must be set before the dialog shows.
     */
    private SecretAuthorize secretAuthorize;
    private Animation vibrateAnim;

    /**
     * 지문인증 취소 버튼 클릭 인터페이스
     */
    public interface SecretAuthorize  {
        /** 지문인증 취소 버튼 클릭 처리 */
        void cancel();

        /** 지문인증 실패 처리 */
        void fail();

        /** 지문인증 성공 */
        void success();
    }

    /** 초기화 */
    private void goToBack() {
    	// Stopping marks the cancel as self-made in the helper, so the cancellation error it
    	// raises shows no message.
    	mFingerprintContent.setVisibility(View.VISIBLE);
        mFingerprintUiHelper.stopListening();
    }

    public void onAuthenticated() {
    	// The dialog is dismissed before the host is told, so it is gone when the host finishes.
    	dismiss();
    	secretAuthorize.success();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so that a recreated host finds this same instance by its tag and only needs to
        // reattach the callback.
        setRetainInstance(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }
        vibrateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.vibrate_anim);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        CommonUtils.log("[FingerprintAuthenticationDialogFragment] onCreateView...");
        // A window feature must be requested before the dialog's content is set, and
        // DialogFragment sets it only after this view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.fingerprint_dialog_container, viewGroup, false);
    	

      mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            		// Same sequence as the back key handling in onStart.
            		dismiss();
            		goToBack();
            		secretAuthorize.cancel();
            }
        });
        mFingerprintContent = view.findViewById(R.id.fingerprint_container);
        // The helper writes the description into the text view as soon as it is built, so it is
        // built only after the view is inflated.
        mFingerprintUiHelper = new FingerprintUiHelper(getActivity().getApplicationContext(), view.findViewById(R.id.fingerprint_icon), view.findViewById(R.id.fingerprint_description), this);
        mFingerprintContent.setVisibility(View.VISIBLE);
        return view;
    }

    public void onError() {
    	CommonUtils.log("인증 오류...");
    	// Only stops listening. The dialog stays open with its error shown, and nothing here
    	// restarts listening until the next onResume.
    	goToBack();
    }

    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    public void onDestroyView() {
        // The retained dialog outlives a recreated screen: its old dialog's late dismiss must not remove it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onResume() {
        super.onResume();
        // Every resume opens a fresh request; onPause stops it, so leaving and returning gives a
        // new listen.
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    public void onStart() {
        super.onStart();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so the dialog's own back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	CommonUtils.log("[FingerprintAuthenticationDialogFragment] KEYCODE_BACK...");
                	dismiss();
                	goToBack();
                	secretAuthorize.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 지문인증 취소 버튼 클릭 콜백 설정
     * @param listener the SecretAuthorize who listening the button click event.
     */
    public void setCallback(SecretAuthorize listener) {
    	secretAuthorize = listener;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Always false, so editor actions are never consumed here.
        return false;
    }
}
