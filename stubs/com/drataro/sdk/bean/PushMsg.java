/*
 * Stand-in for the push SDK's message bean (com.drataro.sdk, not served): the fields of a push
 * message, read from the extras the SDK broadcasts.
 */
package com.drataro.sdk.bean;

import android.os.Bundle;

import com.drataro.sdk.IPMSConsts;

public class PushMsg implements IPMSConsts {

    public String msgId = "";
    public String notiTitle = "";
    public String notiMsg = "";
    /** JSON text; its "l" holds the message's link. */
    public String data = "";

    public PushMsg(Bundle extras) {
        if (extras != null) {
            msgId = extras.getString(KEY_MSG_ID, "");
            notiTitle = extras.getString(KEY_NOTI_TITLE, "");
            notiMsg = extras.getString(KEY_NOTI_MSG, "");
            data = extras.getString(KEY_DATA, "");
        }
    }

    @Override
    public String toString() {
        return "PushMsg{msgId=" + msgId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg + ", data=" + data + "}";
    }
}
