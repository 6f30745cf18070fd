package com.synofen.remotexy2.r;

import com.synofen.remotexy2.ui.BaseActivity;

/**
 * Message from the application's systems to the open activities. source is the object the event
 * is about (the Device for DEVICE_CHANGED_STATE), or null.
 */
public class AppEvent {

    public enum EventType {
        DEVICE_CHANGED_STATE,
        BLUETOOTH_SYSTEM_CHANGE_STATE,
        BLUETOOTH_SYSTEM_DEVICES_UPDATE,
        BLUETOOTH_SYSTEM_BLEDEVICES_UPDATE,
        WIFI_SYSTEM_CHANGE_STATE,
        WIFI_SYSTEM_DEVICES_UPDATE,
        WIFI_SYSTEM_ENABLED,
        WIFI_SYSTEM_DISABLED,
        USB_SYSTEM_DEVICES_UPDATE,
        ETHERNET_SYSTEM_DEVICES_UPDATE,
        LICENSE_DENY
    }

    public EventType type;
    public Object source;

    public AppEvent(EventType type) {
        this(type, null);
    }

    public AppEvent(EventType type, Object source) {
        this.type = type;
        this.source = source;
    }

    // onMessage runs on the activity's UI thread.
    public void deliverTo(final BaseActivity a) {
        a.postToUi(() -> a.onMessage(this));
    }
}
