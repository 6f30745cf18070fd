/*
 * Decodes a dial-style input element. The flags give an axis, a second-color switch, a value mode
 * and an entry count. Next come color bytes, range and size bytes, then minimum, maximum and start
 * floats, then up to four ControlPoint entries. Finally exactly one input variable is created, and
 * the mode decides whether it is a float, byte or int variable. DialPainter draws the element.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.IntVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.DialPainter;

public class JoystickElement extends Element {

    /**
     * One decoded entry: a kind byte followed by a low float and a high float, read in that order.
     */
    public class ControlPoint {
        public int kind;
        public float low;
        public float high;
    }

    public boolean hasIndex = false;
    public int axis = 0;
    public int range = 240;
    public int size = 38;
    public float minValue = 0.0F;
    public float maxValue = 100.0F;
    public float startValue = 0.0F;
    public int entryCount = 0;
    public ControlPoint[] entries;
    int mode = 0;
    public Variable variable = null;

    public static final double[] ANGLES = { 0.0, -90.0, 90.0, 180.0 };

    public DialPainter createView(DeviceView parent) {
        return new DialPainter(this, parent);
    }

    public boolean parse(PacketCodec codec) {
        if (this.device.version >= 17) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        // Flag bits: 0-1 axis, 2 hasIndex, 3-4 mode, 5-7 entryCount. For example, flags 0x45 gives
        // axis 1, hasIndex true, mode 0 and 2 entries.
        this.axis = (this.flags & 0x3);
        this.hasIndex = (this.flags & 0x4) != 0x0;
        this.mode = (this.flags & 0x18) >> 3;
        this.entryCount = (this.flags & 0xE0) >> 5;
        // Three bits allow up to 7 entries, but any count above 4 rejects the element.
        if (this.entryCount > 4) {
            return false;
        }
        final Short colorIndex = codec.readByte();
        if (colorIndex == null) return false;
        this.colorIndex = colorIndex.shortValue();
        // The secondColorIndex byte is present only when hasIndex is set.
        if (this.hasIndex) {
            final Short secondColorIndex = codec.readByte();
            if(secondColorIndex==null) return false;
            this.secondColorIndex = secondColorIndex.shortValue();
        }
        Short range = codec.readByte();
        if(range == null) return false;
        this.range = range.shortValue();
        // The byte is stored with an offset of 105, so a byte of 135 gives range 240, the field's
        // initial value.
        this.range += 105;
        final Short size = codec.readByte();
        if(size == null) return false;
        this.size = size.shortValue();
        final Float floatValue = codec.readFloat();
        if (floatValue == null) return false;
        this.minValue = floatValue.floatValue();
        final Float maxValue = codec.readFloat();
        if (maxValue == null) return false;
        this.maxValue = maxValue.floatValue();
        final Float value = codec.readFloat();
        if(value == null) return false;
        this.startValue = value.floatValue();
        // The array always has entryCount slots. A short read inside the loop returns false with
        // the array only partly filled.
        this.entries = new ControlPoint[this.entryCount];
        for (int i = 0; i < this.entryCount; ++i) {

            final ControlPoint entry = new ControlPoint();

            final Short kind = codec.readByte();
            if(kind == null) return false;
            entry.kind = kind.shortValue();
            final Float low = codec.readFloat();
            if(low == null) return false;
            entry.low = low.floatValue();
            final Float high = codec.readFloat();
            if(high == null) return false;
            entry.high = high.floatValue();
            this.entries[i] = entry;
        }
        // Mode 0 creates a float variable, 1 a byte variable and 2 an int variable. The remaining
        // 2-bit value, 3, rejects the element.
        if (this.mode == 0) {
            this.variable = new FloatVariable(this.device, Variable.Direction.Input);
        } else {
            if (this.mode == 1) {
                this.variable = new ByteVariable(this.device, Variable.Direction.Input);
            } else {
                if (this.mode != 2) return false;

                this.variable = new IntVariable(this.device, Variable.Direction.Input);
            }
        }
        this.variables.add(this.variable);
        return true;
    }

}
