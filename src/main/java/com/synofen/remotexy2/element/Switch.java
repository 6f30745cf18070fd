/*
 * Parses a switch element and registers one byte output variable, drawn by Slider. Flags give
 * inverted, latching and mode, and from version 8 two colour bytes follow.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.Slider;

public class Switch extends Element {
	public int inverted;
	public int latching = 0;
	public int mode = 0;
	public ByteVariable outputHandle = null;		// output variable

	@Override
	public boolean parse(PacketCodec dec) {
		// read flags
		if (device.version>=17) { Short t = dec.readByte(); if (t==null) return false; flags = (short)t; }
		// parse flags
			// bit 4 - latching
			// bits 5-6 - mode
			// bit 7 - inverted
		inverted = (((flags & 0x80)!=0)?1:0);
		// Latching and mode stay 0 below version 2; flags 0xD0 give latching 1, mode (0x40>>5)=2
		// and inverted 1.
		if (device.version>=2)
			{ latching = (((flags & 0x10)!=0)?1:0); mode = (flags & 0x60)>>5; }

		// read special parameters
		if (device.version>=8) {
			// Both colour bytes are required from version 8; a missing one returns false.
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			secondColorIndex = (short)t;
		}

		outputHandle = new ByteVariable(device, Variable.Direction.Output);		// create variable
		variables.add(outputHandle);													// add variable to the list of variables
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new Slider(this, parent);
	}
}
