package com.schadautomation.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.moquette.broker.Server;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private static Server broker;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = Host.startBroker();
    }

    @AfterClass
    public static void stopBroker() {
        broker.stopServer();
    }

    @Test
    public void connectsOrAnswersWhyNot() throws Exception {
        Host host = new Host();
        Host.Call connect = host.connect("tcp://127.0.0.1:" + broker.getPort(), "connect-test");
        assertTrue(host.await(() -> connect.last() != null));
        assertEquals("{\"type\":\"connected\",\"call\":\"connected\",\"response\":\"connected\",\"connectionStatus\":\"true\"}", connect.last());
        assertTrue(connect.results.get(0).getKeepCallback());
        assertEquals("Status: Connected", host.notificationTexts().get(0));

        Host.Call refused = host.connect("tcp://127.0.0.1:" + Host.freePort(), "connect-test");
        assertTrue(host.await(() -> refused.last() != null));
        JSONObject failure = new JSONObject(refused.last());
        assertEquals("{\"type\":\"failure\",\"call\":\"failure\",\"response\":\"fail to connect\",\"message\":\""
                + failure.getString("message") + "\",\"connectionStatus\":\"false\"}", refused.last());
        assertEquals("Status: Not connected", host.notificationText());
    }

    @Test
    public void malformedUrlAnswersFailureAndALaterConnectWorks() throws Exception {
        Host host = new Host();
        Host.Call malformed = host.connect("notaurl", "connect-test");
        assertTrue(host.await(() -> malformed.last() != null));
        assertEquals("{\"type\":\"failure\",\"call\":\"failure\",\"response\":\"fail to connect\","
                + "\"message\":\"missing scheme in broker URI: notaurl\",\"connectionStatus\":\"false\"}", malformed.last());
        assertEquals("Status: Not connected", host.notificationText());

        Host.Call connect = host.connect("tcp://127.0.0.1:" + broker.getPort(), "connect-test");
        assertTrue(host.await(() -> connect.last() != null));
        assertEquals("true", new JSONObject(connect.last()).getString("connectionStatus"));
    }
}
