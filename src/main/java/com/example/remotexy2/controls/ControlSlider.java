/*
 * Models a slider whose value goes out as one signed byte scaled by 100 and can also be set from
 * incoming bytes. The value ranges over -1..1 in center mode 1 and over 0..1 otherwise.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlSlider;

public class ControlSlider extends Control {

	private float value;

	public synchronized void setValue(float _value) {
		if (value != _value) {
			value = _value;
			device.setControlModify();
		}
	}

	public synchronized float getValue() {
		return value;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
		connection.addNextByte((byte)(value * 100.0f));
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		boolean changed = false;

		float oldvalue = value;

		// The byte cast reads 206 as -50, so the value is -0.5. Center mode 1 keeps it, and other
		// modes raise it to 0.
		value = (byte)connection.getNextByte() / 100.0f;

		if (center == 1) {
			if (value < -1.0f) value = -1.0f;
		} else {
			if (value < 0.0f) value = 0.0f;
		}
		if (value > 1.0f) value = 1.0f;

		if (oldvalue != value)
			changed = true;

		return changed;
	}

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 1;
	}

	ControlSlider(WirePackage connection, Device device) {
		super(connection, device);

		autocentering = 0;

		//center level
		center = 0;
		orientation = ((type & 0x80) == 0 ? 0 : 1);

		// Older projects keep autocentering and center at 0. From version 2, bit 4 sets
		// autocentering and bits 5 and 6 set center.
		if (device.getProjectVersion() >= 2) {
			autocentering = (type & 0x10) != 0 ? 1 : 0;
			center = ((type & 0x60) >> 5);
		}

	}
	/**
	 * These fields have no initializers, so the values the constructor assigned are kept.
	 */
	public int autocentering;
	public int center;
	public int orientation;

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlSlider(control, view);
	}

}
