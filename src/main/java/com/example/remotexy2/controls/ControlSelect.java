/*
 * Models a multi-position selector whose chosen index goes out as one byte. The number of
 * positions and the orientation come from the header type byte.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlSelect;

public class ControlSelect extends Control {

	private int value = 0;

	public synchronized int getValue() {
		return value;
	}

	public synchronized void setValue(int _value) {
		if (value != _value) {
			value = _value;
			device.setControlModify();
		}
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
		connection.addNextByte((byte)value);
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		boolean changed = false;

		int old_value = value;
		value = connection.getNextByte();
		// An index at or above the position count is clamped to the last position. For example, 7
		// with 3 positions becomes 2.
		if (value >= positions) value = positions - 1;
		if (old_value != value)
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

	ControlSelect(WirePackage connection, Device device) {
		super(connection, device);
	}

	/**
	 * These initializers run after super has read type. The low four bits give the position count
	 * and bit 7 gives the orientation.
	 */
	public int positions = type & 15;
	public int orientation = (type & 0x80) != 0 ? 1 : 0;

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlSelect(control, view);
	}

}
