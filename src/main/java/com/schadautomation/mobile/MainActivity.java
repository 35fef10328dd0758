package com.schadautomation.mobile;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's only activity: Cordova reads res/xml/config.xml and loads its launch URL. The MQTT
 * service's notification opens it again, and Cordova hands that intent on to the plugins.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
