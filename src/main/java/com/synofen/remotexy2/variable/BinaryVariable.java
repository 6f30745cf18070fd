/*
 * Holds one boolean that is sent and received as a single byte, 1 for true and 0 for false. Every
 * setter funnels into setBooleanValueAt, which swaps the value under valueLock and then hands the
 * change flag, source and time to the inherited update for storage and listeners. The numeric and
 * text views all read the same flag.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

public class BinaryVariable extends Variable
{
	private Boolean value = false;
	private final Object valueLock = new Object();

	public BinaryVariable(Device connection, Direction direction)
	{
		super(connection, direction);
	}

	private void setBooleanValue(boolean val, VariableListener source)
	{
		setBooleanValueAt(val, source, System.currentTimeMillis());
	}

	/**
	 * Only the comparison and the assignment are locked; update runs after the synchronized block,
	 * so the listeners it calls are never invoked while valueLock is held.
	 */
	private void setBooleanValueAt(boolean val, VariableListener source, long timestamp)
	{
		boolean updated = false;

		synchronized (valueLock)
		{
			if (value != val)
			{
				value = val;
				updated = true;
			}
		}

		this.update(updated, source, timestamp);
	}

	private boolean getValue()
	{
		synchronized (valueLock)
		{
			return value;
		}
	}

	/**
	 * Appends a point and zeros to "1" or "0", so true with 2 decimals reads "1.00".
	 */
	@Override
	public String formatDecimals(int decimals)
	{
		String res = asString();

		if (decimals > 0)
		{
			res += ".";

			for (int i = 0; i < decimals; i++)
				res += "0";
		}

		return res;
	}

	@Override
	public DataType getType()
	{
		return DataType.Binary;
	}

	@Override
	public void publish()
	{
		this.storage.addBooleanHistory(device.lockId, this.index, this.timestamp, this.value);
	}

	@Override
	public void writeTo(PacketCodec packet)
	{
		boolean val = getValue();
		packet.addByte((byte) (val ? 1 : 0));
	}

	@Override
	public void setFromString(String val, VariableListener reader)
	{
		// Any non-empty string but "0", the text asString gives for false, sets true.
		setBooleanValue(!val.equals("") && !val.equals("0"), reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		setBooleanValue(val, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		Short d;

		// Any non-zero byte reads as true; a null byte leaves the value untouched and returns
		// false.
		d = packet.readByte();
		if (d == null)
			return false;
		setBooleanValueAt(d != 0, reader, packet.getLastReceived());
		return true;
	}

	@Override
	public boolean asBoolean()
	{
		return getValue();
	}

	@Override
	public int getByteSize()
	{
		return 1;
	}

	@Override
	public double asDouble()
	{
		return (getValue() ? 1 : 0);
	}

	@Override
	public int asInt()
	{
		return getValue() ? 1 : 0;
	}

	@Override
	public String asString()
	{
		return getValue() ? "1" : "0";
	}

}
