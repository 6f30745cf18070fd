/*
 * Decodes an element whose flags choose a type, an enabled bit, an output type and a reverse bit.
 * It then reads color bytes according to the protocol version and builds one output variable,
 * either a string, a float or an int. EditTextControl draws the element.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.IntVariable;
import com.synofen.remotexy2.variable.StringVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.EditTextControl;

public class SelectorElement extends Element {

    public int type = 0;
    public int enabled = 1;
    public int outputType = 0;
    public int reverse = 1;
    public Variable output = null;
    public int selected;
    public int precision = 1;

    public EditTextControl createView(DeviceView parent) {
        return new EditTextControl(this, parent);
    }

    public boolean parse(PacketCodec codec) {
        if(this.device.version >= 17) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        // Flag bits: 0-1 type, 2 enabled, 3-4 outputType, 5 reverse. For example, flags 0x2B has
        // type bits 3, which fall back to 0, and gives enabled 0, outputType 1 and reverse 1.
        this.type = (this.flags & 0x3);
        if (this.type < 0 || this.type > 2) {
            this.type = 0;
        }
        this.enabled = (this.flags >> 2 & 0x1);
        if (this.enabled < 0 || this.enabled > 1) {
            this.enabled = 1;
        }
        // A masked value of 3 falls back to 0, so outputType 3 is treated as a string output.
        this.outputType = (this.flags >> 3 & 0x3);
        if (this.outputType < 0 || this.outputType > 2) {
            this.outputType = 0;
        }
        this.reverse = (this.flags >> 5 & 0x1);
        if (this.reverse < 0 || this.reverse > 1) {
            this.reverse = 1;
        }
        // Version 17 and up: colorIndex byte, default byte, then a selected byte only when bit 5 is
        // set. With bit 5 clear, selected copies colorIndex.
        if (this.device.version >= 17) {
            final Short colorIndex = codec.readByte();
            if(colorIndex == null) return false;
            this.colorIndex = colorIndex.shortValue();
            final Short secondColorIndex = codec.readByte();
            if(secondColorIndex == null) return false;
            this.secondColorIndex = secondColorIndex.shortValue();
            if(this.reverse == 0) {
                this.selected = this.colorIndex;
            } else {
                final Short selected = codec.readByte();
                if(selected == null) return false;
                this.selected = selected.shortValue();
            }
        } else {
            // Before version 8 no bytes are read here, and selected copies the colorIndex set in
            // parseHeader.
            if (this.device.version < 8) {
                this.selected = this.colorIndex;
            } else {
                // Versions 8 to 16 always read all three bytes, whatever the reverse bit is.
                final Short colorIndex = codec.readByte();
                if(colorIndex == null) return false;
                this.colorIndex = colorIndex.shortValue();
                final Short secondColorIndex = codec.readByte();
                if(secondColorIndex == null) return false;
                this.secondColorIndex = secondColorIndex.shortValue();
                final Short selected = codec.readByte();
                if(selected == null) return false;
                this.selected = selected.shortValue();
            }
        }
        // Output type 0 reads a length byte for the string variable, type 1 reads precision, and type
        // 2 reads nothing further.
        switch(this.outputType) {
            case 0 -> {
                final Short count = codec.readByte();
                if(count == null) return false;
                // The count byte is passed as the string variable's size argument.
                this.output = new StringVariable(this.device, Variable.Direction.Output, count);
            }
            case 1 -> {
                final Short precision = codec.readByte();
                if(precision == null) return false;
                this.precision = precision.shortValue();
                this.output = new FloatVariable(this.device, Variable.Direction.Output);
            }
            case 2 -> {
                this.output = new IntVariable(this.device, Variable.Direction.Output);
            }
        }
        // The fallback above keeps outputType within 0 to 2, so one switch branch always sets
        // output before it is added.
        this.variables.add(this.output);
        return true;
    }

}
