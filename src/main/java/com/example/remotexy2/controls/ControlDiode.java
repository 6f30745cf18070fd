/*
 * Models an indicator lamp with up to three colour channels, chosen by bits of the header type
 * byte. It only receives values and sends nothing.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlDiode;

public class ControlDiode extends Control {

	int value_r = 0;
	int value_g = 0;
	int value_b = 0;
	public int drawType = 0;
	public boolean color_r = false;
	public boolean color_g = false;
	public boolean color_b = false;

	public synchronized int getValue_r() {
		return value_r;
	}
	public synchronized int getValue_g() {
		return value_g;
	}
	public synchronized int getValue_b() {
		return value_b;
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
	}

	/**
	 * Reads one byte for each enabled channel in red, green, blue order, which matches
	 * GetInputDataCount. Disabled channels keep their previous value, and the method returns true
	 * if any channel differs from before.
	 */
	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
		boolean changed = false;

		int old_value_r = value_r;
		int old_value_g = value_g;
		int old_value_b = value_b;

		if (color_r)
			value_r = connection.getNextByte();

		if (color_g)
			value_g = connection.getNextByte();

		if (color_b)
			value_b = connection.getNextByte();

		if (    (old_value_r != value_r) |
				(old_value_g != value_g) |
				(old_value_b != value_b) )
			changed = true;

		return changed;
	}

	@Override
	public int GetInputDataCount() {
		return (color_r ? 1 : 0) + (color_g ? 1 : 0) + (color_b ? 1 : 0);
	}

	@Override
	public int GetOutputDataCount() {
		return 0;
	}

	ControlDiode(WirePackage connection, Device device) {
		super(connection, device);

		// Type bit 2 enables red, bit 1 green and bit 0 blue. For example, type 5 enables red and
		// blue, so each update reads two bytes.
		color_r = (type & 4) != 0;
		color_g = (type & 2) != 0;
		color_b = (type & 1) != 0;

		// Bit 3 selects the drawing style, but only from project version 3.
		if (device.getProjectVersion() >= 3)
			drawType = (type >> 3) & 1;
		else
			drawType = 0;
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlDiode(control, view);
	}

}
