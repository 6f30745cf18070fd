package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.ScrollTextWidget;

import java.util.ArrayList;

/**
 * Element drawn by ScrollTextWidget; it creates no variable, so nothing is added to variables.
 */
public class StringListElement extends Element {
	public ArrayList<String> lines = new ArrayList<String>();
	public int lineCount = 6;

	@Override
	public boolean parse(PacketCodec dec) {
		// The three bytes are read for every version, in the order colorIndex, default, line count.
		Short t = dec.readByte();
		if (t==null) return false;
		colorIndex = (short)t;
		t = dec.readByte();
		if (t==null) return false;
		secondColorIndex = (short)t;
		t = dec.readByte();
		if (t==null) return false;
		lineCount = (short)t;

		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new ScrollTextWidget(this, parent);
	}
}
