/*
 * Abstract hook that a subclass implements to act when an activity is connected.
 */
package com.synofen.remotexy2.service;

import com.synofen.remotexy2.ui.BaseActivity;

public abstract class DeviceHandler {

    public abstract void onConnected(BaseActivity connection);

}
