/*
 * Reads a group of buttons from the element stream: one flag byte packs mode, alignment, state
 * count and a high bit, followed by a color byte, one byte per state for pinsA and 4-bit values
 * for pinsB. The element exposes a single unsigned byte input variable, keys.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.UnsignedByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.BlinkWidget;
import com.synofen.remotexy2.widget.ElementPainter;

public class ButtonGroup extends Element {
    public int mode;
    public int align;
    public int highBit;
    public int stateCount;

    public int[] pinsA;
    public int[] pinsB;
    public UnsignedByteVariable keys;

    public ButtonGroup() {
        super();
        mode = 0;
        align = 0;
        highBit = 0;
        stateCount = 0;
        keys = null;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new BlinkWidget(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec codec) {
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Bits 0-1 give mode, 2-3 align, 4-6 stateCount, 7 highBit; flags 0xB5 gives mode 1, align
        // 1, stateCount 3, highBit 1.
        mode = (flags & 3);
        align = (flags >> 2) & 3;
        stateCount = (flags >> 4) & 7;
        highBit = (flags >> 7) & 1;
        // a count of 0 stands for 8 entries
        if (stateCount == 0) stateCount = 8;
        Short s = codec.readByte();
        if (s == null) return false;
        secondColorIndex = s;
        // Both arrays hold stateCount entries, which is always 1 to 8 here.
        pinsA = new int[stateCount];
        pinsB = new int[stateCount];
        for (int i = 0; i < stateCount; i++) {
            s = codec.readByte();
            if (s == null) return false;
            pinsA[i] = s;
        }
        // two 4-bit values are packed into each byte
        for (int i = 0; i < stateCount; i += 2) {
            s = codec.readByte();
            if (s == null) return false;
            pinsB[i] = s & 15;
            if (i + 1 < stateCount) pinsB[i + 1] = (s >> 4) & 15;
        }

        // Any missing byte returns false before this point, so keys is only created when the full
        // record was read.
        keys = new UnsignedByteVariable(device, Variable.Direction.Input);
        variables.add(keys);

        return true;
    }
}
