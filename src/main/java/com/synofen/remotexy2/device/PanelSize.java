/*
 * Holds a panel's width and height in panel units and caches the longer side, which DeviceView
 * uses as the divisor for its cell sizes.
 */
package com.synofen.remotexy2.device;

import com.synofen.remotexy2.r.DeviceInfo;

public class PanelSize {

	public PanelSize(int width, int height) {
		this.width = width;
		this.height = height;
		// maxSide is set only here; assigning width or height later does not change it.
		this.maxSide = Math.max(width, height);
	}

	public int width;
	public int height;
	public int maxSide;

	
	/**
	 * Reads width, then height, one byte each, and returns null if either is missing.
	 */
	public static PanelSize readSize(PacketCodec reader) {
		Short a = reader.readByte();
		if (a == null)
			return null;
		Short b = reader.readByte();
		if (b == null)
			return null;
		
		return new PanelSize(a, b);
	}

	
	static public PanelSize defaultLandscape() {
		return new PanelSize(100, 63);
	}

	static public PanelSize defaultPortrait() {
		return new PanelSize(63, 100);
	}
	
	
	/**
	 * A square panel counts as portrait.
	 */
	public DeviceInfo.Orientation getOrientation() {
		return (width > height) ? DeviceInfo.Orientation.LANDSCAPE : DeviceInfo.Orientation.PORTRAIT;   
	}

	
}
