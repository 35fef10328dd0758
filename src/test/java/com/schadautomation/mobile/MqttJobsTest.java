/*
 * Tests what follows a connect: subscribe, disconnect, an incoming message and its notification,
 * reconnecting after the broker drops the client, and how the plugin treats an unknown action or
 * too few arguments. All tests share one Moquette broker and its URL, which are set up once for
 * the class. Each test starts from a fresh Host, and most get connected through the connected
 * helper before acting.
 */
package com.schadautomation.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.calsara.plugin.mqtt.MqttForegroundService;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttJobsTest {
    private static Server broker;
    private static String url;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = Host.startBroker();
        url = "tcp://127.0.0.1:" + broker.getPort();
    }

    @AfterClass
    public static void stopBroker() {
        broker.stopServer();
    }

    /**
     * Returns once any connect reply has come, without checking that it reports success.
     */
    private static Host connected(String clientId) throws Exception {
        Host host = new Host();
        Host.Call connect = host.connect(url, clientId);
        assertTrue(host.await(() -> connect.last() != null));
        return host;
    }

    /**
     * Sends an empty mqtt_service_event broadcast, then runs one await round, which starts pending
     * service intents and idles the looper before returning at once. After a disconnect this turns
     * Status: Disconnected into Status: Not Connected, while a live connection keeps Status:
     * Connected.
     */
    private static void showState(Host host) throws InterruptedException {
        LocalBroadcastManager.getInstance(host.activity.get()).sendBroadcast(new Intent("mqtt_service_event"));
        host.await(() -> true);
    }

    @Test
    public void subscribesAndDisconnects() throws Exception {
        Host host = connected("jobs-subscribe");
        Host.Call subscribe = host.exec("subscribe", "jobs/a", 1);
        assertTrue(host.await(() -> subscribe.last() != null));
        // The reply writes the slash as \/, which JSON allows; once parsed, as in the late
        // subscribe's check, the text reads jobs/a.
        assertEquals("{\"type\":\"subscribe\",\"call\":\"success\",\"response\":\"subscribed to jobs\\/a\",\"connectionStatus\":\"true\"}", subscribe.last());

        Host.Call disconnect = host.exec("disconnect");
        assertTrue(host.await(() -> disconnect.last() != null));
        // A successful disconnect has no response key.
        assertEquals("{\"type\":\"disconnect\",\"call\":\"success\",\"connectionStatus\":\"false\"}", disconnect.last());
        assertEquals("Status: Disconnected", host.notificationText());
        showState(host);
        assertEquals("Status: Not Connected", host.notificationText());

        Host.Call again = host.exec("disconnect");
        assertTrue(host.await(() -> again.last() != null));
        JSONObject failure = new JSONObject(again.last());
        assertEquals("failure", failure.getString("call"));
        assertEquals("Client is disconnected", failure.getString("message"));

        Host.Call late = host.exec("subscribe", "jobs/a", 0);
        assertTrue(host.await(() -> late.last() != null));
        failure = new JSONObject(late.last());
        assertEquals("failure", failure.getString("call"));
        assertEquals("failed subscribed to jobs/a", failure.getString("response"));
        assertEquals("Client is not connected", failure.getString("message"));
    }

    @Test
    public void messageShowsUntilClearedAndItsClickReachesTheListener() throws Exception {
        Host host = connected("jobs-message");
        Host.Call listener = host.exec("activateNotificationListener");
        Host.Call subscribe = host.exec("subscribe", "jobs/m", 0);
        assertTrue(host.await(() -> subscribe.last() != null));
        // Before any message arrives, the notification has no full-screen intent.
        assertNull(host.notification().fullScreenIntent);

        MqttClient publisher = new MqttClient(url, "jobs-publisher", new MemoryPersistence());
        publisher.connect();
        publisher.publish("jobs/m", "Hello".getBytes(), 0, false);
        publisher.publish("jobs/m", "{\"message\":\"Hello\"}".getBytes(), 0, false);
        publisher.disconnect();
        // Waits only until some notification text equals Hello.
        assertTrue(host.await(() -> host.notificationTexts().contains("Hello")));
        assertNotNull(host.notification().fullScreenIntent);

        // getSavedIntent unwraps the PendingIntent, and newIntent delivers it as a tap would;
        // Cordova passes it on to the plugins.
        Intent click = shadowOf(host.notification().contentIntent).getSavedIntent();
        host.activity.newIntent(click);
        assertEquals("{\"message\":\"Hello\"}", listener.last());
        assertTrue(listener.results.get(0).getKeepCallback());
        // A plain intent without the notification's content adds no result, so the count stays at
        // 1.
        host.activity.newIntent(new Intent(host.activity.get(), MainActivity.class));
        assertEquals(1, listener.results.size());

        // Started directly at the service; the await round then hands it to the ServiceController.
        host.activity.get().startService(new Intent(host.activity.get(), MqttForegroundService.class).setAction("clearNotification"));
        host.await(() -> true);
        assertEquals("Status: Connected", host.notificationText());
        assertNull(host.notification().fullScreenIntent);
        showState(host);
        assertEquals("Status: Connected", host.notificationText());
    }

    @Test
    public void reconnectsWhenTheConnectionIsLost() throws Exception {
        Host host = connected("jobs-lost");
        // The broker drops the client from its side, which the service sees as a lost connection.
        assertTrue(broker.disconnectClient("jobs-lost"));
        // Passes once Reconnecting has been shown at some point, the latest text is Connected
        // again, and the broker lists the client anew.
        assertTrue(host.await(() -> host.notificationTexts().contains("Status: Reconnecting...")
                && "Status: Connected".equals(host.notificationText())
                && broker.listConnectedClients().stream().anyMatch(client -> client.getClientID().equals("jobs-lost"))));
    }

    @Test
    public void unknownActionIsInvalidAndMissingArgumentsThrow() throws Exception {
        Host host = new Host();
        // publish is not an action the plugin handles, so execute returns false and exec returns
        // null.
        assertNull(host.exec("publish", "jobs/a", "hello"));
        // Missing arguments fail while the JSONArray is read: subscribe lacks its second value,
        // and connect stops at 8 of its 13 values.
        assertThrows(JSONException.class, () -> host.exec("subscribe", "jobs/a"));
        assertThrows(JSONException.class, () -> host.exec("connect", url, "jobs-args", 60, true, 5, "", ""));
    }
}
