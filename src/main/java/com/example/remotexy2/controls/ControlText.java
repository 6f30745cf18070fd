/*
 * Models a receive-only text field that takes a fixed block of textlength bytes per update.
 * Alignment and background flags come from the header type byte.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlText;

public class ControlText extends Control {

	public int center = 0;
	public int background = 1;
	private String text = "";

	public synchronized String getValue() {
		// Copies under the lock, so the caller gets the text as it stood during this call.
		String _text = new String(text);
		return _text;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		boolean changed = false;

		byte[] buf = new byte[textlength];
		boolean f = true;
		int i;
		int l = 0;
		// All textlength bytes are always read, but only those before the first zero form the
		// text. For example, 'A','B',0,'C' gives "AB".
		for (i = 0; i < textlength; i++) {
			buf[i] = (byte)connection.getNextByte();
			if (buf[i] == 0) f = false;
			if (f) l++;
		}
		String new_text = new String(buf, 0, l);
		if (!text.equals(new_text)) {
			text = new_text;
			changed = true;
		}

		return changed;
	}

	@Override
	public int GetInputDataCount() {
		return textlength;
	}

	@Override
	public int GetOutputDataCount() {
		return 0;
	}

	public int textlength;

	ControlText(WirePackage connection, Device device) {
		super(connection, device);
		// The length byte follows the common header, so it is read right after super.
		textlength = connection.getNextByte();

		center = type & 3;
		if (device.getProjectVersion() >= 3) {
			if ((center < 0) || (center > 2)) center = 0;
		} else {
			center = 0;
		}

		background = (type >> 2) & 1;
		if (device.getProjectVersion() >= 3) {
			if ((background < 0) || (background > 1)) background = 1;
		} else {
			background = 1;
		}
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlText(control, view);
	}
}
