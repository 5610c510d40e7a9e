/*
 * Keeps the MQTT push service running with a repeating alarm. Start requests, boot completion or a
 * package restart schedule a wake-up alarm that sends ACTION_CHECK_SERVICE back to this receiver
 * every minute. The cancel action removes that alarm, and each check broadcast sends a start
 * command to the service. Start and cancel build the same PendingIntent (same class, action and
 * request code 0), which is what lets cancel find the alarm that start set. Because of this,
 * repeated starts replace the alarm instead of adding more.
 */
package mcn.ssgdfm.com.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.push.mqtt.MQTTService;

import mcn.ssgdfm.com.utils.CommonUtils;

/**
 * 서비스 상태 체크 리시버
 */

public class ServiceCheckReceiver extends BroadcastReceiver {

    private static final String TAG = "ServiceCheckReceiver";
    /**
     * Used with setClassName, so it must be the service's fully qualified class name.
     */
    public static final String SERVICE_CLASS_NAME = "com.drataro.sdk.push.mqtt.MQTTService";
    public static final String ACTION_CHECK_SERVICE = "check_service";
    public static final String ACTION_CHECK_SERVICE_START = "check_service_start";
    public static final String ACTION_CHECK_SERVICE_CANCEL = "check_service_cancel";
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";

    private void cancelCheckService(Context context) {

        CommonUtils.log("startCheckService()AlarmManager cancel");
        try {
            Intent intent = new Intent();
            intent.setClass(context, ServiceCheckReceiver.class);
            intent.setAction(ACTION_CHECK_SERVICE);

            // Must match the PendingIntent built in startCheckService, or cancel will not remove
            // the scheduled alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 알람을 취소합니다.
            alarmManager.cancel(sender);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서비스 체크 시작
     *
     * @param context
     */
    private void startCheckService(Context context) {
        CommonUtils.log("startCheckService()AlarmManager start");

        long startTime = System.currentTimeMillis();

        try {
            Intent intent = new Intent();
            intent.setClass(context, ServiceCheckReceiver.class);
            intent.setAction(ACTION_CHECK_SERVICE);

            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 알람을 설정합니다. 현재 시점에서 1분 후에 알람이 동작하게 됩니다
            // 이후 1분마다 알람을 받도록 합니다
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime + (1000 * 60), (1000 * 60), sender);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서비스 체크
     *
     * @param context
     */
    private void checkService(Context context) {
        CommonUtils.log("checkService() MQTT.FORCE_START");

        Intent i = new Intent();
        i.setClassName(context, SERVICE_CLASS_NAME).putExtra(MQTTService.INTENT_ACTION, "MQTT.FORCE_START");
        // Each call reaches the service's start handling with the MQTT.FORCE_START value, whether
        // the service was already running or is created now.
        ComponentName name = context.startService(i);
        if (name != null) {
            CLog.e("Service is already running");
        } else {
            CLog.e("There is no service running, starting service..");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.log("onReceive() " + intent);
        String action = intent.getAction();
        // A null action, or any action not listed below, is ignored.
        if (action != null) {
            if (action.equals(ACTION_CHECK_SERVICE_START)
                    || action.equals(ACTION_BOOT_COMPLETED)
                    || action.equals(ACTION_PACKAGE_RESTARTED)) {
                startCheckService(context);
                CommonUtils.log("ServiceCheckReceiver: [startCheckService]");
            } else if (action.equals(ACTION_CHECK_SERVICE_CANCEL)) {
                cancelCheckService(context);
            } else if (action.equals(ACTION_CHECK_SERVICE)) {
                checkService(context);
            }
        }
    }
}
