/*
 * Defines the four exchanges Device's loop runs over a PacketStream, each returning a Result:
 * cloud registration, status read, full variable read and output send. The device attaches it as a
 * listener to its variables.
 */
package com.synofen.remotexy2.protocol;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.variable.VariableListener;

public abstract class BoardProtocol implements VariableListener {
	Device device;
	/**
	 * Set when the board reports a change; the loop then does a full variable read.
	 */
	public Boolean changed = false;
	
	public BoardProtocol(Device device) {
		this.device = device;
	}
	
	public abstract Result registerCloud(PacketStream link);	
	public abstract Result receiveStatus(PacketStream link);
	public abstract Result receiveVariables(PacketStream link, boolean force);
	public abstract Result sendVariables(PacketStream link);

	
	@Override
	public void onChanged(Variable variable, VariableListener sender) {
	
	}
}
