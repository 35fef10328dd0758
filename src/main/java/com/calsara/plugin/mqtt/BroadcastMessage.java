/*
 * Holds one reply: two ids fixed by the constructor, and five text fields that stay null until
 * their setters run. The field names match the keys of the JSON replies the tests check: type,
 * call, response, message and connectionStatus.
 */
package com.calsara.plugin.mqtt;

/**
 * One reply of MqttForegroundService: the receiver id is the broadcast's action, the callback id
 * names the JavaScript callback that hears it.
 */
public class BroadcastMessage {
    private final String callbackId;
    private final String receiverId;
    /**
     * Any of these may be left null; in the tests the connected reply has no message key, while
     * the failure replies do.
     */
    private String type;
    private String call;
    private String response;
    private String message;
    /**
     * Text rather than a boolean: the replies in the tests carry it as "true" or "false".
     */
    private String connectionStatus;

    public BroadcastMessage(String callbackId, String receiverId) {
        this.callbackId = callbackId;
        this.receiverId = receiverId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
