/*
 * Holds a 32-bit float exchanged as four bytes, with text output that avoids exponent notation.
 * Setters pass through setFloatValueAt, which compares and stores under the instance's own monitor
 * and then calls the inherited update. asString prints whole numbers without a fraction and
 * otherwise relies on decimalPlaces and DateUtils.formatNumber to expand small values.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.DateUtils;

public class FloatVariable extends Variable
{
	private Float value = 0.0f;

	public FloatVariable(Device connection, Direction direction)
	{		
		super(connection, direction);		
	}

	private void setFloatValue(float val, VariableListener source)
	{
		setFloatValueAt(val, source, System.currentTimeMillis());
	}

	private void setFloatValueAt(float val, VariableListener source, long timestamp)
	{
		boolean updated = false;

		synchronized (this)
		{
			if (value != val)
			{
				value = val;
				updated = true;				
			}
		}

		this.update(updated, source, timestamp);
	}

	private float getValue()
	{
		synchronized (this)
		{
			return value;
		}
	}

	@Override
	public String formatDecimals(int decimals)
	{
		return DateUtils.formatNumber(getValue(), decimals);
	}

	@Override
	public DataType getType()
	{
		return DataType.Float;
	}

	@Override
	public void publish()
	{
		this.storage.addRealHistory(this.device.lockId, this.index, this.timestamp, this.value);
	}

	/**
	 * Rounds to the given number of decimal places before storing; for example, 3.14159 with 2
	 * gives round(314.159) / 100 = 3.14.
	 */
	public void setRounded(double val, int decimals, VariableListener reader)
	{
		double mult = Math.pow(10, (double) decimals);
		setFloatValue((float) ((double) Math.round(val * mult) / mult), reader);
	}

	@Override
	public void writeTo(PacketCodec packet)
	{
		// The raw IEEE 754 bits go out low byte first, eight bits per step.
		int val = Float.floatToRawIntBits(getValue());
		for (int i = 0; i < 4; i++)
		{
			short d = (byte) (val & 255);
			packet.addByte(d);
			val >>= 8;
		}
	}

	@Override
	public void setFromString(String val, VariableListener reader)
	{
		float res = 0;
		try
		{
			res = Float.parseFloat(val);
		} catch (Exception e)
		{
		}

		setFloatValue(res, reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		float res = val ? 1 : 0;
		setFloatValue(res, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		Float f = packet.readFloat();

		if (f == null)
			return false;

		setFloatValueAt(f.floatValue(), reader, packet.getLastReceived());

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
		return 4;
	}

	@Override
	public double asDouble()
	{
		return getValue();
	}

	@Override
	public int asInt()
	{
		return Math.round(getValue());
	}

	@Override
	public String asString()
	{
		float value = getValue();
		long intVal = Math.round(value);

		// Whole values print as integers, so 3.0 gives "3".
		if (intVal == value)
			return Long.toString(intVal);

		// decimalPlaces returns -1 when Float.toString used no exponent, and then that text is
		// kept; for "1.0E-4" it returns 4, and formatDecimals is asked for 4 places.
		String stringVal = Float.toString(value);
		int decimals = decimalPlaces(stringVal);

		if (decimals >= 0)
			return formatDecimals(decimals);
		else
			return stringVal;
	}

}
