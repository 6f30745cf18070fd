package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.OrientationSensor.OrientationEvent;
import com.synofen.remotexy2.r.OrientationSensor.SensorType;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.IndicatorPainter;

/**
 * Publishes the three accelerometer axes as output floats and registers itself with the device
 * as an updater.
 */
public class AccelerometerElement extends Element {

    public boolean isEnabled = false;
    public FloatVariable accelX = null;
    public FloatVariable accelY = null;
    public FloatVariable accelZ = null;

    public boolean parse(PacketCodec codec) {
        // From version 17 the flags byte belongs to the element body. Older versions read it in
        // parseHeader.
        if(this.device.version >= 17) {
            final Short flags = codec.readByte();
            if( flags == null ) return false;
            this.flags = flags;
        }
        this.isEnabled = (this.flags &1) != 0;
        // When bit 0 is clear, a colorIndex byte follows. When it is set, the stream holds no
        // colorIndex byte here.
        if( !this.isEnabled ) {
            final Short colorIndex = codec.readByte();
            if(colorIndex == null) return false;
            this.colorIndex = colorIndex.shortValue();
        }
        // The X, Y, Z order fixes the order of variables, which getKey walks.
        this.accelX = new FloatVariable(this.device, Variable.Direction.Output);
        this.variables.add(this.accelX);
        this.accelY = new FloatVariable(this.device, Variable.Direction.Output);
        this.variables.add(this.accelY);
        this.accelZ = new FloatVariable(this.device, Variable.Direction.Output);
        this.variables.add(this.accelZ);
        this.device.addUpdater(this);
        return true;
    }

    @Override
    public void onSensorEvent(OrientationEvent event) {
        if(event.type == SensorType.ACCELEROMETER) {
            if( this.accelX != null && this.accelX != null && this.accelX != null ) {
                // Each axis is rounded to 2 decimals. event.values must hold at least three
                // entries.
                this.accelX.setRounded(event.values[0], 2, null);
                this.accelY.setRounded(event.values[1], 2, null);
                this.accelZ.setRounded(event.values[2], 2, null);
            }
        }
    }

    @Override
    public IndicatorPainter createView(DeviceView parent) {
        return new IndicatorPainter(this, parent);
    }

}
