/*
 * Models an on/off switch whose state goes out as one byte. Its on and off captions are read as
 * two consecutive zero-terminated strings.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlSwitch;

public class ControlSwitch extends Control {

	public String text_on = "";
	public String text_off = "";
	private boolean value = false;

	/**
	 * Marks the device modified only when the state really changes.
	 */
	public synchronized void setValue(boolean b) {
		if (value != b) {
			value = b;
			device.setControlModify();
		}
	}

	public synchronized boolean getValue() {
		return value;
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		// Unlike setValue, an incoming change returns true without calling
		// device.setControlModify.
		boolean b = connection.getNextByte() != 0;
		if (value != b) {
			value = b;
			return true;
		}
		return false;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
		connection.addNextByte((byte)(value ? 1 : 0));
	}

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 1;
	}

	ControlSwitch(WirePackage connection, Device device) {
		super(connection, device);

		short r;
		byte[] str = new byte[1024];
		int str_i = 0;
		// Bytes beyond 1024 are consumed but dropped, so the next string still starts after the
		// terminator.
		while ((r = connection.getNextByte()) != 0) {
			if (str_i < str.length) {
				str[str_i++] = (byte)r;
			}
		}
		text_on = new String(str, 0, str_i);

		// The buffer is reused, and resetting the index makes the off caption start fresh.
		str_i = 0;
		while ((r = connection.getNextByte()) != 0) {
			if (str_i < str.length) {
				str[str_i++] = (byte)r;
			}
		}
		text_off = new String(str, 0, str_i);
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlSwitch(control, view);
	}

}
