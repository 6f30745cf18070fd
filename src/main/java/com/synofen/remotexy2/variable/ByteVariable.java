/*
 * Keeps a signed 8-bit number, clamped to -128..127, and exchanges it with the packet as one byte.
 * All writes route through setByteValueAt, which clamps, compares and stores under valueLock, then
 * passes the result to the inherited update. It reports the Int type.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

public class ByteVariable extends Variable
{
	private Integer value = 0;
	private final Object valueLock = new Object();

	public ByteVariable(Device connection, Direction direction)
	{		
		super(connection, direction);		
	}

	private void setByteValue(int val, VariableListener source)
	{
		setByteValueAt(val, source, System.currentTimeMillis());
	}

	/**
	 * Clamping before the store keeps the value within the low 8 bits that writeTo sends; 300
	 * becomes 127 and -200 becomes -128.
	 */
	private void setByteValueAt(int val, VariableListener source, long timestamp)
	{
		if (val > 127)
			val = 127;

		if (val < -128)
			val = -128;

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

	/**
	 * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2 before clamping.
	 */
	public void setFromDouble(double val, VariableListener source)
	{
		setByteValue((int) Math.round(val), source);
	}

	@Override
	public void writeTo(PacketCodec packet)
	{
		int val = getValue();
		byte d = (byte) (val & 255);
		packet.addByte(d);
	}

	/**
	 * Text that does not parse as an integer sets 0 instead of failing, and "300" is clamped to
	 * 127.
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

		setByteValue(res, reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		int res = val ? 1 : 0;
		setByteValue(res, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		final Short d = packet.readByte();
		if (d == null)
			return false;

		// byteValue reinterprets the low 8 bits as signed, so a read value of 200 is stored as
		// -56.
		setByteValueAt(d.byteValue(), reader, packet.getLastReceived());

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
