package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.variable.BinaryVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.Switch;

/**
 * Element with a binary output plus text and hint strings, drawn by Switch.
 */
public class TextElement2 extends Element {
	public int align = 0;
	public int minValue;
	/**
	 * Chained assignment sets both to ArgbColor.DEFAULT; they keep it below version 8.
	 */
	public int maxValue = minValue = ArgbColor.DEFAULT;
	public String text = "";
	public String hint = "";
	public BinaryVariable textOutput = null;			// text output variable

	@Override
	public boolean parse(PacketCodec dec) {
		// read flags
		if (device.version>=17) { Short t = dec.readByte(); if (t==null) return false; flags = (short)t; }

		// read special parameters
		if (device.version>=8) {
			// parse flags
				// bits 0-1 - alignment
			align = (flags & 3);
			// From version 8, four bytes follow in the order colorIndex, default, min, max; alignment
			// from bits 0-1 is decoded only in this case.
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			secondColorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			minValue = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			maxValue = (short)t;
		}

		// Text and hint are read for every version, text first; a null string aborts parsing.
		text = dec.readString();
		if (text==null) return false;
		hint = dec.readString();
		if (hint==null) return false;

		textOutput = new BinaryVariable(device, Variable.Direction.Output);
		variables.add(textOutput);
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new Switch(this, parent);
	}
}
