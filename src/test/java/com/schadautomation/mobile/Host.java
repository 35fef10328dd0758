package com.schadautomation.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.calsara.plugin.mqtt.MqttForegroundService;

import io.moquette.broker.Server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The Android host's part, with Robolectric: starts MainActivity, calls the plugin that Cordova's
 * PluginManager holds as the page would, hands each intent started for the service to one
 * ServiceController, and idles the main looper so that local broadcasts are delivered.
 */
public class Host {
    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    private final CordovaPlugin plugin;
    private ServiceController<MqttForegroundService> service;
    private int calls;

    public Host() throws ReflectiveOperationException {
        Notifications.texts.clear();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        plugin = ((CordovaWebView) appView.get(activity.get())).getPluginManager().getPlugin("CordovaMqTTPlugin");
    }

    /** A broker on this machine, on a free port, for the tests. */
    public static Server startBroker() throws IOException, InterruptedException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "0");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        Server broker = new Server();
        broker.startServer(config);
        // Port 0: the system picks one, and Moquette reads it on Netty's thread a moment later.
        while (broker.getPort() == 0) Thread.sleep(10);
        return broker;
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** connect as the page calls it: 7 to 10 are not read, 11 is the client version. */
    public Call connect(String url, String clientId) throws JSONException {
        return exec("connect", url, clientId, 60, true, 5, "", "", "", "", "", "", "1");
    }

    /** A call from the page: what PluginManager.exec hands the plugin. Null for an unknown action. */
    public Call exec(String action, Object... args) throws JSONException {
        Call call = new Call(action + ++calls);
        return plugin.execute(action, new JSONArray(Arrays.asList(args)).toString(), call) ? call : null;
    }

    /** Runs the host until done holds, for ten seconds at most. */
    public boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(MqttForegroundService.class).create();
                service.withIntent(intent).startCommand(0, ++calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    public Notification notification() {
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    public String notificationText() {
        return notification().extras.getString(Notification.EXTRA_TEXT);
    }

    /** Every text that the service's notification has shown, in order. */
    public List<String> notificationTexts() {
        return new ArrayList<>(Notifications.texts);
    }

    /** The page's callback: keeps each result that the plugin sends it. */
    public static class Call extends CallbackContext {
        public final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Call(String callbackId) {
            super(callbackId, null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public String last() {
            return results.isEmpty() ? null : results.get(results.size() - 1).getMessage();
        }
    }

    /** Keeps each notification's text, since the system shows only the last one. */
    @Implements(NotificationManager.class)
    public static class Notifications extends ShadowNotificationManager {
        static final List<String> texts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
            super.notify(tag, id, notification);
        }
    }
}
