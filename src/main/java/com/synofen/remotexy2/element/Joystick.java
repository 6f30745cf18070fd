/*
 * Parses a configurable element with a color, a timing byte, five float parameters, optional text
 * and up to four (x, y) items, then creates one input variable whose type comes from the mask
 * byte. Each read is checked, and the first missing value makes parse return false with the fields
 * read so far already changed.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.IntVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.DialGauge;
import com.synofen.remotexy2.widget.ElementPainter;

public class Joystick extends Element {
    public int pos;
    public float min;
    public float max;
    public float xScale;
    public float yScale;
    public float deadZone;
    public boolean invert;
    public int mode;
    public int align;
    public boolean hasText;
    public int textId;
    public String text;
    public int itemCount;
    public int delay;
    int inputType;
    public Variable input;
    public Point[] items;

    public static final double[] SCALES = {0.001, 0.01, 0.1, 1, 10, 100, 1000, 10000};
    public static final double[] ANGLES = {0, -90, 90, 180};

    public Joystick() {
        super();
        pos = ArgbColor.DEFAULT_COLOR;
        min = 0;
        max = 100;
        xScale = 20;
        yScale = 10;
        deadZone = 2;
        align = 3;
        invert = false;
        mode = 0;
        delay = 240;
        itemCount = 0;
        text = "";
        hasText = true;
        textId = pos;
        inputType = 0;
        input = null;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new DialGauge(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec codec) {
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Bits 0-1 give mode, bit 2 invert, bit 3 hasText, bits 4-6 align; flags 0x2D gives mode
        // 1, invert and hasText true, align 2.
        mode = flags & 3;
        invert = ((flags & 4) != 0);
        hasText = ((flags & 8) != 0);
        align = (flags & 0x70) >> 4;
        // low 3 bits: number of items, bits 3-4: input variable type
        Short mask = codec.readByte();
        if (mask == null) return false;
        itemCount = mask & 0x07;
        // Counts 5 to 7 are rejected, so items never holds more than 4 entries.
        if (itemCount > 4) return false;
        // Below version 16 inputType keeps its earlier value, which is 0 from the constructor,
        // giving a float input.
        if (device.version >= 16) {
            inputType = (mask & 0x18) >> 3;
        }
        Short s = codec.readByte();
        if (s == null) return false;
        colorIndex = s;
        s = codec.readByte();
        if (s == null) return false;
        pos = s;
        // The extra color byte is present only when the invert bit is set.
        if (invert) {
            s = codec.readByte();
            if (s == null) return false;
            secondColorIndex = s;
        }
        s = codec.readByte();
        if (s == null) return false;
        // The stored byte is offset by 105, so a byte of 15 gives delay 120.
        delay = s;
        delay += 105;
        // Five floats follow in fixed order: min, max, xScale, yScale, deadZone.
        Float f = codec.readFloat();
        if (f == null) return false;
        min = f;
        f = codec.readFloat();
        if (f == null) return false;
        max = f;
        f = codec.readFloat();
        if (f == null) return false;
        xScale = f;
        f = codec.readFloat();
        if (f == null) return false;
        yScale = f;
        f = codec.readFloat();
        if (f == null) return false;
        deadZone = f;
        // A text record is an id byte followed by a string.
        if (hasText) {
            s = codec.readByte();
            if (s == null) return false;
            textId = s;
            String str = codec.readString();
            if (str == null) return false;
            text = str;
        }
        items = new Point[itemCount];
        // Each item is an id byte then two floats, x and y.
        for (int i = 0; i < itemCount; i++) {
            Point p = new Point();
            s = codec.readByte();
            if (s == null) return false;
            p.id = s;
            f = codec.readFloat();
            if (f == null) return false;
            p.x = f;
            f = codec.readFloat();
            if (f == null) return false;
            p.y = f;
            items[i] = p;
        }
        // inputType 0, 1 and 2 choose float, byte and int; 3 (both mask bits set) makes parse
        // fail.
        if (inputType == 0) {
            input = new FloatVariable(device, Variable.Direction.Input);
        } else if (inputType == 1) {
            input = new ByteVariable(device, Variable.Direction.Input);
        } else if (inputType == 2) {
            input = new IntVariable(device, Variable.Direction.Input);
        } else {
            return false;
        }
        variables.add(input);
        return true;
    }

    /**
     * Inner class holding one item's id and coordinates.
     */
    public class Point {
        public float x, y;
        public int id;
    }
}
