/*
 * Base for values shared with a device, where subclasses store the typed value, encode it into
 * packets and convert it to boolean, number or text. Every set in a subclass calls update, which
 * records whether the latest change came from a BoardProtocol source, sets the enabled flag,
 * advances the timestamp, publishes to storage when needsSync is set, and notifies listeners. mark
 * and clearMark let a caller disable a variable unless an external change arrives in between.
 */
package com.synofen.remotexy2.variable;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.protocol.BoardProtocol;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.PacketCodec;

import java.util.ArrayList;

public abstract class Variable
{

	/***********************************************************/
	/* Enums */
	/***********************************************************/

	public enum DataType
	{
		Binary, Int, Float, String
	}

	public enum Direction
	{
		Input,
		Output, Both, Internal
	}

	/***********************************************************/
	/* Public Members */
	/***********************************************************/

	public int index = 0;
	public long timestamp = 0;
	public Device device = null;
	public RemoteXyDatabase storage = null;
	public boolean needsSync = false;
	public boolean initialized = false;
	public Direction direction;

	/***********************************************************/
	/* Private Members */
	/***********************************************************/

	private boolean external = false;
	private Boolean enabled = false;
	private final Object enabledLock = new Object();
	private boolean marked = false;
	private ArrayList<VariableListener> listeners = new ArrayList<VariableListener>();

	/***********************************************************/
	/* Constructors */
	/***********************************************************/

	public Variable(Device device, Direction direction)
	{

		this.device = device;
		this.storage = device.app.getPrefs();
		this.direction = direction;


		// Each construction increments device.counter and takes the new value as its index, so
		// indexes follow creation order on one device.
		device.counter++;
		index = device.counter;

		// Inputs are published to storage on every change when settings.historyDays is above zero.
		if (device.settings.historyDays > 0 && direction == Direction.Input)
			needsSync = true;
	}

	/***********************************************************/
	/* Public Methods */
	/***********************************************************/

	public abstract void publish();

	public abstract void writeTo(PacketCodec packet);

	public void addListener(VariableListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public abstract void setFromString(String val, VariableListener reader);

	public abstract void setFromBoolean(boolean val, VariableListener reader);

	/**
	 * The first call always proceeds, even when changed is false, because initialized is still
	 * false at that point.
	 */
	protected void update(boolean changed, VariableListener source, long timestamp)
	{
		// A null source, or any source that is not a BoardProtocol, counts as external.
		boolean internal = source != null && BoardProtocol.class.isAssignableFrom(source.getClass());
		if (!changed && initialized)
		{
			// an unchanged value still counts as set from outside
			if (!internal)
				external = true;
			return;
		}
		
		external = !internal;
		initialized = true;

		synchronized (enabledLock)
		{
			// An external change enables the variable and cancels a pending mark, while an
			// internal change disables it.
			if (external)
			{
				enabled = true;
				marked = false;
			} 
			else
				enabled = false;
		}
		// The timestamp only moves forward, so an older packet time cannot roll it back.
		if (this.timestamp < timestamp)
			this.timestamp = timestamp;

		if (needsSync)
			publish();

		notifyListeners(source);
	}

	public abstract boolean readFrom(PacketCodec packet, VariableListener reader);

	public void removeListener(VariableListener listener)
	{
		int i = listeners.indexOf(listener);

		if (i >= 0)
		{
			listeners.remove(i);
		}
	}

	public abstract int getByteSize();

	public abstract boolean asBoolean();

	/**
	 * The source is passed on so each listener can see who made the change, and the source itself
	 * is called too if it is registered.
	 */
	public void notifyListeners(VariableListener source)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).onChanged(this, source);
		}
	}

	public abstract double asDouble();

	public int getInputSize()
	{
		if (direction == Direction.Input || direction == Direction.Both)
		{
			return getByteSize();
		}
		return 0;
	}

	public abstract int asInt();

	public boolean isEnabled()
	{
		synchronized (enabledLock)
		{
			return enabled;
		}
	}

	public int getOutputSize()
	{
		if (direction == Direction.Output || direction == Direction.Both)
		{
			return getByteSize();
		}
		return 0;
	}

	public abstract String asString();

	/**
	 * Counts the decimal places needed by a Float.toString result in exponent form, returning -1
	 * without an E and 0 for a positive exponent. For "1.5E-4", i is 3 and j = 4 + 3 - 2 = 5,
	 * while a zero digit after the point, as in "1.0E-4", drops one place and gives 4. A leading
	 * minus shifts every position by one.
	 */
	static int decimalPlaces(String src)
	{
		int i = src.indexOf("E");
		if (!(i >= 0))
			return -1;

		String exp = null;

		if (src.charAt(i + 1) == '-')
			exp = src.substring(i + 2);
		else
			return 0;

		int j = Integer.valueOf(exp) + i - 2;

		if (src.charAt(0) == '-')
		{
			j--;

			if (i != 4 || src.charAt(3) != '0')
				return j;
		} 
		else
		{
			if (i != 3 || src.charAt(2) != '0')
				return j;
		}

		return --j;
	}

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

	/**
	 * Calling mark and later clearMark disables the variable only if no external update has
	 * cleared the mark in between.
	 */
	public void mark()
	{
		synchronized (enabledLock)
		{
			marked = true;
		}
	}

	public void clearMark()
	{
		synchronized (enabledLock)
		{
			if (marked)
			{
				enabled = false;
				marked = false;
			}
		}
	}

	public void requestSync()
	{
		needsSync = true;
	}

	public abstract DataType getType();

	public boolean isExternal()
	{
		return external;
	}
}
