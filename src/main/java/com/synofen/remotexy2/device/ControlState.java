/*
 * Holds one panel's visibility for a device and, when the flags byte asks for it, mirrors that
 * visibility into a binary output variable. The connector exists only after readFlags has run;
 * from then on setVisible pushes changes out, and onChanged takes in changes made by others and
 * wakes the device.
 */
package com.synofen.remotexy2.device;

import com.synofen.remotexy2.variable.BinaryVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public class ControlState implements VariableListener {

	public ControlState(Device device, int index) {
		this.device = device;
		this.index = index;
	};
	
	Device device;
	public int index;
	public boolean hasInput = false;
	public Variable outputConnector = null;
	public boolean followsOutput = false;
	public boolean visible = false;

	@Override
	public void onChanged(Variable var, VariableListener sender) {
		// Changes this object wrote itself through setVisible are skipped, so a write does not
		// echo back; only other senders update visible and call device.resume().
		if (sender != this) {
			visible = var.asBoolean();
			device.resume();
		}
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (outputConnector != null) {
			outputConnector.setFromBoolean(visible, this);
		}
	}
	
	
	
	/**
	 * Bit 1 sets hasInput, bit 2 creates the connector and subscribes to it, and bit 4 sets
	 * followsOutput. Returns false only when the byte is missing.
	 */
	public boolean readFlags(PacketCodec reader) {
		
		Short flags = reader.readByte();
		if (flags == null)
			return false;
		
		if ((flags & 1) != 0)
			hasInput = true;

		if ((flags & 2) != 0) {
			outputConnector = new BinaryVariable(device, Variable.Direction.Output);
			outputConnector.addListener(this);
		}
		
		if ((flags & 4) != 0)
			followsOutput = true;

		// flag 4 only applies together with the output connector
		if (outputConnector == null)
			followsOutput = false;
		
		return true;
	}
	
	
}
