/*
 * Decodes a directional button element from its flags byte into a mode, an alignment and up to
 * four unsigned-byte input variables, one for each of up, down, left and right. Which bits carry
 * which setting depends on the device's protocol version. Before version 13 no up variable is ever
 * created.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.UnsignedByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.RgbPainter;

public class ButtonGroupElement extends Element {

    public int mode = 0;
    public int alignment = 0;
    public UnsignedByteVariable upVariable = null;
    public UnsignedByteVariable downVariable = null;
    public UnsignedByteVariable leftVariable = null;
    public UnsignedByteVariable rightVariable = null;

    public RgbPainter createView(DeviceView parent) {
        return new RgbPainter(this, parent);
    }

    public boolean parse(PacketCodec codec) {
        // From version 17 the flags byte is read here; for earlier versions parseHeader has
        // already stored it in flags.
        if (this.device.version >= 17) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        if (this.device.version >= 13) {
            // Version 13 and up use bits 0-1 for mode, bits 2-3 for alignment and bits 7 to 4 for
            // up, down, left and right. For example, flags 0xC5 gives mode 1, alignment 1 and only
            // the up and down variables.
            this.mode = (this.flags & 0x3);
            this.alignment = (this.flags >> 2 & 0x3);

            if ((this.flags & 0x80) != 0x0) {
                // Variables are added in up, down, left, right order and only for set bits, so
                // variables holds zero to four entries.
                this.upVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.upVariable);
            }
            if ((this.flags & 0x40) != 0x0) {
                this.downVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.downVariable);
            }
            if ((this.flags & 0x20) != 0x0) {
                this.leftVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.leftVariable);
            }
            if ((this.flags & 0x10) != 0x0) {
                this.rightVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.rightVariable);
            }
        } else {
            // The older layout has no up bit: bit 2 gives down, bit 1 left and bit 0 right. Mode
            // comes from bit 3 from version 3 on, and alignment comes from bits 4-5 only from
            // version 8, so below version 8 alignment keeps its initial 0.
            if ((this.flags & 0x4) != 0x0) {
                this.downVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.downVariable);
            }
            if ((this.flags & 0x2) != 0x0) {
                this.leftVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.leftVariable);
            }
            if ((this.flags & 0x1) != 0x0) {
                this.rightVariable = new UnsignedByteVariable(this.device, Variable.Direction.Input);
                this.variables.add(this.rightVariable);
            }
            if (this.device.version >= 3) {
                this.mode = (this.flags >> 3 & 0x1);
            } else {
                this.mode = 0;
            }
            if (this.device.version >= 8) {
                this.alignment = (this.flags >> 4 & 0x3);
            }
        }
        // Besides the flags byte for version 17 and up, the body holds no bytes, so the only
        // result is the fields and variables set from the flags.
        return true;
    }

}
