/*
 * Base class for one control decoded from a device's layout stream. create reads a type byte,
 * picks the matching subclass, attaches device, layout and panel, and then decodes the element.
 * For version 17 and up it uses parseItems; older versions go through parseHeader. Both paths end
 * in the subclass's parse. While parsing, subclasses append their variables in a fixed order, and
 * getKey later condenses that order into a string. The sensor and lifecycle methods do nothing
 * here, and subclasses override them to react.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.ControlLayout;
import com.synofen.remotexy2.device.ControlState;
import com.synofen.remotexy2.device.Device;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.LayoutSet;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.device.PanelSize;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.OrientationSensor.OrientationEvent;
import com.synofen.remotexy2.r.RectD;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;

import java.util.ArrayList;

public abstract class Element {

    /**
     * Raw flags byte. Before version 17 parseHeader sets it; from version 17 the subclass parse
     * reads it. Each subclass decodes its own bits from it.
     */
    public int flags;
    public int colorIndex;
    /**
     * Stays ArgbColor.BLACK unless a subclass reads a second color byte.
     */
    public int secondColorIndex = ArgbColor.BLACK;
    public Device device = null;
    public LayoutSet layout = null;
    public ControlState panel = null;
    /**
     * One entry per parsed layout size, which getRectangle searches by the PanelSize object.
     */
    public ArrayList<ControlLayout> positions = new ArrayList<ControlLayout>();
    /**
     * Subclass parse methods append to this list, and its order decides the digits that getKey
     * produces.
     */
    public ArrayList<Variable> variables = new ArrayList<Variable>();
    public int typeCode;

    /**
     * Relies on device, which create sets before any parsing.
     */
    public void commit() {
        device.resume();
    }

    public abstract ElementPainter createView(DeviceView parent);

    public abstract boolean parse(PacketCodec codec);

    /**
     * Used from protocol version 17. Reads one signed position per entry of layout.sizes, in
     * list order, then the subclass body. A short read returns false and can leave positions
     * partly filled.
     */
    public boolean parseItems(PacketCodec codec) {
        for(int i = 0; i < layout.sizes.size(); i++) {
            final PanelSize size = layout.sizes.get(i);
            // Positions are appended in the same order as layout.sizes, so the i-th position
            // belongs to the i-th size.
            final ControlLayout position = ControlLayout.readSignedLoose(size, codec);
            if(position == null) return false;
            this.positions.add(position);
        }
        return this.parse(codec);
    }

    /**
     * Header format before version 17: a flags byte, then the landscape position, the portrait
     * position, an optional colorIndex byte and an optional panel byte.
     */
    public boolean parseHeader(PacketCodec codec) {
        // A short read on the first byte fails the whole element before any position is read.
        Short flags = codec.readByte();
        if( flags == null ) return false;
        this.flags = flags;
        PanelSize portrait = null;
        PanelSize landscape = null;
        // If several sizes share an orientation, the last one in the list is used, and sizes with
        // other orientations get no position.
        for(PanelSize size: layout.sizes) {
            if( size.getOrientation() == DeviceInfo.Orientation.LANDSCAPE ) {
                landscape = size;
            }
            if( size.getOrientation() == DeviceInfo.Orientation.PORTRAIT ) {
                portrait = size;
            }
        }

        // The landscape position is read before the portrait one, whatever their order in
        // layout.sizes.
        if(landscape != null) {
            ControlLayout position = ControlLayout.readSigned(landscape, codec);

            if(position == null) return false;
            this.positions.add(position);
        }
        if(portrait != null) {
            ControlLayout position = ControlLayout.readSigned(portrait, codec);
            if(position == null) return false;
            this.positions.add(position);
        }
        // Before version 8 the colorIndex byte sits in the header. Later versions read it in the
        // subclass body.
        if( this.device.version < 8 ) {
            final Short colorIndex = codec.readByte();
            if(colorIndex==null) return false;

            // A value of 16 or more rejects the element, so the accepted colorIndex range is 0 to
            // 15.
            if (colorIndex >= 16) {
                return false;
            }
            this.colorIndex = colorIndex.shortValue();
        }
        // For a forced device each element carries a panel id byte. findPanel reuses an existing
        // panel with that id; otherwise a new ControlState is appended to layout.panels, and later
        // elements with the same id share it.
        if( this.device.forced ) {
            final Short panelId = codec.readByte();
            if(panelId==null ) return false;
            ControlState panel = this.layout.findPanel(panelId.shortValue());
            if (panel == null) {
                panel = new ControlState(this.device, panelId.shortValue());
                this.layout.panels.add(panel);
            }
            // Only the exact SelectorWidget class keeps both the panel passed to create and the
            // forced panel. Every other element replaces its panel with the forced one.
            if(this.getClass() == SelectorWidget.class) {
                final SelectorWidget selector = (SelectorWidget) this;
                selector.selectedA.add(this.panel);
                selector.selectedA.add(panel);
            } else {
                this.panel = panel;
            }
        }
        // The subclass body always comes after the header bytes.
        return this.parse(codec);
    }

    public void onStop() {}
    public void onPause() {}
    public void onInit() {}

    /**
     * PanelSize is matched by reference, so only the objects held in layout.sizes find a position.
     * Any other size yields a zero rectangle at the origin.
     */
    public RectD getRectangle(PanelSize value) {
        for(ControlLayout pos: positions) {
            if(pos.size == value) {
                return RectD.ofSize(pos.x, pos.y, pos.width, pos.height);
            }
        }
        return RectD.ofSize(0.0, 0.0, 0.0, 0.0);
    }

    // key built from the element type and the type and direction of every variable except the last
    public String getKey() {
        // Example: typeCode 9 with three variables, where the first two report Float and Output,
        // gives "c9v2222". With no variables the key is "c9", and with one variable it is "c9v".
        String key = "c"+ typeCode;
        if (variables.size() > 0) {
            key = key + "v";
        }

        for(int i = 0; i < variables.size() - 1; ++i) {
            Variable widget = variables.get(i);
            switch(widget.getType()) {
                case Binary:
                    key = key + "1";
                    break;
                case Float:
                    key = key + "2";
                    break;
                case Int:
                    key = key + "3";
                    break;
                case String:
                    key = key + "4";
                    break;
                // Types outside these four add no type digit, so that variable contributes only
                // its direction digit.
                default:
                    break;
            }

            switch(widget.direction) {
                case Output:
                    key = key + "2";
                    break;
                case Both:
                    key = key + "3";
                    break;
                case Input:
                    key = key + "1";
                    break;
                case Internal:
                    key = key + "4";
            }
        }

        return key;
    }

    public ArrayList<Variable> getVariables() {
        // Returns the element's own list and not a copy, so a caller's changes affect the element
        // and getKey.
        return this.variables;
    }

    public void onSensorEvent(OrientationEvent event) {}

    public static Element create(PacketCodec codec, Device device, LayoutSet layout, ControlState panel) {
        // A null type from a short read, or an unlisted code, makes create return null with the
        // element undecoded. For example, code 9 builds an AccelerometerElement.
        Short type = codec.readByte();
        Element element = null;
        if (type != null) {
            if (type.shortValue() == 1) {
                element = new TextElement();
            }
            if ( type.shortValue() == 2 ) {
                element = new TextElement2();
            }
            if ( type.shortValue() == 3 ) {
                element = new Indicator();
            }
            if ( type.shortValue() == 4 ) {
                element = new Switch();
            }
            if ( type.shortValue() == 5 ) {
                element = new OrientationIndicator();
            }
            if ( type.shortValue() == 6 ) {
                element = new MultiOutput();
            }
            if ( type.shortValue() == 7 ) {
                element = new SelectorElement();
            }
            if ( type.shortValue() == 8 ) {
                element = new OrientationElement();
            }
            if ( type.shortValue() == 9 ) {
                element = new AccelerometerElement();
            }
            if ( type.shortValue() == 10 ) {
                element = new TextInputWidget();
            }
            if ( type.shortValue() == 11 ) {
                element = new AngleMeter();
            }
            if ( type.shortValue() == 65 ) {
                element = new ButtonGroupElement();
            }
            if ( type.shortValue() == 66 ) {
                element = new SwitchWidget();
            }
            if ( type.shortValue() == 67 ) {
                element = new Selector();
            }
            if ( type.shortValue() == 68 ) {
                element = new ListWidget();
            }
            if ( type.shortValue() == 69 ) {
                element = new Button2();
            }
            if ( type.shortValue() == 70 ) {
                element = new ButtonGroup();
            }
            if ( type.shortValue() == 71 ) {
                element = new Joystick();
            }
            if ( type.shortValue() == 72 ) {
                element = new JoystickElement();
            }
            if ( type.shortValue() == 129 ) {
                element = new TextWidget();
            }
            if ( type.shortValue() == 130 ) {
                element = new ValueWidget();
            }
            if ( type.shortValue() == 131 ) {
                element = new SelectorWidget();
            }
            if ( type.shortValue() == 192 ) {
                element = new StringListElement();
            }
        }
        if(element == null) return null;
        // The raw type code is kept so that getKey can prefix it with "c".
        element.typeCode = type;
        // These must be set before parsing, because parseHeader and parse read device.version,
        // layout.sizes and panel.
        element.device = device;
        element.layout = layout;
        element.panel = panel;

        // newer protocol versions carry a position per layout instead of the old header
        if(device.version >= 17) {
            // Any parse failure discards the element by returning null, even though the codec has
            // already consumed the bytes read so far.
            if (!element.parseItems(codec)) return null;
        } else {
            if (!element.parseHeader(codec)) return null;
        }
        return element;
    }

}
