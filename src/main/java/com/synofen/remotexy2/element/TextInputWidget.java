/*
 * Parses a text input element: flag bits choose kind, alignment and whether text and hint records
 * follow, then two position bytes and the optional records are read, and one binary output
 * variable is created. A hint can copy the text instead of carrying its own string.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.BinaryVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.ToggleWidget;

public class TextInputWidget extends Element {
    public int kind;
    public int align;
    public int x;
    public int y;
    public String hint;
    public String text;
    public int textId;
    public int hintId;
    public BinaryVariable output;
    public TextInputWidget() {
        super();
        kind = 0;
        align = 0;
        text = "";
        textId = 0;
        hint = "";
        hintId = 0;
        output = null;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new ToggleWidget(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec codec)
    {
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Bits 0-1 give kind, 2-3 align, bit 4 a text record, bit 5 a hint record, bit 6 hint
        // copies text.
        kind = (flags & 0x3);
        align = (flags >> 2) & 0x3;
        Short s = codec.readByte();
        if (s == null) return false;
        // x and y are always read, whatever the flags say.
        x = s;
        s = codec.readByte();
        if (s == null) return false;
        y = s;
        if ((flags & 0x10) != 0) {
            s = codec.readByte();
            if (s == null) return false;
            textId = s;
            String str = codec.readString();
            if (str == null) return false;
            this.text = str;
        }
        if ((flags & 0x20) != 0) {
            s = codec.readByte();
            if (s == null) return false;
            hintId = s;
            // with bit 0x40 set the hint reuses the text instead of reading its own
            if ((flags & 0x40) == 0) {
                String str = codec.readString();
                if (str == null) return false;
                hint = str;
            } else {
                hint = text;
            }
        }
        // Only reached after all optional records were read.
        output = new BinaryVariable(device, Variable.Direction.Output);
        variables.add(output);
        return true;
    }
}
