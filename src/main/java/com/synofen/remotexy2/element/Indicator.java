/*
 * Parses an indicator element from a configuration packet and registers one unsigned-byte output
 * variable, drawn by LetterSelector. From version 17 a flags byte supplies a 4-bit index and an
 * inverted bit, and from version 8 two colour bytes follow.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.UnsignedByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.LetterSelector;

public class Indicator extends Element {
	public int index;
	public int inverted;
	public UnsignedByteVariable outputHandle = null;		// output variable

	@Override
	public boolean parse(PacketCodec dec) {
		// read flags
		if (device.version>=17) { Short t = dec.readByte(); if (t==null) return false; flags = (short)t; }
		// parse flags
			// bits 0-3 - index
			// bit 7 - inverted
		index = (flags & 0x0F);
		// With flags 0x83, index is 3 and inverted is 1; before version 17 the flags field is not
		// read here.
		inverted = (((flags & 0x80)!=0)?1:0);

		// read special parameters
		if (device.version>=8) {
			// A short packet returns false before the output variable is created.
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			secondColorIndex = (short)t;
		}

		outputHandle = new UnsignedByteVariable(device, Variable.Direction.Output);	// create variable
		variables.add(outputHandle);													// add variable to the list of variables
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new LetterSelector(this, parent);
	}
}
