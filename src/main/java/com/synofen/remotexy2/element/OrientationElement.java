/*
 * Publishes one heading angle as an output float. parse reads an optional colorIndex byte, creates
 * the variable and registers the element as a device updater. onSensorEvent takes the third value
 * of each orientation event, converts it to degrees and lifts negative results by 360.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.OrientationSensor.OrientationEvent;
import com.synofen.remotexy2.r.OrientationSensor.SensorType;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.CompassPainter;

public class OrientationElement extends Element {

    public boolean isReversed = false;
    public FloatVariable angleVariable = null;

    public CompassPainter createView(DeviceView parent) {
        return new CompassPainter(this, parent);
    }

    public boolean parse(PacketCodec codec) {
        if(this.device.version >= 17) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        this.isReversed = (this.flags &1) != 0;
        // As with the accelerometer, a colorIndex byte is present only when bit 0 is clear.
        if( !this.isReversed ) {
            final Short colorIndex = codec.readByte();
            if(colorIndex == null) return false;
            this.colorIndex = colorIndex.shortValue();
        }
        this.angleVariable = new FloatVariable(this.device, Variable.Direction.Output);
        this.variables.add(this.angleVariable);
        this.device.addUpdater(this);
        return true;
    }

    @Override
    public void onSensorEvent(OrientationEvent event) {
        if(event.type == SensorType.ORIENTATION) {
            // Only values[2] is used; the other orientation values are ignored.
            double angle = (double)event.values[2];

            // angle is in radians; convert it to degrees
            angle = angle / 0.017453292519444445;
            // For example, -1.5708 becomes about -90 degrees, which is stored as about 270.
            if (angle < 0.0) {
                angle = 360.0f + angle;
            }
            if( this.angleVariable != null) {
                // Rounded to three decimal places. Events that arrive before parse has created the
                // variable are ignored.
                this.angleVariable.setRounded(angle, 3, null);
            }
        }
    }
}
