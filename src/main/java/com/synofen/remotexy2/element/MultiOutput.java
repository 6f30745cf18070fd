package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.UnsignedByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ColorWheelWidget;
import com.synofen.remotexy2.widget.ElementPainter;

/**
 * Element with three unsigned byte outputs, drawn by ColorWheelWidget; all three are created on
 * every successful parse.
 */
public class MultiOutput extends Element {
	public UnsignedByteVariable outputFirst = null;			// output variable 1
	public UnsignedByteVariable outputSecond = null;		// output variable 2
	public UnsignedByteVariable outputThird = null;			// output variable 3

	@Override
	public boolean parse(PacketCodec dec) {
		// read special parameters
		if (device.version>=8) {
			// colorIndex and secondColorIndex exist only from protocol version 8; older configurations
			// leave both fields at the values Element already holds. A missing byte aborts
			// parsing.
			Short t = dec.readByte();
			if (t==null) return false; 
			colorIndex = (short)t;
			t = dec.readByte();
			if (t==null) return false;
			secondColorIndex = (short)t;
		}

		outputFirst = new UnsignedByteVariable(device, Variable.Direction.Output);		// create variable
		outputSecond = new UnsignedByteVariable(device, Variable.Direction.Output);	// create variable
		outputThird = new UnsignedByteVariable(device, Variable.Direction.Output);		// create variable
		// Outputs go into the list in order first, second, third.
		variables.add(outputFirst);	// add variable to the list of variables
		variables.add(outputSecond);	// add variable to the list of variables
		variables.add(outputThird);	// add variable to the list of variables
		return true;
	}
	@Override
	public ElementPainter createView(DeviceView parent) {
		return new ColorWheelWidget(this, parent);
	}
}
