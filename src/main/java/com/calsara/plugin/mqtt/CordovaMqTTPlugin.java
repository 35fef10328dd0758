/*
 * Relays Cordova calls to the MQTT foreground service and returns the service's replies to
 * JavaScript. execute registers a local-broadcast receiver once per plugin instance. It then turns
 * connect, subscribe and disconnect into service start intents that carry the Cordova callback id.
 * The service answers with "mqtt_plugin_event" broadcasts; their callbackId picks the stored
 * CallbackContext, which gets a kept-open OK result holding a JSON object. The static map is
 * shared by every plugin instance, and notification clicks reach JavaScript through it by way of
 * onNewIntent.
 */
package com.calsara.plugin.mqtt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaMqTTPlugin extends CordovaPlugin {
    /**
     * Static, so contexts stored by one plugin instance stay reachable from another; entries are
     * only added or overwritten, never removed.
     */
    private static Map<String, CallbackContext> actionToCallback = new ConcurrentHashMap<>();
    /**
     * Keeps registration to one per plugin instance; onDestroy clears it.
     */
    private boolean isReceiverRegistered;

    public static final String CONNECT_ACTION = "connect";
    public static final String SUBSCRIBE_ACTION = "subscribe";
    public static final String DISCONNECT_ACTION = "disconnect";
    public static final String ACTIVATE_NOTIFICATION_LISTENER_ACTION = "activateNotificationListener";

    @SuppressLint("NewApi")
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Registered before the service starts, so even the first reply has a listener.
        registerReceiver();
        Intent serviceIntent = new Intent(cordova.getContext(), MqttForegroundService.class);
        serviceIntent.setAction(action);
        // The service copies this id into each reply broadcast, where it becomes the key into
        // actionToCallback.
        serviceIntent.putExtra("callbackId", callbackContext.getCallbackId());

        if (action.equals(CONNECT_ACTION)) {
            // Stored before the service starts, so the reply always finds its context.
            actionToCallback.put(callbackContext.getCallbackId(), callbackContext);
            ConnectionData connData = new ConnectionData();
            // Argument positions: 0 url, 1 client id, 2 keep-alive, 3 clean session, 4 timeout, 5
            // user name, 6 password, 11 client version; 7 to 10 are not read. A missing entry
            // throws JSONException out of execute. A null user name or password stays null, so
            // the service sends none.
            connData.setUrl(data.getString(0));
            connData.setCid(data.getString(1));
            connData.setKeepAliveInterval(data.getInt(2));
            connData.setCleanSession(data.getBoolean(3));
            connData.setConnTimeOut(data.getInt(4));
            connData.setUserName(data.isNull(5) ? null : data.getString(5));
            connData.setPassword(data.isNull(6) ? null : data.getString(6));
            connData.setClientVersion(data.getString(11));
            serviceIntent.putExtra("connData", connData);
            cordova.getActivity().startService(serviceIntent);
            return true;
        } else if (action.equals(SUBSCRIBE_ACTION)) {
            actionToCallback.put(callbackContext.getCallbackId(), callbackContext);
            // Topic at index 0 and QoS at index 1; a missing entry throws JSONException out of
            // execute.
            serviceIntent.putExtra("topic", data.getString(0));
            serviceIntent.putExtra("qos", data.getInt(1));
            cordova.getActivity().startService(serviceIntent);
            return true;
        } else if (action.equals(DISCONNECT_ACTION)) {
            actionToCallback.put(callbackContext.getCallbackId(), callbackContext);
            cordova.getActivity().startService(serviceIntent);
            return true;
        } else if (action.equals(ACTIVATE_NOTIFICATION_LISTENER_ACTION)) {
            // Sends no result and starts no service: the context waits under the fixed key that
            // the service's notification intent carries, and answers once per click.
            actionToCallback.put("notificationClickListener", callbackContext);
            return true;
        }

        // False makes Cordova report the action as unknown.
        return false;
    }

    /**
     * Cordova hands on each new intent of its activity; a click on the service's notification
     * reaches the listener kept under the intent's callbackId.
     */
    @Override
    public void onNewIntent(Intent intent) {
        String callbackId = intent.getStringExtra("callbackId");
        // Passes the click to the receiver, so JavaScript gets the same JSON shape as a broadcast,
        // with the notification text in "message".
        if (callbackId != null && actionToCallback.containsKey(callbackId)) receiver.onReceive(cordova.getContext(), intent);
    }

    /** A reloaded page or a recreated activity gets a new plugin, which registers its own receiver. */
    @Override
    public void onDestroy() {
        if (isReceiverRegistered) {
            // The same application context as at registration, so the same LocalBroadcastManager
            // is used.
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplication().getApplicationContext()).unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(cordova.getActivity().getApplication().getApplicationContext()).registerReceiver(receiver, new IntentFilter("mqtt_plugin_event"));
            isReceiverRegistered = true;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject broadcastMessage = new JSONObject();
            CallbackContext callbackContext = actionToCallback.get(intent.getStringExtra("callbackId"));

            try {
                broadcastMessage.put("type", intent.getStringExtra("type"));
                broadcastMessage.put("call", intent.getStringExtra("call"));
                broadcastMessage.put("response", intent.getStringExtra("response"));
                broadcastMessage.put("message", intent.getStringExtra("message"));
                broadcastMessage.put("connectionStatus", intent.getStringExtra("connectionStatus"));
            } catch (JSONException e) {
                // JavaScript gets a JSON_EXCEPTION result instead of a partly filled object.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                LOG.e("mqttalabs", e.getMessage());
                return;
            }

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, broadcastMessage);
            // Keeps the JavaScript callback open, so later replies under the same id, such as
            // repeated notification clicks, still reach it.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }
    };
}
