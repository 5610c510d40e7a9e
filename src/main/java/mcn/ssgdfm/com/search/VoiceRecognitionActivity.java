/*
 * A voice search screen that starts listening as soon as it opens and hands the recognized phrase
 * back to the activity that launched it. onCreate builds the SpeechRecognizer and its request
 * Intent, then autoStart begins listening and the ripple animation. The recognizer reports back
 * through the RecognitionListener callbacks on this same object. Loudness changes swap the
 * microphone frame, an error shows a message and a retry button, and a result is returned through
 * setResult under the extra "result". onStop releases the recognizer and onRestart creates a new
 * one and listens again.
 */
package mcn.ssgdfm.com.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Locale;

import mcn.ssgdfm.com.R;
import mcn.ssgdfm.com.utils.CommonUtils;
import mcn.ssgdfm.com.utils.DefaultToast;

public class VoiceRecognitionActivity extends AppCompatActivity implements RecognitionListener {

    private ImageButton btnSpeak;
    private ImageButton btnClose;
    private RoundedImageView imgRecognition;


    private SpeechRecognizer speech = null;
    private Intent recognizerIntent;
    private TextView mResult;
    private TextView mSearchDesc;

    private RippleLayout mRippleLayout;

    private RelativeLayout mAniContainer;

    private String mMessage;
    /**
     * True while a listening session is believed active; the speak button uses it to choose stop
     * or start, and showImage swaps frames only while it is set.
     */
    private boolean isRunStatus = false;
    /**
     * Index into mResIds chosen by onRmsChanged; preType is the index last drawn by showImage, so
     * a frame is loaded only when the two differ.
     */
    private int type = 0;
    private int preType = 0;

    /**
     * Twenty microphone frames; onRmsChanged only ever selects indices 0, 3, 6, 9 and 12.
     */
    private int[] mResIds = {R.drawable.mic_ani_01, R.drawable.mic_ani_02, R.drawable.mic_ani_03, R.drawable.mic_ani_04, R.drawable.mic_ani_05, R.drawable.mic_ani_06, R.drawable.mic_ani_07,
                    R.drawable.mic_ani_08, R.drawable.mic_ani_09, R.drawable.mic_ani_10, R.drawable.mic_ani_11, R.drawable.mic_ani_12, R.drawable.mic_ani_13,
                    R.drawable.mic_ani_14, R.drawable.mic_ani_15, R.drawable.mic_ani_16, R.drawable.mic_ani_17, R.drawable.mic_ani_18, R.drawable.mic_ani_19, R.drawable.mic_ani_20};


