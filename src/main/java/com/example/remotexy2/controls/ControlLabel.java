/*
 * Models a static text label. Its text is read once from the description, and it carries no live
 * data in either direction.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlLabel;

public class ControlLabel extends Control {

	public String text;

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 0;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		return false;
	}

	ControlLabel(WirePackage connection, Device device) {
		super(connection, device);

		// The text ends at a zero byte. Only the first 1024 bytes are kept, and any further bytes
		// are read and discarded.
		byte[] str = new byte[1024];
		int str_i = 0;
		short r;
		while ((r = connection.getNextByte()) != 0) {
			if (str_i < str.length) {
				str[str_i++] = (byte)r;
			}
		}
		text = new String(str, 0, str_i);
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlLabel(control, view);
	}

}
