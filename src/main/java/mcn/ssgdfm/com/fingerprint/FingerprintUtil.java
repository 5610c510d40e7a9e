package mcn.ssgdfm.com.fingerprint;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintUtil {

    public static FingerprintManagerCompat getFingerprintManagerCompat(Context context) {
        return FingerprintManagerCompat.from(context);
    }

    /**
     * 지문이 하나라도 등록 되었는지 확인
     * @param context 컨텍스트
     * @return 지문 등록 여부
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        if (getFingerprintManagerCompat(context).hasEnrolledFingerprints()) {
            return true;
        }
        return false;
    }

    /**
     * 지문 인증 여부 검사
     * @param context 컨텍스트
     * @return 지문인증 가능 여부
     */
    public static boolean isFingerprintAuthAvailable(Context context) {
        FingerprintManagerCompat fingerprintManager = getFingerprintManagerCompat(context);
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * 지문 하드웨어로 로그인 가능한지 여부 조사
     * @param context 컨텍스트
     * @return 지문 가능 여부 상태
     */
    public static boolean isHardwareDetected(Context context) {
        if (getFingerprintManagerCompat(context).isHardwareDetected()) {
            return true;
        }
        return false;
    }
}
