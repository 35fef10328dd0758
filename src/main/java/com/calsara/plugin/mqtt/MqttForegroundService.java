/*
 * Runs one Paho MQTT async client inside a foreground service, driven by start intents from the
 * Cordova plugin. onStartCommand dispatches on the intent action to connect, subscribe or
 * disconnect. Each outcome, whether success, listener failure or synchronous exception, goes back
 * as an "mqtt_plugin_event" local broadcast that carries the caller's callbackId. runNotification
 * keeps one ongoing notification showing the status. The client field is shared by all these paths
 * and by the Paho callbacks; connect replaces it, and subscribe and disconnect need it set. An
 * arriving message becomes a full-screen notification, and a click on it opens MainActivity with
 * the plugin's listener key.
 */
package com.calsara.plugin.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.schadautomation.mobile.MainActivity;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttForegroundService extends Service {
    /**
     * Null until a connect gets as far as building a client; each connect replaces it.
     */
    private MqttAsyncClient client;
    /**
     * A single fixed id, so every runNotification replaces the same notification instead of adding
     * one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Any "mqtt_service_event" broadcast refreshes the status notification; registered here
        // and removed in onDestroy, so each service instance pairs the two once.
        LocalBroadcastManager.getInstance(getApplication().getApplicationContext()).registerReceiver(receiver, new IntentFilter("mqtt_service_event"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplication().getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // a sticky restart delivers no intent
        if (intent == null) return Service.START_STICKY;

        // The checks are independent, but the action strings differ, so at most one branch runs
        // per intent.
        if (intent.getAction().equals(CordovaMqTTPlugin.CONNECT_ACTION)) connect(intent);
        if (intent.getAction().equals(CordovaMqTTPlugin.SUBSCRIBE_ACTION)) subscribe(intent);
        if (intent.getAction().equals(CordovaMqTTPlugin.DISCONNECT_ACTION))
            disconnect(intent.getStringExtra("callbackId"));
        // Sets the text to "Status: Connected" without looking at the client.
        if (intent.getAction().equals("clearNotification")) runNotification("Status: Connected", false);


        // Asks Android to recreate the service if it is killed; a recreated instance starts with
        // client null and gets a null intent, handled above.
        return Service.START_STICKY;
    }

    private void connect(Intent intent) {
        // In-flight message state lives in memory only and is lost with the client.
        MemoryPersistence persistence = new MemoryPersistence();
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // The Serializable object built by the plugin's execute from the JavaScript arguments.
        ConnectionData data = (ConnectionData) intent.getSerializableExtra("connData");
        try {
            // fallback in case clientId is missing
            if (data.getCid() == null) data.setCid(MqttAsyncClient.generateClientId());
            mqttConnectOptions.setCleanSession(data.isCleanSession());
            mqttConnectOptions.setKeepAliveInterval(data.getKeepAliveInterval());

            Log.i("mqttalabs", String.format("username: %s", data.getUserName()));

            // Starts disconnecting a connected previous client before the field is replaced; a
            // client that is not connected is simply replaced.
            if (client != null && client.isConnected()) client.disconnect();

            // Paho rejects a malformed server URI with IllegalArgumentException, which the catch
            // below reports as a failed connect.
            client = new MqttAsyncClient(data.getUrl(), data.getCid(), persistence);
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Reconnects only when the client reports itself not connected; the
                    // notification shows "Reconnecting..." first, then "Connected" as soon as
                    // reconnect() returns without throwing.
                    if (!client.isConnected()) {
                        runNotification("Status: Reconnecting...", false);
                        try {
                            client.reconnect();
                            runNotification("Status: Connected", false);
                        } catch (MqttException e) {
                            runNotification("Status: Cannot reconnect...", false);
                            Log.e("mqttalabs", e.getMessage());
                        }

                        Log.e("mqttalabs", cause.toString());
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
                    // The payload must be a JSON object with a string "message". That string
                    // becomes the notification text, shown with a full-screen intent. Any other
                    // payload is logged and dropped, since an exception here makes Paho close the
                    // connection.
                    try {
                        // The payload bytes are decoded with the platform default charset. For
                        // example, {"message":"Door open"} shows "Door open" over the lock screen.
                        JSONObject payload = new JSONObject(new String(mqttMessage.getPayload()));
                        String message = payload.getString("message");
                        runNotification(message, true);
                    } catch (JSONException e) {
                        Log.e("mqttalabs", e.getMessage());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    try {
                        // Blocks the Paho callback thread until the token finishes, and only logs
                        // a failure.
                        iMqttDeliveryToken.waitForCompletion();
                    } catch (MqttException e) {
                        Log.e("mqttalabs", e.getMessage());
                    }
                }

            });

            // Credentials are set only when the user name or the password is non-null; a null
            // password is left unset.
            if (data.getUserName() == null && data.getPassword() == null)
                Log.i("mqttalabs", "not applying creds");
            else {
                Log.i("mqttalabs", "applying creds");
                mqttConnectOptions.setUserName(data.getUserName());
                if (data.getPassword() != null) mqttConnectOptions.setPassword(data.getPassword().toCharArray());
            }

            // Paho reads the connection timeout and the keep-alive in seconds.
            mqttConnectOptions.setConnectionTimeout(data.getConnTimeOut());

            // Paho calls the listener on its own thread, and the listener reads the callbackId
            // from the captured start intent.
            client.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    runNotification("Status: Connected", false);
                    BroadcastMessage broadcastMessage = new BroadcastMessage(intent.getStringExtra("callbackId"), "mqtt_plugin_event");
                    broadcastMessage.setType("connected");
                    broadcastMessage.setCall("connected");
                    broadcastMessage.setResponse("connected");
                    // The connection state is sent as the string "true" or "false".
                    broadcastMessage.setConnectionStatus(String.valueOf(client.isConnected()));
                    sendBroadcastMessage(broadcastMessage);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    runNotification("Status: Not connected", false);
                    failedConnectBroadcastMessage(intent.getStringExtra("callbackId"), exception.getMessage());
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            runNotification("Status: Not connected", false);
            failedConnectBroadcastMessage(intent.getStringExtra("callbackId"), e.getMessage());
            Log.e("mqttalabs", "Cannot connect to MQTT Broker. Error: " + e.getMessage());
        }
    }

    private void subscribe(Intent intent) {
        String topic = intent.getStringExtra("topic");
        // Falls back to QoS 0 when the extra is absent.
        int qos = intent.getIntExtra("qos", 0);
        String callbackId = intent.getStringExtra("callbackId");

        try {
            // Without a client (no connect yet, or a malformed URL) the answer is the one a
            // client that is not connected gives.
            if (client == null) throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
            // A failure comes either through onFailure or as a thrown MqttException, and both
            // produce the same failure broadcast.
            client.subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    BroadcastMessage broadcastMessage = new BroadcastMessage(callbackId, "mqtt_plugin_event");
                    broadcastMessage.setType("subscribe");
                    broadcastMessage.setCall("success");
                    broadcastMessage.setResponse("subscribed to " + topic);
                    broadcastMessage.setConnectionStatus(String.valueOf(client.isConnected()));
                    sendBroadcastMessage(broadcastMessage);

                    Log.i("mqttalabs", String.format("Client: %s is subscribed to topic: %s", client.getClientId(), topic));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    failedSubscribeBroadcastMessage(callbackId, topic, exception.getMessage());

                    Log.i("mqttalabs", String.format("Client: %s failure to subscribe", client.getClientId()), exception);
                }
            });
        } catch (MqttException e) {
            failedSubscribeBroadcastMessage(callbackId, topic, e.getMessage());
            // The client may be null on this path, so the id is read only when a client exists.
            Log.e("mqttalabs", String.format("Client: %s cannot subscribe to topic: %s", client == null ? null : client.getClientId(), topic));
        }
    }

    private void disconnect(String callbackId) {
        try {
            // With no client, the failure broadcast carries Paho's already-disconnected reason.
            if (client == null) throw new MqttException(MqttException.REASON_CODE_CLIENT_ALREADY_DISCONNECTED);
            // Paho takes the quiesce timeout in milliseconds, so in-flight work gets up to 4 ms
            // before the disconnect.
            client.disconnect(4L, null, new IMqttActionListener() {
                @Override
                public void onSuccess(final IMqttToken asyncActionToken) {
                    // The notification is updated before the success broadcast goes out.
                    runNotification("Status: Disconnected", false);
                    try {
                        BroadcastMessage broadcastMessage = new BroadcastMessage(callbackId, "mqtt_plugin_event");
                        broadcastMessage.setType("disconnect");
                        broadcastMessage.setCall("success");
                        broadcastMessage.setConnectionStatus(String.valueOf(client.isConnected()));
                        sendBroadcastMessage(broadcastMessage);

                        asyncActionToken.waitForCompletion();
                    } catch (MqttException exc) {
                        Log.e("mqttalabs", "Error while disconnecting client " + exc.getMessage());
                    }

                    Log.i("mqttalabs", "disconnected");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.i("mqttalabs", " cannot disconnect --> " + exception.getMessage());
                    try {
                        Log.e("mqttalabs", "Error while disconnect client");
                        failedDisconnectBroadcastMessage(callbackId, exception.getMessage());
                        asyncActionToken.waitForCompletion();
                    } catch (MqttException exc) {
                        Log.e("mqttalabs", "Error " + exc.getMessage());
                    }
                }
            });
        } catch (MqttException e) {
            failedDisconnectBroadcastMessage(callbackId, e.getMessage());
        }
    }

    // runs the notification for MQTT service
    private void runNotification(String notifText, boolean showOverLockscreen) {
        Log.i("mqttalabs", "Run notification for foreground service");

        // The fixed callbackId is the key under which the plugin's activateNotificationListener
        // stores its context, so a click reaches that JavaScript callback through the plugin's
        // onNewIntent.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("callbackId", "notificationClickListener");
        notificationIntent.putExtra("message", notifText);
        // Every call uses the same request code and an intent that differs only in extras, so
        // FLAG_UPDATE_CURRENT rewrites one shared PendingIntent, and a click reports the latest
        // notification text.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder notification = new Notification.Builder(this)
                .setContentTitle("Messaging Service")
                .setContentText(notifText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(android.R.drawable.btn_default_small)
                .setOngoing(true);

        if (showOverLockscreen) {
            // Used only for arriving messages; the second argument is the high-priority flag.
            notification.setFullScreenIntent(pendingIntent, showOverLockscreen);
        }

        // Android 8 and later require a channel; calling createNotificationChannel again for an
        // existing id leaves the channel's importance as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_1", "notification_channel", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
            notification.setChannelId("channel_1");
        }

        // The first call makes the service a foreground service, and each later call replaces the
        // notification under the same id.
        startForeground(NOTIFICATION_ID, notification.build());
    }

    private void sendBroadcastMessage(BroadcastMessage data) {
        // The action is the receiver id, "mqtt_plugin_event" for each caller here, which matches
        // the plugin's IntentFilter.
        Intent intent = new Intent(data.getReceiverId());

        intent.putExtra("callbackId", data.getCallbackId());
        intent.putExtra("type", data.getType());
        intent.putExtra("call", data.getCall());
        intent.putExtra("response", data.getResponse());
        intent.putExtra("message", data.getMessage());
        intent.putExtra("connectionStatus", data.getConnectionStatus());

        // The broadcast stays inside the app process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void failedSubscribeBroadcastMessage(String callbackId, String topic, String exc) {
        BroadcastMessage broadcastMessage = new BroadcastMessage(callbackId, "mqtt_plugin_event");
        broadcastMessage.setType("subscribe");
        broadcastMessage.setCall("failure");
        broadcastMessage.setResponse("failed subscribed to " + topic);
        broadcastMessage.setMessage(exc);
        // The null check is needed because a failure can come before any client exists, for
        // example after a malformed URL.
        broadcastMessage.setConnectionStatus(String.valueOf(client != null && client.isConnected()));
        sendBroadcastMessage(broadcastMessage);
    }

    private void failedConnectBroadcastMessage(String callbackId, String exc) {
        BroadcastMessage broadcastMessage = new BroadcastMessage(callbackId, "mqtt_plugin_event");
        broadcastMessage.setType("failure");
        broadcastMessage.setCall("failure");
        broadcastMessage.setResponse("fail to connect");
        broadcastMessage.setMessage(exc);
        broadcastMessage.setConnectionStatus(String.valueOf(client != null && client.isConnected()));
        sendBroadcastMessage(broadcastMessage);
    }

    private void failedDisconnectBroadcastMessage(String callbackId, String exc) {
        BroadcastMessage broadcastMessage = new BroadcastMessage(callbackId, "mqtt_plugin_event");
        broadcastMessage.setType("disconnect");
        broadcastMessage.setCall("failure");
        broadcastMessage.setConnectionStatus(String.valueOf(client != null && client.isConnected()));
        broadcastMessage.setMessage(exc);
        sendBroadcastMessage(broadcastMessage);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, never bound.
        return null;
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The text comes from the client's state at the moment of the broadcast, and a null
            // client counts as not connected.
            String connStatus = client != null && client.isConnected() ? "Connected" : "Not Connected";
            runNotification("Status: " + connStatus, false);
        }
    };


}
