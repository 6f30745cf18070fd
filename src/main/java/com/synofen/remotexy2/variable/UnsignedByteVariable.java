/*
 * Holds an unsigned 8-bit number, clamped to 0..255 and sent as one byte. Every setter, including
 * the public setUnsigned, ends in setUnsignedValueAt, which clamps, compares and stores under
 * valueLock, then passes the change flag to the inherited update. It reports the Int type.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

public class UnsignedByteVariable extends Variable
{
	private Integer value = 0;
	private final Object valueLock = new Object();

	public UnsignedByteVariable(Device connection,
			Direction direction)
	{
		super(connection, direction);
	}

	/**
	 * 300 is stored as 255 and -5 as 0, which keeps the full value within the 8 bits that writeTo
	 * sends.
	 */
	private void setUnsignedValueAt(int val, VariableListener source, long timestamp)
	{
		if (val > 255)
			val = 255;

		boolean updated = false;

		if (val < 0)
			val = 0;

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

	private void setUnsignedValue(int val, VariableListener source)
	{
		setUnsignedValueAt(val, source, System.currentTimeMillis());
	}

	private int getValue()
	{
		synchronized (valueLock)
		{
			return value;
		}
	}

	@Override
	public DataType getType()
	{
		return DataType.Int;
	}

	@Override
	public void publish()
	{
		this.storage.addIntegerHistory(this.device.lockId, this.index, this.timestamp, this.value);
	}

	public void setUnsigned(int val, VariableListener source)
	{
		setUnsignedValue(val, source);
	}

	@Override
	public void writeTo(PacketCodec packet)
	{
		int val = getValue();
		// val & 255 keeps the low 8 bits; 200 becomes the byte -56, which has the same bit
		// pattern.
		byte d = (byte) (val & 255);
		packet.addByte(d);
	}

	/**
	 * Unparseable text sets 0.
	 */
	@Override
	public void setFromString(String val, VariableListener reader)
	{
		int res = 0;
		try
		{
			res = Integer.parseInt(val);
		} catch (Exception e)
		{
		}

		setUnsignedValue(res, reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		int res = val ? 1 : 0;
		setUnsignedValue(res, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		final Short d = packet.readByte();
		if (d == null)
			return false;

		// shortValue passes the read value on as it is, unlike the byteValue used for signed
		// bytes, so it is not reinterpreted as signed; anything outside 0..255 is clamped.
		setUnsignedValueAt(d.shortValue(), reader, packet.getLastReceived());

		return true;
	}

	@Override
	public boolean asBoolean()
	{
		return getValue() != 0;
	}

	@Override
	public int getByteSize()
	{
		return 1;
	}

	@Override
	public double asDouble()
	{
		return getValue();
	}

	@Override
	public int asInt()
	{
		return getValue();
	}

	@Override
	public String asString()
	{
		return Integer.toString(getValue());
	}

}
