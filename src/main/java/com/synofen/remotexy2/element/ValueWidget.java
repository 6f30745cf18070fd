/*
 * Reads an element whose only data is its flag byte, stored as value, plus a color index.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.widget.ButtonWidget2;
import com.synofen.remotexy2.widget.ElementPainter;

public class ValueWidget extends Element {
    public int value;

    public ValueWidget() {
        super();
        value = 0;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new ButtonWidget2(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec codec) {
        // Below version 17 no byte is read, so value later takes flags as it stood before parse.
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Version 8 and above read colorIndex from the stream; older versions add 8 to the current
        // colorIndex.
        if (device.version >= 8) {
            Short s = codec.readByte();
            if (s == null) return false;
            colorIndex = s;
        } else {
            colorIndex += 8;
        }
        // value copies the whole flag byte, for example flags 0x12 gives value 18.
        value = flags;
        return true;
    }
}
