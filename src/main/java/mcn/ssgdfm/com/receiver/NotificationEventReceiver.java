/*
 * Handles a notification broadcast by wrapping its extras in a PushMsg and building a text
 * description from the message and, when present, the intent action.
 */
package mcn.ssgdfm.com.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.bean.PushMsg;

/***
 * notification event receiver
 **/

public class NotificationEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String log = "notification is received";
        PushMsg msg = new PushMsg(intent.getExtras());

        log += " = " + msg.toString();
        log += (intent.getAction() != null ? (" intent action = " + intent.getAction()) : "");
    }
}
