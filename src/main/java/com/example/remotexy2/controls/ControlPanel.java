/*
 * Models a decorative panel that stores its header type byte as a drawing style and exchanges no
 * live data.
 */
package com.example.remotexy2.controls;

import com.example.remotexy2.Device;
import com.example.remotexy2.DeviceView;
import com.example.remotexy2.WirePackage;
import com.example.remotexy2.viewcontrols.ViewControl;
import com.example.remotexy2.viewcontrols.ViewControlPanel;

public class ControlPanel extends Control {

	public int drawType = 0;

	ControlPanel(WirePackage connection, Device device) {
		super(connection, device);

		drawType = type;
	}

	/**
	 * Writes nothing, which matches an output count of zero.
	 */
	@Override
	public void FillValue(WirePackage connection) {
	}

	@Override
	public boolean UpdateValue(WirePackage connection) {
		return false;
	}

	@Override
	public int GetInputDataCount() {
		return 0;
	}

	@Override
	public int GetOutputDataCount() {
		return 0;
	}

	@Override
	public ViewControl createView(final Control control, final DeviceView view) {
		return new ViewControlPanel(control, view);
	}

}
