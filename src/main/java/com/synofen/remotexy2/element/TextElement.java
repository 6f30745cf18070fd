/*
 * Decodes a text label element. Alignment comes from flags bits 0-1 from version 2, and style from
 * bits 2-3 from version 8. From version 8 a color byte and a font size byte follow. Then comes the
 * text string, and one binary output variable is created. ButtonPainter draws it.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.variable.BinaryVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ButtonPainter;
import com.synofen.remotexy2.widget.ElementPainter;

public class TextElement extends Element {

    public int alignment = 0;
    public int style = 0;
    public int fontSize = ArgbColor.DP_8;
    public BinaryVariable textVariable = null;
    public String text = "";

    public ElementPainter createView(DeviceView parent) {
        return new ButtonPainter(this, parent);
    }

    /**
     * Body order by version: flags (17 and up), then colorIndex and font size (8 and up), then the
     * text string.
     */
    public boolean parse(PacketCodec codec ) {
        if(this.device.version >= 17 ) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        if (this.device.version >= 2) {
            // Before version 2, alignment keeps its initial 0.
            this.alignment = this.flags & 0x3;
        }
        if (this.device.version >= 8) {
            // Below version 8, fontSize keeps ArgbColor.DP_8, style keeps 0 and colorIndex is the
            // one parseHeader read.
            this.style = this.flags >> 2 & 0x3;
            final Short colorIndex = codec.readByte();
            if(colorIndex == null ) return false;
            this.colorIndex = colorIndex.shortValue();
            final Short fontSize = codec.readByte();
            if(fontSize == null) return false;
            this.fontSize = fontSize.shortValue();
        }
        this.text = codec.readString();
        // A null string means the stream ended, so the element is rejected before its variable is
        // created.
        if(this.text == null) return false;
        this.textVariable = new BinaryVariable(this.device, Variable.Direction.Output);
        this.variables.add(this.textVariable);
        return true;
    }
}
