/*
 * Starts an MQTT push client from a started Android service. The server URL from PMSUtil is parsed
 * into serverUri in onCreate, and again in onStartCommand if that failed. Start actions that
 * arrive with the screen off turn it on through a wake lock, which wakeUpHandler releases 30
 * seconds later. With a stored app user id, the MQTTBinder singleton is started with the URL's
 * scheme, host and port. Otherwise the service stops itself, and onDestroy cancels the listener of
 * the binder's child.
 */
package com.drataro.sdk.push.mqtt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;

import java.net.URI;
import java.net.URISyntaxException;

public class MQTTService extends Service implements IPMSConsts {

    /**
     * Key of the extra read in onStartCommand; only the values "MQTT.START" and "MQTT.FORCE_START"
     * trigger the screen wake-up.
     */
    public static final String INTENT_ACTION = "intentAction";
    private final int WAKEUP_HANDLER_ID = 34590;
    /**
     * 30000 ms, so the screen is held awake for about 30 seconds after a wake-up start.
     */
    private final long WAKEUP_INTERVAL = 30000;
    private PowerManager.WakeLock wakeLock;

    private URI serverUri;
    /**
     * Last non-null start intent; stopService uses it both in the finish callback and in the
     * missing-user-id branch.
     */
    private Intent serviceIntent;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        CLog.d("onCreate()");
        super.onCreate();
        try {
            serverUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));
        } catch (URISyntaxException e) {
            CLog.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.d("onStartCommand()");
        CLog.d("startId: " + startId);
        try {
            if (null == serverUri) {
                serverUri = new URI(PMSUtil.getMQTTServerUrl(getApplicationContext()));
            }
            String scheme = serverUri.getScheme();
            String host = serverUri.getHost();
            // URI.getPort returns -1 when the URL names no port, and that value is passed to
            // withInfo unchanged.
            int port = serverUri.getPort();
            if (null != intent) {
                serviceIntent = intent;
                String action = intent.getStringExtra(INTENT_ACTION);
                CLog.i("receivedAction : " + action);
                if ("MQTT.START".equals(action) || "MQTT.FORCE_START".equals(action)) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A lock still held from an earlier start is released before it is replaced.
                    if (null != wakeLock && wakeLock.isHeld()) { wakeLock.release(); }
                    wakeLock = pm.newWakeLock(
                            PowerManager.SCREEN_DIM_WAKE_LOCK |
                                    PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:mywakelocktag");

                    // With the screen already on, no lock is acquired and no release is scheduled.
                    if (!pm.isScreenOn()) {
                        wakeLock.acquire();
                        wakeUpHandler.sendEmptyMessageDelayed(WAKEUP_HANDLER_ID, WAKEUP_INTERVAL);
                    }
                }
            }

            String appUserId = PMSUtil.getAppUserId(getApplicationContext());
            if (!TextUtils.isEmpty(appUserId)) {
                MQTTBinder.newInstance(getApplicationContext())
                        .withInfo(appUserId, scheme, host, port)
                        .start(new MQTTBinder.IMQTTServiceCallback() {
                            @Override
                            public void onConnect(MQTTBinder.ConnectInfo info) {
                                // Passes 60000 ms, one minute, to the connection info once the
                                // connection is made.
                                info.closeToAfterMillisecond(60000);
                            }

                            @Override
                            public void onFinish() {
                                try {
                                    CLog.w("[[ service stop ]]");
                                    stopService(serviceIntent);
                                } catch (Exception ignore){}
                            }
                        });
                // START_NOT_STICKY on every path means the system does not recreate the service
                // after killing it.
                return START_NOT_STICKY;
            } else {
                try {
                    CLog.w("AppUserId is null, Please DeviceCert first");
                    stopService(serviceIntent);
                } catch (Exception ignore){}
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            CLog.e(e.getMessage());
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (null != MQTTBinder.getInstance().getChild()) {
                MQTTBinder.getInstance().getChild().cancelListener();
            }
        } catch (Exception ignored) {
        }
        CLog.i("onDestroy()");
    }

    // Releases the wake lock once the wake-up interval has elapsed
    private Handler wakeUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WAKEUP_HANDLER_ID) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != wakeLock && wakeLock.isHeld()) { wakeLock.release(); }
                    }
                });
                // Drops any other pending wake-up messages, so a later scheduled release does not
                // also run.
                removeMessages(WAKEUP_HANDLER_ID);
            }
        }
    };
}
