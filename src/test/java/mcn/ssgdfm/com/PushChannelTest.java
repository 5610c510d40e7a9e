/*
 * Tests the background push path from the alarm to a live broker. A boot or START broadcast to
 * ServiceCheckReceiver arms a repeating one-minute RTC_WAKEUP alarm. The alarm's saved tick
 * intent, when delivered back to the same receiver, starts MQTTService with the MQTT.FORCE_START
 * action. The service is then checked in three states: with no app user stored, with the screen
 * off, and connected to a real broker process. The broker test asserts on the broker's verbose log
 * lines, not on the client, so each step waits for text the broker prints. All tests read the
 * shadowed alarm, power and service state of the application from AppHost.
 */
package mcn.ssgdfm.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.mqtt.MQTTService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import mcn.ssgdfm.com.receiver.ServiceCheckReceiver;

/** The check alarm, its tick starting MQTTService, and the MQTT connection to a broker. */
public class PushChannelTest extends AppHost {

    /**
     * Fetches the application's AlarmManager shadow. Its getNextScheduledAlarm returns null once
     * nothing is scheduled, and the cancel check relies on that.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootArmsAOneMinuteCheckThatCancelStopsAndItsTickStartsTheService() {
        new ServiceCheckReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 60_000 ms is the one-minute repeat interval.
        assertEquals(60_000, alarm.getIntervalMs());
        // The alarm's PendingIntent holds the broadcast it will fire. Keeping that intent lets the
        // test deliver the tick itself instead of waiting for the alarm.
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ServiceCheckReceiver.ACTION_CHECK_SERVICE, tick.getAction());

        // CANCEL must clear the alarm and START must arm it again, so the check can be toggled
        // without a reboot.
        new ServiceCheckReceiver().onReceive(app(), new Intent(ServiceCheckReceiver.ACTION_CHECK_SERVICE_CANCEL));
        assertNull(alarms().getNextScheduledAlarm());
        new ServiceCheckReceiver().onReceive(app(), new Intent(ServiceCheckReceiver.ACTION_CHECK_SERVICE_START));
        assertNotNull(alarms().getNextScheduledAlarm());

        // Delivers the saved tick to the receiver by hand. The receiver must answer it by starting
        // MQTTService with MQTT.FORCE_START in the INTENT_ACTION extra.
        new ServiceCheckReceiver().onReceive(app(), tick);
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(MQTTService.class.getName(), start.getComponent().getClassName());
        assertEquals("MQTT.FORCE_START", start.getStringExtra(MQTTService.INTENT_ACTION));
    }

    @Test
    public void serviceWithoutAppUserStopsItself() {
        Intent start = new Intent(app(), MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.FORCE_START");
        // No Prefs values are written in this test, so the service starts without an app user id
        // and is expected to request its own stop.
        Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
        assertEquals(MQTTService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aSecondStartWithTheScreenOffReleasesTheFirstWakeLock() {
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // With the screen reported off, each start command is expected to take a wake lock.
        shadowOf(power).setIsScreenOn(false);
        Intent start = new Intent(app(), MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.FORCE_START");
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        // A second start, with start id 2, must release the first lock and take a new one, so only
        // one lock is held at a time.
        service.startCommand(0, 2);
        assertNotSame(first, ShadowPowerManager.getLatestWakeLock());
        assertFalse(first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The newest lock is expected to be released within 30 seconds of scheduled time.
        idle(30_000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void serviceConnectsTheAppUserToTheBrokerAndClosesAfterAMinute() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. The socket is closed at once so the broker
        // can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Runs the broker in verbose mode with stderr merged into stdout. Connect, subscribe and
        // disconnect events then all arrive on the one stream the reader thread collects.
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-v", "-p", String.valueOf(port)).redirectErrorStream(true).start();
        // The reader thread appends to this list while the test thread streams over it, hence a
        // copy-on-write list.
        List<String> log = new CopyOnWriteArrayList<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(broker.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    log.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();
        try {
            // Waits until the broker logs that it is listening on the chosen port; a client
            // started earlier could fail to connect.
            waitFor("the broker", () -> log.stream().anyMatch(l -> l.contains("listen socket on port " + port)), 10000);
            Prefs prefs = new Prefs(app());
            // Both values must be in Prefs before the start command, because the broker is
            // expected to see the client connect as user-42 at this URL.
            prefs.putString(IPMSConsts.PREF_MQTT_SERVER_URL, "tcp://127.0.0.1:" + port);
            prefs.putString(IPMSConsts.PREF_APP_USER_ID, "user-42");

            Intent start = new Intent(app(), MQTTService.class).putExtra(MQTTService.INTENT_ACTION, "MQTT.FORCE_START");
            ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
            waitFor("the connection", () -> log.stream().anyMatch(l -> l.contains("New client connected") && l.contains(" as user-42")), 10000);
            waitFor("the subscription", () -> log.stream().anyMatch(l -> l.contains("SUBSCRIBE from user-42")), 10000);
            // Short real sleeps around idle give the client's network threads time to act, since
            // the scheduled clock does not drive them.
            Thread.sleep(300);
            // At 59 seconds of scheduled time the client must still be connected and the service
            // not stopped.
            idle(59_000);
            Thread.sleep(300);
            assertFalse(log.stream().anyMatch(l -> l.contains("user-42 disconnected")));
            assertNull(shadowOf(app()).getNextStoppedService());

            // Two more seconds passes the one-minute mark. After it the client is expected to
            // disconnect and the service to stop itself.
            idle(2_000);
            waitFor("the disconnection", () -> log.stream().anyMatch(l -> l.contains("Client user-42 disconnected")), 10000);
            assertEquals(MQTTService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
            service.destroy();
        } finally {
            // Kills the broker even when a wait times out. The join is bounded, and the reader
            // thread ends once the broker's output closes.
            broker.destroy();
            reader.join(5000);
        }
    }
}
