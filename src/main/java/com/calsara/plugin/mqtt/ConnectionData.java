/*
 * Carries the connect settings from the plugin to the service as one object; implementing
 * Serializable is what lets the whole bean travel as a single intent extra. It only holds values,
 * and no setter checks what it is given.
 */
package com.calsara.plugin.mqtt;

import java.io.Serializable;

/**
 * The connect arguments that CordovaMqTTPlugin puts on the service's intent as the extra
 * "connData".
 */
public class ConnectionData implements Serializable {
    private String url;
    private String cid;
    /**
     * These three primitives default to 0, false and 0 when their setters are never called.
     */
    private int keepAliveInterval;
    private boolean cleanSession;
    private int connTimeOut;
    private String userName;
    private String password;
    private String clientVersion;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getConnTimeOut() {
        return connTimeOut;
    }

    public void setConnTimeOut(int connTimeOut) {
        this.connTimeOut = connTimeOut;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
