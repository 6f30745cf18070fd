/*
 * Base class for connection steps. It holds the device, the configId a subclass records, and a
 * State that subclasses set to signal a password request.
 */
package com.synofen.remotexy2.step;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.connection.PacketStream;
import com.synofen.remotexy2.r.Result;

public abstract class Step {
	Device device = null;
	long configId = 0;
	State state = State.NO;

	public Step(Device device) {
		this.device = device;
	}

	public long getConfigId() {
		return configId;
	}

	/**
	 * NEEDPASSWORD is set only by subclasses, through setState.
	 */
	public enum State { NO, NEEDPASSWORD };

	public abstract Result execute(PacketStream s);

	protected void setState(State s) { this.state = s; }
	public State getState() { return this.state; }
}
