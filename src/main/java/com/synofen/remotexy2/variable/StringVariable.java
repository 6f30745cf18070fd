/*
 * Holds text that fills a fixed field of maxLength bytes in the packet, UTF-8 encoded and
 * zero-terminated. Text from the setters or from readFrom is shortened in setStringValueAt until
 * its encoding fits below maxLength, then compared and stored under valueLock before the inherited
 * update runs. writeTo repeats the shortening and pads the field with zeros, and readFrom reads
 * the whole field and keeps the bytes before the first zero.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

import java.io.UnsupportedEncodingException;

public class StringVariable extends Variable
{
	private String value = "";
	private final Object valueLock = new Object();
	private int maxLength = 0;

	public StringVariable(Device connection, Direction direction, int maxLength)
	{		
		super(connection, direction);
		this.maxLength = maxLength;
	}

	private void setStringValueAt(String val, VariableListener source, long timestamp)
	{
		boolean updated = false;

		byte[] chars;

		if (!val.equals(""))
		{
			int i = val.length();

			try
			{
				chars = val.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				chars = val.getBytes();
			}

			// Trailing characters are dropped until the encoded length is at most maxLength - 1,
			// leaving room for the terminator; with maxLength 5, "hello" ends as "hell". When only
			// one character is left and the text is still too long, it becomes empty. Multi-byte
			// characters count by their UTF-8 size.
			while (chars.length >= maxLength)
			{
				if (i <= 1)
				{
					val = "";
					break;
				}

				val = val.substring(0, i--);

				try
				{
					chars = val.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					chars = val.getBytes();
				}

			}
		}

		synchronized (valueLock)
		{
			if (!value.equals(val))
			{
				value = val;
				updated = true;
			}
		}
		this.update(updated, source, timestamp);
	}

	private void setStringValue(String val, VariableListener source)
	{
		setStringValueAt(val, source, System.currentTimeMillis());

	}

	private String getValue()
	{
		synchronized (valueLock)
		{
			return value.substring(0);
		}
	}

	@Override
	public String formatDecimals(int decimals)
	{
		return getValue();
	}

	@Override
	public DataType getType()
	{
		return DataType.String;
	}

	@Override
	public void publish()
	{
		this.storage.addTextHistory(this.device.lockId, this.index, this.timestamp, this.value);
	}

	@Override
	public void writeTo(PacketCodec packet)
	{
		String str = getValue();
		int i = str.length();

		byte[] chars;

		try
		{
			chars = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			chars = str.getBytes();
		}

		while (chars.length >= maxLength)
		{
			str = str.substring(0, i--);

			try
			{
				chars = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				chars = str.getBytes();
			}

		}

		// pad with zeros; the last byte is always a terminating zero
		for (int j, m = 0; m < maxLength; m++)
		{
			if (m < maxLength - 1 && m < chars.length)
			{
				j = chars[m];
			} else
			{
				j = 0;
			}

			packet.addByte((short) j);
		}
	}

	@Override
	public void setFromString(String val, VariableListener reader)
	{
		setStringValue(val, reader);
	}

	@Override
	public void setFromBoolean(boolean val, VariableListener reader)
	{
		// Booleans are stored as the text "1" or "0".
		String res = val ? "1" : "0";
		setStringValue(res, reader);
	}

	@Override
	public boolean readFrom(PacketCodec packet, VariableListener reader)
	{
		String result = null;

		int k = 0, l = 1;
		byte[] chars = new byte[maxLength];

		for (int i = 0; i < maxLength; ++i)
		{
			final Short d = packet.readByte();
			if (d == null)
				return false;

			chars[i] = d.byteValue();

			// k counts the bytes up to the first zero, and the later bytes are still read so the
			// whole field is consumed; for example, a, b, 0, c gives "ab". With no zero, all
			// maxLength bytes are decoded.
			if (chars[i] == 0)
				l = 0;
			if (l != 0)
				k++;
		}

		try
		{
			result = new String(chars, 0, k, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			result = new String(chars, 0, k);
		}

		setStringValueAt(result, reader, packet.getLastReceived());

		return true;
	}

	@Override
	public boolean asBoolean()
	{
		return !getValue().equals("");
	}

	@Override
	public int getByteSize()
	{
		return maxLength;
	}

	/**
	 * Non-numeric text, including an empty value, makes parseDouble throw NumberFormatException;
	 * asInt behaves the same way with parseInt.
	 */
	@Override
	public double asDouble()
	{
		return Double.parseDouble(getValue());
	}

	@Override
	public int asInt()
	{
		return Integer.parseInt(getValue());
	}

	@Override
	public String asString()
	{
		return getValue();
	}

}
