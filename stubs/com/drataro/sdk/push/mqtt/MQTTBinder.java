/*
 * Stand-in for the push SDK's MQTT connection (com.drataro.sdk, not served). It connects for
 * real with the Eclipse Paho client: the app user id is the client id and the topic it listens
 * on; messages that arrive are logged.
 */
package com.drataro.sdk.push.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drataro.sdk.common.util.CLog;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Keeps one shared MQTTBinder, and newInstance cancels the old one's connection before replacing
 * it. Call withInfo before start. start runs a Connection on its own thread, which connects with
 * the Paho client and uses the app user id as both the client id and the topic it subscribes to at
 * QoS 1. It then posts onConnect, or onFinish on failure, to the main thread unless cancelled.
 * Incoming messages are only logged.
 */
public class MQTTBinder {

    public interface IMQTTServiceCallback {
        void onConnect(ConnectInfo info);

        void onFinish();
    }

    private static MQTTBinder sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mAppUserId;
    private String mServerUri;
    private Connection mChild;

    public static synchronized MQTTBinder newInstance(Context context) {
        if (sInstance != null && sInstance.mChild != null) {
            sInstance.mChild.cancelListener();
        }
        sInstance = new MQTTBinder();
        return sInstance;
    }

    public static synchronized MQTTBinder getInstance() {
        return sInstance;
    }

    /** A port of -1 (none in the setting) is the scheme's default: 8883 for ssl, else 1883. */
    public MQTTBinder withInfo(String appUserId, String scheme, String host, int port) {
        boolean ssl = "ssl".equalsIgnoreCase(scheme) || "mqtts".equalsIgnoreCase(scheme);
        mAppUserId = appUserId;
        mServerUri = (ssl ? "ssl://" : "tcp://") + host + ":" + (port == -1 ? (ssl ? 8883 : 1883) : port);
        return this;
    }

    /** Connects on a background thread; the callback runs on the main thread. */
    public void start(IMQTTServiceCallback callback) {
        mChild = new Connection(callback);
        new Thread(mChild, "mqtt-" + mAppUserId).start();
    }

    public Connection getChild() {
        return mChild;
    }

    /** The running connection. */
    public class Connection implements Runnable, MqttCallback {
        private final IMQTTServiceCallback mCallback;
        private MqttClient mClient;
        private volatile boolean mCancelled;

        Connection(IMQTTServiceCallback callback) {
            mCallback = callback;
        }

        @Override
        public void run() {
            try {
                MqttClient client = new MqttClient(mServerUri, mAppUserId, new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                client.setCallback(this);
                client.connect(options);
                client.subscribe(mAppUserId, 1);
                mClient = client;
                CLog.i("MQTT connected to " + mServerUri + " as " + mAppUserId);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            mCallback.onConnect(new ConnectInfo(Connection.this));
                        } else {
                            close();
                        }
                    }
                });
            } catch (MqttException e) {
                CLog.e("MQTT connect to " + mServerUri + " failed: " + e);
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            mCallback.onFinish();
                        }
                    }
                });
            }
        }

        /** Stops the connection; the callback hears nothing more. */
        public void cancelListener() {
            mCancelled = true;
            mMain.removeCallbacksAndMessages(this);
            close();
        }

        void close() {
            MqttClient client = mClient;
            mClient = null;
            if (client != null) {
                try {
                    client.disconnect();
                    client.close();
                    CLog.i("MQTT disconnected: " + mAppUserId);
                } catch (MqttException e) {
                    CLog.e("MQTT disconnect: " + e);
                }
            }
        }

        void closeAfter(long millis) {
            mMain.postAtTime(new Runnable() {
                @Override
                public void run() {
                    close();
                    if (!mCancelled) {
                        mCallback.onFinish();
                    }
                }
            }, this, android.os.SystemClock.uptimeMillis() + millis);
        }

        @Override
        public void connectionLost(Throwable cause) {
            CLog.w("MQTT connection lost: " + cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            CLog.i("MQTT message on " + topic + ": " + new String(message.getPayload()));
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /** Handed to onConnect. */
    public static class ConnectInfo {
        private final Connection mConnection;

        ConnectInfo(Connection connection) {
            mConnection = connection;
        }

        /** Disconnects after the given time, then calls onFinish. */
        public void closeToAfterMillisecond(long millis) {
            mConnection.closeAfter(millis);
        }
    }
}
