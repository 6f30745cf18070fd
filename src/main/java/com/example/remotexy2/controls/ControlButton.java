/*
 * Models a push button whose state goes out as one byte, 1 or 0, and whose label is read once from
 * the description.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlButton;

public class ControlButton extends Control {

	public int drawType = 0;
	public String text = "";
	private boolean value = false;

	public synchronized boolean getValue() {
		return value;
	}

	/**
	 * Marks the device modified only when the state actually changes, so repeated calls with the
	 * same value do not mark it again.
	 */
	public synchronized void setValue(boolean _value) {
		if (value != _value) {
			value = _value;
			device.setControlModify();
		}
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
		connection.addNextByte((byte)(value ? 1 : 0));
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		value = connection.getNextByte() != 0;
		value = false;
		return false;
	}

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 1;
	}

	ControlButton(WirePackage connection, Device device) {
		super(connection, device);

		// From project version 2 the header type byte is reused as the drawing style, while older
		// projects keep style 0.
		if (device.getProjectVersion() >= 2)
			drawType = type;

		//read text
		byte[] str = new byte[1024];
		int str_i = 0;
		short r;
		// Reads a zero-terminated string. Bytes past 1024 are still consumed, which keeps the
		// reader past the terminator, but they are dropped from the text.
		while ((r = connection.getNextByte()) != 0) {
			if (str_i < str.length) {
				str[str_i++] = (byte)r;
			}
		}
		text = new String(str, 0, str_i);
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlButton(control, view);
	}

}
