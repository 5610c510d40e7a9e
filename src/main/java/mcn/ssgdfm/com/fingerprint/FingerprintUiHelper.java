/*
 * Runs one fingerprint authentication request and shows its progress in an icon and a text view.
 * startListening opens a request with a new cancellation signal, and the framework then calls back
 * into the onAuthentication methods. Failures and hints show in the warning colour for a while. A
 * shared Runnable then resets the text to the description with the masked user ID. Success and
 * errors go on to the Callback, errors only after a delay.
 */
package mcn.ssgdfm.com.fingerprint;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import mcn.ssgdfm.com.Constants;
import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.PreferencesControl;

public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {
    /**
     * How long a normal error or hint stays on screen, and also the delay before an error reaches
     * the callback.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    private CancellationSignal mCancellationSignal;
    private Callback mCallback;
    private Context mContext;
    /**
     * True only between stopListening and the next startListening; while it is set, authentication
     * errors are not shown.
     */
    private boolean mSelfCancelled;
    private ImageView mIcon;
    private TextView mErrorTextView;
    
    /**
     * 지문 인식 성공/실패 여부 인터페이스
     */
    public interface Callback {

        /** 지문 인식 성공 */
        void onAuthenticated();

        /** 지문 인식 실패 */
        void onError();
    }

    /**
     * 지문정보 화면용 생성자
     * @param context 컨텍스트
     * @param icon 아이콘 뷰
     * @param errorTextView 텍스트 뷰
     * @param callback 콜백
     */
    FingerprintUiHelper(Context context, ImageView icon, TextView errorTextView, Callback callback) {
    	CommonUtils.log("[FingerprintUiHelper] call...");

    	mContext = context;
    	mIcon = icon;
    	mErrorTextView = errorTextView;
        mCallback = callback;
        showDesc();
    }
    
    /**
     * Every showError call uses this one instance, so removing it cancels the pending reset; it
     * restores the description and the default icon.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        public void run() {
        	showDesc();
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };
    
    private void showDesc() {
    	String userId = PreferencesControl.getStringValue(mContext, Constants.Key.USER_ID, "");
        CommonUtils.log("FingerprintUiHelper init userId: "+userId);
    	try {
            // Replaces the last three characters with asterisks, e.g. "user1234" becomes
            // "user1***". The whole three-character tail is replaced, so the mask is always
            // exactly three asterisks.
            if(!TextUtils.isEmpty(userId)) {
            	String idTail = userId.substring(userId.length() - 3, userId.length());
            	CommonUtils.log("FingerprintUiHelper userID temp: "+idTail);
                String maskedTail = idTail.replace(idTail, "***");
                CommonUtils.log("FingerprintUiHelper change  userIDtemp: "+maskedTail);
                userId = userId.substring(0, userId.length() - 3) + maskedTail;
                CommonUtils.log("FingerprintUiHelper add userId *** : "+userId);
            }
        } catch(StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    	
    	// With an ID, the text is the masked ID and the login label, then the description on a
    	// second line; without an ID it is the description alone.
    	if(!TextUtils.isEmpty(userId)) {
            String btn = mErrorTextView.getResources().getString(R.string.btn_login);
            String sentence = mErrorTextView.getResources().getString(R.string.fingerprint_description);
    		String newSentence = userId + " " + btn +"\n"+ sentence;
            mErrorTextView.setText(newSentence);
    	} else {
            mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_description));
    	}
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.black_overlay));
    }

    private void showError(CharSequence error) {
    	CommonUtils.log("[FingerprintUiHelper] showError="+error);

        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.warning_color));
        // The pending reset is dropped first, so only the newest message's timer restores the
        // description.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        
        // Messages containing either retry text stay for 20 seconds; all others stay for 1600 ms.
        if(error.toString().contains(mErrorTextView.getResources().getString(R.string.retry_again)) || error.toString().contains(mErrorTextView.getResources().getString(R.string.retry_again1))){
        	mErrorTextView.postDelayed(mResetErrorTextRunnable, 20000);
        } else {
        	mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
        }
        
    }

    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
    	CommonUtils.log("[onAuthenticationError] mSelfCancelled="+mSelfCancelled);
    	
        // Cancelling through stopListening also reports an error; the flag keeps that one off the
        // screen and away from the callback.
        if (!mSelfCancelled) {
        	showError(errString);
            // The callback waits 1600 ms so the error is visible before the host reacts.
            mIcon.postDelayed(new Runnable() {
                public void run() {
                    mCallback.onError();
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    public void onAuthenticationFailed() {
        // A fingerprint was read but did not match. Listening goes on, so only the message
        // changes.
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showError(helpString);
    }

    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
    	// Cancels any pending reset so the default icon does not overwrite the success icon.
    	mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        // A zero delay still runs the callback on a later pass of the UI loop, after this method
        // has returned.
        mIcon.postDelayed(new Runnable() {
            public void run() {
                mCallback.onAuthenticated();
            }
        }, 0);
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
    	// Without hardware or an enrolled fingerprint nothing starts, and the text keeps its
    	// description.
    	if(!FingerprintUtil.isFingerprintAuthAvailable(mContext)) {
            return;
        }
    	
    	CommonUtils.log("[FingerprintUiHelper] startListening mCancellationSignal="+mCancellationSignal);
    	
        // A new signal each time, because a cancelled one stays cancelled; clearing the flag lets
        // errors from this request show again.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        FingerprintUtil.getFingerprintManagerCompat(mContext).authenticate(cryptoObject, 0, mCancellationSignal, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
    	CommonUtils.log("stopListening  mCancellationSignal= " + mCancellationSignal);
    	
        // The null check makes repeated calls harmless. The flag is set before cancel so the error
        // that cancel raises is ignored.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
