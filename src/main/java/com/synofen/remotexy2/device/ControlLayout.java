/*
 * Reads a control's position and size as four consecutive bytes from a PacketCodec and tags it
 * with the panel size it belongs to; the two public readers differ only in the point from which x
 * and y count as negative.
 */
package com.synofen.remotexy2.device;

public class ControlLayout {

	public int x, y, width, height;
	public PanelSize size;
	
    /**
     * Reads x, y, width and height in that order and returns null as soon as any byte is missing,
     * so a short packet yields no partly filled layout; width and height are never sign-adjusted.
     */
    private static ControlLayout readRaw(PanelSize size, PacketCodec reader) {
        ControlLayout control = new ControlLayout();
        control.size = size;
        Short a = reader.readByte(); if (a == null) return null;
        control.x = a;
        a = reader.readByte(); if (a == null) return null;
        control.y = a;
        a = reader.readByte(); if (a == null) return null;
        control.width = a;
        a = reader.readByte(); if (a == null) return null;
        control.height = a;
		return control;
	}	
    
	// coordinates above 128 wrap around to negative values
	public static ControlLayout readSigned(PanelSize size, PacketCodec reader) {
		ControlLayout control = readRaw(size, reader);
        if (control == null)
            return null;
        // Example: a byte of 129 becomes -127 and 255 becomes -1, while 128 itself stays 128.
        if (control.x > 128)
        	control.x -= 256;
        if (control.y > 128)
        	control.y -= 256;
        
        return control;
	}
	
	// coordinates from 200 on wrap around to negative values
	public static ControlLayout readSignedLoose(PanelSize size, PacketCodec reader) {
		ControlLayout control = readRaw(size, reader);
        if (control == null)
            return null;
        // Example: 200 becomes -56 while 199 stays 199, so this variant keeps more of the byte
        // range positive than readSigned.
        if (control.x >= 200)
        	control.x -= 256;
        if (control.y >= 200)
        	control.y -= 256;
        
        return control;
	}

}
