/*
 * Holds a signed 16-bit value, clamped to -32768..32767, that travels as two bytes, low byte
 * first. Writes go through setIntValueAt, which clamps, compares and stores under lock before
 * calling the inherited update with the change flag. It reports the Int type.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

public class IntVariable extends Variable
{
	private Integer value = 0;
	private final Object lock = new Object();

	public IntVariable(Device connection, Direction direction)
	{		
		super(connection, direction);		
	}

	private void setIntValue(int val, VariableListener source)
	{
		setIntValueAt(val, source, System.currentTimeMillis());
	}

	/**
	 * Clamping keeps the value representable in the two bytes that writeTo sends; 40000 is stored
	 * as 32767.
	 */
	private void setIntValueAt(int val, VariableListener source, long timestamp)
	{
		if (val > 32767)
			val = 32767;

		if (val < -32768)
			val = -32768;

		boolean updated = false;

		synchronized (lock)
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
		synchronized (lock)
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

	@Override
	public void writeTo(PacketCodec packet)
	{
		int val = getValue();
		for (int i = 0; i < 2; i++)
		{

			packet.addByte((byte) (val & 255));
			val = val >> 8;

		}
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

		setIntValue(res, reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		int res = val ? 1 : 0;
		setIntValue(res, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		short newVal = 0;

		// Each byte is shifted by 0 and then 8 bits, and the compound |= narrows to short, so
		// bytes 52 and 18 give 18 * 256 + 52 = 4660. A missing byte returns false before anything
		// is stored.
		for (int i = 0, pow = 0; i < 2; i++, pow += 8)
		{
			final Short d = packet.readByte();
			if (d == null)
				return false;

			newVal |= d << pow;
		}

		setIntValueAt(newVal, reader, packet.getLastReceived());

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
		return 2;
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
