/*
 * Builds UI control models from a wire package that describes a device's interface.
 * CreateNewControl reads a kind byte and hands the package to the matching subclass. That
 * subclass's constructor first runs the shared header read here, then reads its own extra bytes,
 * such as strings or a text length. Live values then move through UpdateValue, which parses
 * incoming bytes, and FillValue, which appends outgoing bytes. In every subclass shown,
 * GetOutputDataCount equals the number of bytes FillValue writes.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;

public abstract class Control {
	public int id;
	public int type;
	public int left;
	public int top;
	public int width;
	public int height;
	public int color;

	Device device = null;

	/**
	 * Returns null for any kind byte outside the ten listed, so callers must handle a null
	 * control.
	 */
	public static Control CreateNewControl(WirePackage connection, Device device) {
		Control control = null;
		int controlType = connection.getByte();

		switch (controlType) {
		case 0x01:
			control = new ControlButton(connection, device);
			break;

		case 0x02:
			control = new ControlSwitch(connection, device);
			break;

		case 0x03:
			control = new ControlSelect(connection, device);
			break;

		case 0x04:
			control = new ControlSlider(connection, device);
			break;

		case 0x05:
			control = new ControlJoystick(connection, device);
			break;

		case 0x41:
			control = new ControlDiode(connection, device);
			break;

		case 0x42:
			control = new ControlLevel(connection, device);
			break;

		case 0x43:
			control = new ControlText(connection, device);
			break;

		case 0x81:
			control = new ControlLabel(connection, device);
			break;

		case 0x82:
			control = new ControlPanel(connection, device);
			break;

		default:
			break;
		}

		return control;
	}

	public Control(WirePackage connection, Device device) {
		this.device = device;
		id = connection.getNextByte();
		type = connection.getNextByte();
		left = connection.getNextByte();
		top = connection.getNextByte();
		width = connection.getNextByte();
		height = connection.getNextByte();
		color = connection.getNextByte();

		// Left and top arrive as unsigned bytes, and values above 128 wrap to negative: 200
		// becomes -56 and 255 becomes -1.
		if (left > 128) {
			left -= 256;
		}
		if (top > 128) {
			top -= 256;
		}
	}

	public boolean sensorEvent(int sensorEvent, float[] values, int orientation) {
		return false;
	}

	public abstract int GetInputDataCount();
	public abstract int GetOutputDataCount();
	public abstract boolean UpdateValue(WirePackage connection);
	public abstract void FillValue(WirePackage connection);
	public void Destroy() {};
	public abstract ViewControl createView(Control c, DeviceView v);
}
