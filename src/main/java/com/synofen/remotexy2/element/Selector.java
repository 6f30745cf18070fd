/*
 * Parses a selector element and creates one string input variable, shown by TextWidget2. Channel
 * and polarity come from the optional version-17 flags byte with fallbacks, colour bytes follow
 * from version 8, and a final length byte sizes the variable.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.StringVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.TextWidget2;

public class Selector extends Element {
	public int channel = 0;
	public int polarity = 1;
	public StringVariable input = null;						// input variable

	@Override
	public boolean parse(PacketCodec dec) {
		// read flags
		if (device.version>=17) { Short t = dec.readByte(); if (t==null) return false; flags = (short)t; }
		// parse flags
			// bits 0-1 - channel (default - 0)
		channel = flags & 3;
		// Flags 0x03 give channel 3, which is outside 0-2 and resets to 0; below version 3 the
		// default is always used.
		if (device.version<3 || channel<0 || channel>2) channel = 0;
			// bit 2 - polarity (default - 1)
		polarity = ((flags>>2) & 1);
		// Bit 2 can only yield 0 or 1, so only the version check changes it here.
		if (device.version<3 || polarity<0 || polarity>1) polarity = 1;

		// read special parameters
		if (device.version>=8) {
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			secondColorIndex = (short)t;
		}

		// The length byte is read for every version; if it is missing, false is returned and no
		// variable is added.
		Short maxLength = dec.readByte();
		if (maxLength==null) return false;

		input = new StringVariable(device, Variable.Direction.Input, maxLength);
		variables.add(input);
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new TextWidget2(this, parent);
	}
}
