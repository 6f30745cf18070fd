/*
 * Parses an element that holds a title, color settings and two per-panel selection lists,
 * selectedA and selectedB, and reports whether the current panel visibility matches them. From
 * version 17 the lists come from a bitmap with two bits per panel of the layout; older versions
 * read only colors and title. parse marks the device as forced before reading anything.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.ControlState;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.LayoutSet;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.widget.ButtonWidget;
import com.synofen.remotexy2.widget.ElementPainter;
import java.util.ArrayList;

public class SelectorWidget extends Element {
    public int sort;
    public int columns;
    public int color;
    public String title;

    public ArrayList<ControlState> selectedA;
    public ArrayList<ControlState> selectedB;

    public SelectorWidget() {
        super();
        sort = 0;
        columns = 2;
        color = ArgbColor.ACCENT_COLOR;

        selectedA = new ArrayList<ControlState>();
        selectedB = new ArrayList<ControlState>();
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new ButtonWidget(this, deviceView);
    }

    /**
     * Returns false when any visible panel is in selectedB or any hidden panel is in selectedA,
     * and true otherwise, including for a layout with no panels.
     */
    public boolean isSelectionValid(LayoutSet layoutSet) {
        for (ControlState control : layoutSet.panels) {
            if (control.visible) {
                if (selectedB.contains(control)) return false;
            } else {
                if (selectedA.contains(control)) return false;
            }
        }
        return true;
    }

    @Override
    public boolean parse(PacketCodec codec) {
        // Set on every call, even when parse later fails.
        device.forced = true;
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
            // Version 17 keeps sort in bits 2-3; the older branch takes it from bits 1-2.
            sort = (flags >> 2) & 0x03;
            Short s = codec.readByte();
            if( s == null) return false;
            colorIndex = s;
            s = codec.readByte();
            if( s == null) return false;
            columns = s;
            s = codec.readByte();
            if( s == null) return false;
            color = s;
            title = codec.readString();
            if (title == null) return false;
            // two selection bits per panel, packed eight bits to a byte
            int pos = 0;
            short by = 0;
            for (int i = 0; i < layout.panels.size(); i++) {
                ControlState sl = layout.panels.get(i);
                if (pos == 0) {
                    s = codec.readByte();
                    if( s == null) return false;
                    by = s;
                }
                if (((by >> pos) & 1) != 0) {
                    selectedA.add(sl);
                }
                if (((by >> ++pos) & 1) != 0) {
                    selectedB.add(sl);
                }
                pos++;
                if (pos == 8) pos = 0;
            }
        } else {
            // With flag bit 0 set, each panel's hasInput becomes true only if that panel is
            // already in selectedA.
            if ((flags & 1) != 0) {
                for (ControlState control : layout.panels) {
                    if (selectedA.contains(control)) {
                        control.hasInput = true;
                    } else
                        control.hasInput = false;
                }
            }
            // Version 8 and above read colorIndex and color; columns keeps its default 2.
            if (device.version >= 8) {
                sort = (flags >> 1) & 0x03;
                Short s = codec.readByte();
                if( s == null) return false;
                colorIndex = s;
                s = codec.readByte();
                if( s == null) return false;
                color = s;

            }
            title = codec.readString();
            if (title == null) return false;
        }
        return true;
    }
}
