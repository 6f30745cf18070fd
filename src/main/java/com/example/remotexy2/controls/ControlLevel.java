/*
 * Models a receive-only level meter that takes one signed byte per update as a fraction, from -1
 * or 0 up to 1.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlLevel;

public class ControlLevel extends Control {

	/**
	 * Field initializers, including drawType and orientation below, run after super has read type
	 * and before this body. The range checks here therefore see the decoded values.
	 */
	ControlLevel(WirePackage connection, Device device) {
		super(connection, device);

		if (device.getProjectVersion() >= 3) {
			//check drawType
			if ((drawType < 0) || (drawType > 4)) drawType = 0;
		} else {
			//check drawType for old versions
			if ((drawType < 0) || (drawType > 1)) drawType = 0;
		}

		//center level
		center = (type >> 5) & 3;
		// Center comes from type bits 5 and 6 and is used only from project version 3. Values
		// above 2 fall back to 0.
		if (device.getProjectVersion() >= 3) {
			if ((center < 0) || (center > 2)) center = 0;
		} else {
			center = 0;
		}
	}
	public int center = 0;

	public int orientation = ((type & 0x80) == 0 ? 0 : 1);
	public int drawType = type & 7;

	private float value;

	public synchronized float getValue() {
		return value;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		boolean changed = false;

		float old_value = value;

		value = (byte)connection.getNextByte() / 100.0f;

		// Center mode 1 allows -1..1, while other modes clamp at 0 from below. For example, byte
		// 206 reads as -0.5 and becomes 0.
		if (center == 1) {
			if (value < -1.0f) value = -1.0f;
		} else {
			if (value < 0) value = 0;
		}
		if (value > 1.0f) value = 1.0f;

		if (old_value != value)
			changed = true;

		return changed;
	}

	@Override
	public int GetInputDataCount() {
		return 1;
	}

	@Override
	public int GetOutputDataCount() {
		return 0;
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlLevel(control, view);
	}
}