    private DefaultToast mToast;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar can return null, and the NullPointerException is caught so the
            // screen still opens.
            getSupportActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The layout must be set before initComponent, which looks up views with findViewById, and
        // initComponent must run before autoStart, which uses speech and recognizerIntent.
        setContentView(R.layout.activity_voice_recognition);
        initComponent();
        autoStart();
    }


    /**
     * Requires initComponent (or onRestart) to have created speech and recognizerIntent; clears
     * any earlier message before listening.
     */
    private void autoStart() {
        mResult.setText("");
        isRunStatus = true;
        speech.startListening(recognizerIntent);
        mRippleLayout.startRippleAnimation();
    }

    private void displayToast(String resultMessage) {
        mToast.displayToast(resultMessage, false);
    }

    /**
     * Releases the recognizer. This is called from onStop as well as from the close button, so
     * leaving the screen always ends the session; onRestart begins a new one.
     */
    private void finishVoiceSearch() {
        if (speech != null) {
            speech.destroy();
            mRippleLayout.stopRippleAnimation();
            CommonUtils.log("[finishVoiceSearch] speech destroy....");
        }
    }

    /**
     * Wires the views, builds the recognizer and its request Intent, and sets the speak and close
     * buttons.
     */
    private void initComponent() {
        mToast = new DefaultToast(getApplicationContext());
        mSearchDesc = findViewById(R.id.lbl_info);
        mResult = findViewById(R.id.lbl_result);

        SpannableString ss = new SpannableString(mSearchDesc.getText().toString());
        // Colors characters 2 and 3 of the label's layout text, so the label text must be at least
        // four characters long.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#8f9cec")), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSearchDesc.setText(ss);

        mAniContainer = findViewById(R.id.animation_container);
        mAniContainer.setVisibility(View.VISIBLE);
        mRippleLayout = findViewById(R.id.layout_ripple);

        speech = SpeechRecognizer.createSpeechRecognizer(this);
        CommonUtils.log("isRecognitionAvailable: " + SpeechRecognizer.isRecognitionAvailable(this));
        // Every recognizer callback comes back to this activity's RecognitionListener methods.
        speech.setRecognitionListener(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // LANGUAGE_MODEL_FREE_FORM -자유형식의 발화를 인식할 수 있도록하는 모델
        // LANGUAGE_MODEL_WEB_SEARCH. -단어 및 문장을 인식하기 위한 모델
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // 인식할 언어지정 - cmn-Hans-CN
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "cmn-Hans-CN");
        // EXTRA_MAX_RESULTS of 2 lets onResults receive up to two candidates.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault());
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 2);

        imgRecognition = findViewById(R.id.img_Recognition);
        imgRecognition.setBackgroundResource(mResIds[0]);
        btnSpeak = findViewById(R.id.btn_speak);
        // The speak button stays hidden while auto-started listening runs; onError is where it is
        // shown again.
        btnSpeak.setVisibility(View.INVISIBLE);
        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSpeak.setVisibility(View.INVISIBLE);
                mAniContainer.setVisibility(View.VISIBLE);
                mRippleLayout.startRippleAnimation();

                CommonUtils.log("[btnSpeak ] isRunStatus=" + isRunStatus);
                // Stopping makes the recognizer finish and report through onResults or onError;
                // starting clears the old text first.
                if (isRunStatus) {
                    speech.stopListening();
                    isRunStatus = false;
                } else {
                    mResult.setText("");
                    speech.startListening(recognizerIntent);
                    isRunStatus = true;
                }
            }
        });


        btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing the recognizer before finish keeps it from delivering callbacks to a
                // closing activity.
                finishVoiceSearch();
                finish();
            }
        });

    }

    @Override
    public void onBeginningOfSpeech() {
        CommonUtils.log("onBeginningOfSpeech.....");
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        CommonUtils.log("onBufferReceived: " + buffer);
    }


    @Override
    public void onEndOfSpeech() {
        CommonUtils.log("onEndOfSpeech...");
    }

    @Override
    public void onError(int errorCode) {
        CommonUtils.log("[VoiceRecognition]  ## onError= " + errorCode);

        /**
         * ERROR_AUDIO-오디오 입력과 관련된 네트워크 클라이언트 측 문제
         * ERROR_CLIENT - 다른 클라이언트 측 오류
         * ERROR_INSUFFICIENT_PERMISSIONS - 권한이 부족합니다
         * ERROR_NETWORK - 기타 네트워크 관련 오류
         * ERROR_NETWORK_TIMEOUT. - 네트워크 작업시간이 초과되었습니다.네트워크 관련 타임 아웃
         * ERROR_NO_MATCH. - 매치 없음(일치하는 항목을 찾을 수 없을때 )
         * ERROR_RECOGNIZER_BUSY - RecognitionService 가 바쁨
         * ERROR_SERVER. - 서버에서 기타 네트워크 관련 오류가 발생했습니다.
         * ERROR_SPEECH_TIMEOUT. - 음성 입력이 없음(음성 입력이 없을때)*
         * */

        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                mMessage = getString(R.string.error_timeout);
                break;

            case SpeechRecognizer.ERROR_NETWORK:
                mMessage = getString(R.string.error_network);
                break;

            case SpeechRecognizer.ERROR_AUDIO:
                mMessage = getString(R.string.error_audio);
                break;

            case SpeechRecognizer.ERROR_SERVER:
                mMessage = getString(R.string.error_server);
                break;

            case SpeechRecognizer.ERROR_CLIENT:
                mMessage = getString(R.string.error_understand);
                break;

            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                mMessage = getString(R.string.error_speech_timeout);
                break;

            case SpeechRecognizer.ERROR_NO_MATCH:
                mMessage = getString(R.string.error_no_match);
                break;

            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                mMessage = getString(R.string.error_recognizer_busy);
                break;

            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                mMessage = getString(R.string.error_permission);
                break;

            default:
                mMessage = getString(R.string.error_understand);
                break;
        }

        // Resets the screen to idle: the ripple stops, the animation area is removed from layout,
        // and the microphone background returns to the first frame.
        isRunStatus = false;
        mResult.setText(mMessage);
        mRippleLayout.stopRippleAnimation();
        mAniContainer.setVisibility(View.GONE);
        imgRecognition.setBackgroundResource(mResIds[0]);

        // 음성 인식가능 하도록,,.
        btnSpeak.setVisibility(View.VISIBLE);
        CommonUtils.log("[onError] 인식 실패.......> 초기화 진행.....");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        CommonUtils.log("onEvent .... eventType=" + eventType + " / params=" + params);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        CommonUtils.log("onReadyForSpeech params: " + params);
    }

    @Override
    public void onResults(Bundle results) {
        CommonUtils.log("## onResults=" + results);
        // The first candidate is what the screen shows and what is later returned; other
        // candidates only go into the logged text.
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // No candidates at all leaves the text empty, so the error message below is shown.
        if (matches == null) matches = new ArrayList<>();
        if (!matches.isEmpty()) mResult.setText(matches.get(0));

        String text = "";
        // Joins all candidates with a newline each, so two candidates "a" and "b" give "a\nb\n";
        // the text is used only for the empty check and logging.
        for (String result : matches) {
            text += result + "\n";
            CommonUtils.log("## onResults text=" + text);
        }

        if (TextUtils.isEmpty(text)) {
            String message = getString(R.string.error_understand);
            mResult.setText(message);
        } else {
            mResult.setText(matches.get(0));

            // The one-second delay leaves the recognized phrase visible before the activity
            // returns it; the value sent is whatever mResult shows when the Runnable runs.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent();
                    intent.putExtra("result", mResult.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();

                }
            }, 1000);
        }

    }

    @Override
    public void onRmsChanged(float rmsdB) {
        CommonUtils.log("onRmsChanged: " + rmsdB);
        // dB 에 변화에 따라서 딱 맛지는 않지만,, 이미지 변화 시키기 위해서 단계를 나눔.

        if (rmsdB <= 2.0f) {
            type = 0;
        } else if (rmsdB > 2.0f && rmsdB < 4.0f) {
            type = 3;
        } else if (rmsdB >= 4.0f && rmsdB < 6.0f) {
            type = 6;
        } else if (rmsdB >= 6.0f && rmsdB < 8.0f) {
            type = 9;
        } else if (rmsdB >= 8.0f) {
            type = 12;
        }
        CommonUtils.log("[onRmsChanged] dB:" + rmsdB + " / type=" + type + "/ preType=" + preType);

        // Repeated readings in the same band post nothing, which keeps the number of queued frame
        // updates down.
        if (preType == type) {
            CommonUtils.log("이미지 변경 안함...");
            return;
        }

        synchronized (this) {
            Handler handler = new Handler();
            // showImage runs 500 ms later and reads type at that moment, so several posts in a row
            // draw only the latest band once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showImage();
                }
            }, 500);
        }

    }

    private void showImage() {

        // After a stop or an error, isRunStatus is false and late posted updates are ignored.
        if (isRunStatus) {
            if (preType == type) {
                CommonUtils.log("기존 이미지와 동일 & 변경 안함...");
            } else {
                CommonUtils.log("이미지 변경...");
                // Glide loads the frame as the image content, while initComponent and onError set
                // the frame as the background.
                Glide.with(getApplicationContext()).load(mResIds[type]).into(imgRecognition);
                preType = type;
            }
        }
    }

    /**
     * Reads the displayed result and only logs it, or logs that there is none.
     */
    private void sendResultToServer() {
        String result = mResult.getText().toString();

        if (TextUtils.isEmpty(result)) {
            CommonUtils.log("sendResultToServe 음성 검색 결과 전송 메시지 없음....");
        } else {
            CommonUtils.log("sendResultToServe 음성 검색 결과 서버 전송 메시지=" + result);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever the screen is no longer visible, including after finish from the close
        // button or a result, so the recognizer can be destroyed twice.
        finishVoiceSearch();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The recognizer was released when the screen was left: a new one listens on return.
        speech = SpeechRecognizer.createSpeechRecognizer(this);
        // The new recognizer must be given the listener again, since listeners are set per
        // SpeechRecognizer instance.
        speech.setRecognitionListener(this);
        autoStart();
    }
}
