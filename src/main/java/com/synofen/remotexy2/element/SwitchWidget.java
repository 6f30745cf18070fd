/*
 * Parses a single-input element whose one flag byte gives a high bit, a pin type and a mode, each
 * limited by the device version, then reads color bytes from version 8 and creates one byte input
 * variable.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.GaugeWidget;

public class SwitchWidget extends Element {

    public int highBit;
    public int pin;
    public ByteVariable input = null;
    public int mode;
    public int color;

    public SwitchWidget() {
        super();
        mode = 0;
        color = ArgbColor.DEFAULT_COLOR;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new GaugeWidget(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec buf) {
        if (device.version >= 17) {
            Short f = buf.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Bit 7 gives highBit, bits 0-2 pin and bits 5-6 mode; flags 0xE3 gives highBit 1, pin 3
        // and mode 3, which the mode check resets to 0.
        highBit = ((flags & 0x80) == 0) ? 0 : 1;
        pin = flags & 0x07;
        // From version 3 pins 5-7 fall back to 0; before it any pin above 1 does.
        if (device.version >= 3) {
            if (pin < 0 || pin > 4) pin = 0;
        } else {
            if (pin < 0 || pin > 1) pin = 0;
        }


        mode = (flags >> 5) & 0x03;
        // Before version 3 mode is always 0, and from version 3 a mode of 3 becomes 0.
        if (device.version < 3 || mode < 0 || mode > 2) {
            mode = 0;
        }

        // Below version 8 neither byte is read, so color and secondColorIndex keep their defaults.
        if (device.version >= 8) {
            Short s = buf.readByte();
            if (s == null) return false;
            colorIndex = s;
            s = buf.readByte();
            if (s == null) return false;
            // pin types 3 and 4 carry a color instead of a secondColorIndex
            if (pin == 3 || pin == 4) {
                color = s;
            } else {
                secondColorIndex = s;
            }

        }
        // Created only after every needed byte was read.
        input = new ByteVariable(device, Variable.Direction.Input);
        variables.add(input);
        return true;
    }
}
