/*
 * Reads a static text element: a color index and one string, with no variables created.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.widget.ElementPainter;

public class TextWidget extends Element {
    public String text;

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new com.synofen.remotexy2.widget.TextWidget(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec codec) {
        // Version 8 and above read colorIndex from the stream; older versions add 8 to the current
        // colorIndex.
        if (device.version >= 8) {
            Short s = codec.readByte();
            if (s == null) return false;
            colorIndex = s;
        } else {
            colorIndex += 8;
        }
        // On a failed read text is left null when parse returns false.
        text = codec.readString();
        if (text == null) return false;
        return true;
    }
}
