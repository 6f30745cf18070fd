/*
 * Parses an element holding up to 15 entries, each with a pin byte, an optional label string and
 * its own float input variable. One flag byte sets the entry count, a step bit and whether labels
 * follow, and a color byte precedes the pins.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.HistoryGraph;

public class ListWidget extends Element {
    public int entryCount;
    public int hasLabels;
    public int[] pins;
    public int step;
    public String[] labels;

    public ListWidget() {
        super();
        entryCount = 0;
        hasLabels = 0;
        step = 1;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new HistoryGraph(this, deviceView);
    }

    @Override
    public boolean parse(PacketCodec buf) {
        if (device.version >= 17) {
            Short f = buf.readByte();
            if (f == null) return false;
            flags = f;
        }
        // Low 4 bits give entryCount 0-15, bit 4 step, bit 5 hasLabels; flags 0x23 gives 3
        // entries, step 0, labels present.
        entryCount = flags & 0x0f;
        step = (flags >> 4) & 0x01;
        hasLabels = (flags >> 5) & 0x01;

        Short s = buf.readByte();
        if (s == null) return false;
        secondColorIndex = s;

        pins = new int[entryCount];
        // labels is sized to entryCount even without labels, whose slots then stay null.
        labels = new String[entryCount];
        for (int i = 0; i < entryCount; i++) {
            s = buf.readByte();
            if (s == null) return false;
            pins[i] = s;
        }
        if (hasLabels == 1) {
            for (int i = 0; i < entryCount; i++) {
                String str = buf.readString();
                if (str == null) return false;
                labels[i] = str;
            }
        }
        // Each entry gets its own input variable with a sync request; entryCount 0 adds none.
        for (int i = 0; i < entryCount; i++) {
            Variable variable = new FloatVariable(device, Variable.Direction.Input);
            variable.requestSync();
            variables.add(variable);
        }
        return true;
    }
};
