package mcn.ssgdfm.com.wxapi.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import mcn.ssgdfm.com.utils.CommonUtils;

public class Util {

    /** Lower-case hex SHA-1 of the UTF-8 text: the WeChat pay sign. */
    public static String sha1(String text) {
        try {
            return CommonUtils.bytesToHexString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
