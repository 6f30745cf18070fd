/*
 * Models a two-axis joystick whose position, each axis in -1..1, goes out as two signed bytes
 * scaled by 100. The view can set the position through setValues. When G-sensor mode is on,
 * sensorEvent sets it instead: it remaps accelerometer axes for screen orientation, applies
 * inversion, sensitivity and a user zero point, clamps, and calls setValues.
 */
package com.example.remotexy2.controls;

import android.hardware.Sensor;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.MainDataBase;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlJoystick;

public class ControlJoystick extends Control {

	private float value_x;
	private float value_y;

	public synchronized float getValue_x() {
		return value_x;
	}
	public synchronized float getValue_y() {
		return value_y;
	}

	public synchronized void setValues(float _value_x, float _value_y) {
		if ((value_x != _value_x) |
			(value_y != _value_y)) {
			value_x = _value_x;
			value_y = _value_y;
			device.setControlModify();
		}
	}

	@Override
	public synchronized void FillValue(WirePackage connection) {
		// Scaling by 100 and then casting keeps two decimals, so -0.5 is sent as -50.
		connection.addNextByte((byte)(value_x * 100.0f));
		connection.addNextByte((byte)(value_y * 100.0f));
	}

	@Override
	public synchronized boolean UpdateValue(WirePackage connection) {
	    // The byte cast makes 206 read as -50, giving -0.5. Results are clamped to -1..1, and the
	    // method returns false in every case.
	    value_x = (byte)connection.getNextByte() / 100.0f;
	    value_y = (byte)connection.getNextByte() / 100.0f;
	    if (value_x < -1.0f) value_x = -1.0f;
	    if (value_x > 1.0f) value_x = 1.0f;
	    if (value_y < -1.0f) value_y = -1.0f;
	    if (value_y > 1.0f) value_y = 1.0f;
		return false;
	}

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 2;
	}

	public int gInverseX = 0;
	public int gInverseY = 0;
	public float gSensitivity = 0.0f;
	public int gsensorpos;
	private boolean value_g = false;
	private float gvalue_x = 0.0f;
	private float gvalue_y = 0.0f;
	private float gcenterZero_x = 0.0f;
	private float gcenterZero_y = 0.0f;
	public int centerpos;
	public int autocentering;

	public synchronized boolean getGSensorValue() {
		return value_g;
	}

	public synchronized void setGSensorValue(boolean v) {
		value_g = v;
	}

	/**
	 * Adds the current offset-adjusted reading to the zero point, so the present tilt reads as
	 * zero afterwards. For example, a zero of 0.2 and a reading of 0.3 give a new zero of 0.5.
	 */
	public synchronized void setGSensorZero() {
		gcenterZero_x += gvalue_x;
		gcenterZero_y += gvalue_y;
	}

	@Override
	public boolean sensorEvent(int sensorEvent, float[] values, int orientation) {
		boolean result = true;

		if ((sensorEvent == Sensor.TYPE_ACCELEROMETER) && (value_g)) {
			float x = 0;
			float y = 0;

			// Orientations 0 to 3 swap and negate the accelerometer axes to follow screen
			// rotation. Any other value leaves both axes at 0.
			if (orientation == 0) {
				x = values[0];
				y = -values[1];
			} else
			if (orientation == 1) {
				x = values[1];
				y = -values[0];
			} else
			if (orientation == 2) {
			 	x = -values[0];
			 	y = values[1];
			} else
			if (orientation == 3) {
			 	x = -values[1];
			 	y = values[0];
			}

			if (gInverseX != 0) x = -x;
			if (gInverseY != 0) y = -y;
			// The unclamped result is stored in gvalue so that setGSensorZero can shift the zero
			// point by it.
			x = x / gSensitivity - gcenterZero_x;
			y = y / gSensitivity - gcenterZero_y;

			gvalue_x = x;
			gvalue_y = y;

			if (x < -1.0f) x = -1.0f;
			if (x > 1.0f) x = 1.0f;
			if (y < -1.0f) y = -1.0f;
			if (y > 1.0f) y = 1.0f;

			setValues(x, y);
		} else {
			result = false;
		}

		return result;
	}

	ControlJoystick(WirePackage connection, Device device) {
		super(connection, device);

		//type control
		int t = type & 31;
		// The low five type bits pack two numbers in base 5. For example, 12 gives G-sensor
		// position 2 and center position 2.
		gsensorpos = t / 5;
		centerpos = t - gsensorpos * 5;
		if (device.getProjectVersion() > 3)
			autocentering = (type & 32) >> 5;
		else
			autocentering = centerpos == 0 ? 1 : 0;

		//get const G-sensor
		MainDataBase mainDataBase = device.service.getDataBase();
		gInverseX = mainDataBase.getIntConstant("GSensorInverseX", 0);
		gInverseY = mainDataBase.getIntConstant("GSensorInverseY", 0);
		// The default setting of 50 gives a divisor of 3.0, so an accelerometer reading of 3.0
		// maps to full deflection before the zero point is subtracted.
		gSensitivity = 5.0f - (float)mainDataBase.getIntConstant("GSensorSensitivity", 50) / 25.0f;
	}


	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlJoystick(control, view);
	}

}
