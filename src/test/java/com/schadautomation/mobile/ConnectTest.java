/*
 * Tests the connect action end to end under Robolectric. Each test builds a Host, sends connect as
 * the page would, and lets Host.await feed the service and idle the looper until a reply arrives.
 * One Moquette broker serves the whole class: it starts on a free port before the first test and
 * stops after the last. The checks pin the exact reply JSON, the kept callback and the
 * notification's status text.
 */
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
        // A true keep-callback means the page's callback stays open, so later replies can reach
        // the same call.
        assertTrue(connect.results.get(0).getKeepCallback());
        assertEquals("Status: Connected", host.notificationTexts().get(0));

        // freePort binds port 0, reads the port the system gave, then closes the socket, so
        // nothing listens there and this connect is refused.
        Host.Call refused = host.connect("tcp://127.0.0.1:" + Host.freePort(), "connect-test");
        assertTrue(host.await(() -> refused.last() != null));
        JSONObject failure = new JSONObject(refused.last());
        // The message comes from the socket error and can vary, so it is read back and only the
        // rest of the reply is pinned.
        assertEquals("{\"type\":\"failure\",\"call\":\"failure\",\"response\":\"fail to connect\",\"message\":\""
                + failure.getString("message") + "\",\"connectionStatus\":\"false\"}", refused.last());
        assertEquals("Status: Not connected", host.notificationText());
    }

    @Test
    public void malformedUrlAnswersFailureAndALaterConnectWithoutPasswordWorks() throws Exception {
        Host host = new Host();
        Host.Call malformed = host.connect("notaurl", "connect-test");
        assertTrue(host.await(() -> malformed.last() != null));
        assertEquals("{\"type\":\"failure\",\"call\":\"failure\",\"response\":\"fail to connect\","
                + "\"message\":\"missing scheme in broker URI: notaurl\",\"connectionStatus\":\"false\"}", malformed.last());
        assertEquals("Status: Not connected", host.notificationText());
        // Even with no connection, subscribe and disconnect still answer with failures instead of
        // staying silent.
        Host.Call subscribe = host.exec("subscribe", "jobs/a", 0);
        Host.Call disconnect = host.exec("disconnect");
        assertTrue(host.await(() -> subscribe.last() != null && disconnect.last() != null));
        assertEquals("Client is not connected", new JSONObject(subscribe.last()).getString("message"));
        assertEquals("Client is disconnected", new JSONObject(disconnect.last()).getString("message"));

        // Index 7 holds a JSON null, in a slot that Host.connect's note says is not read; the
        // anonymous broker still accepts this connect.
        Host.Call connect = host.exec("connect", "tcp://127.0.0.1:" + broker.getPort(), "connect-test", 60, true, 5, "user", JSONObject.NULL, "", "", "", "", "1");
        assertTrue(host.await(() -> connect.last() != null));
        assertEquals("true", new JSONObject(connect.last()).getString("connectionStatus"));
    }

    @Test
    public void aNewActivityHearsEachReplyOnce() throws Exception {
        Host first = new Host();
        Host.Call before = first.connect("tcp://127.0.0.1:" + broker.getPort(), "connect-first");
        assertTrue(first.await(() -> before.last() != null));
        first.activity.pause().stop().destroy();

        // Both calls have the same id, so receivers that earlier tests left registered add alike.
        Host second = new Host();
        Host.Call after = second.connect("tcp://127.0.0.1:" + broker.getPort(), "connect-second");
        assertTrue(second.await(() -> after.last() != null));
        // Each Host's counter starts at zero, so both callback ids are connect1. A receiver left
        // by the destroyed activity would add results to after and make the two counts differ.
        assertEquals(before.results.size(), after.results.size());
    }
}
