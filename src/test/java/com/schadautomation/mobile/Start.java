package com.schadautomation.mobile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, with Robolectric as the Android host (not one of the tests: run it by name, as
 * the README shows). It does the page's part: connects to the broker given as -Dbroker,
 * subscribes to -Dtopic, prints each result and each text of the notification for -Dseconds,
 * then disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        Host.Call connect = host.connect(System.getProperty("broker", "tcp://127.0.0.1:1883"), "schad-start");
        host.await(() -> connect.last() != null);
        System.out.println("connect: " + connect.last());
        Host.Call subscribe = host.exec("subscribe", System.getProperty("topic", "schad/demo"), 0);
        host.await(() -> subscribe.last() != null);
        System.out.println("subscribe: " + subscribe.last());
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        int[] shown = {0};
        while (!host.await(() -> {
            List<String> texts = host.notificationTexts();
            while (shown[0] < texts.size()) System.out.println("notification: " + texts.get(shown[0]++));
            return System.currentTimeMillis() > end;
        }));
        Host.Call disconnect = host.exec("disconnect");
        host.await(() -> disconnect.last() != null);
        System.out.println("disconnect: " + disconnect.last());
    }
}
