/*
 * Turns orientation sensor events into three angle outputs, one per axis, and publishes them
 * through output float variables. parse reads the flag and color bytes, creates the three
 * variables and registers the element with the device as an updater. onSensorEvent then remaps
 * each event's values for the screen rotation, subtracts a stored baseline and wraps the result
 * into [-PI, PI]. The baseline is captured from the first event after needsReset is set, either by
 * parse in relative mode or by requestReset, so relative mode reports angles measured from that
 * moment.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.DeviceInfo.Rotation;
import com.synofen.remotexy2.r.OrientationSensor;
import com.synofen.remotexy2.r.OrientationSensor.OrientationEvent;
import com.synofen.remotexy2.variable.FloatVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.PointerWidget;

public class AngleMeter extends Element {
    // wraps an angle into the range [-PI, PI]
    private Double normalizeAngle(Double angle) {
        // Each loop step moves by one full turn, so 4.0 becomes 4.0 - 6.2832 = -2.2832. A null
        // argument throws when it is unboxed.
        while (angle > 3.1415926535897932384626433832795) {
            angle -= 6.283185307179586476925286766559;
        }
        while (angle < -3.1415926535897932384626433832795) {
            angle += 6.283185307179586476925286766559;
        }
        return angle;
    }

    public boolean hasX;
    public boolean hasRelative;
    public FloatVariable xComp;
    public FloatVariable yComp;
    public FloatVariable zComp;

    public AngleMeter() {
        super();
        hasX = false;
        hasRelative = false;
        xComp = null;
        yComp = null;
        zComp = null;

        baseX = 0;
        baseY = 0;
        baseZ = 0;
        needsReset = false;
    }
    /**
     * Baseline angles subtracted from every reading; they stay 0 until a reset captures them, so
     * without a reset the remapped angles pass through unchanged.
     */
    double baseX, baseY, baseZ;
    /**
     * Set by parse in relative mode or by requestReset, and cleared by the next orientation event.
     */
    boolean needsReset;

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new PointerWidget(this, deviceView);
    }


    @Override
    public void onSensorEvent(OrientationEvent orientationEvent) {
        if (orientationEvent.type == OrientationSensor.SensorType.ORIENTATION) {
            Rotation rotation = device.rotation;
            double x = 0, y = 0, z = 0;
            // A rotation outside these four leaves x, y and z at 0. For ROTATION_90 an event (a,
            // b, c) gives x = -b, y = a, z = c + PI/2.
            if (rotation == Rotation.ROTATION_0) {
                x = orientationEvent.values[0];
                y = orientationEvent.values[1];
                z = orientationEvent.values[2];
            }
            if (rotation == Rotation.ROTATION_90) {
                x = -orientationEvent.values[1];
                y = orientationEvent.values[0];
                z = orientationEvent.values[2] + 1.5707963267948966;
            }
            if (rotation == Rotation.ROTATION_180) {
                x = -orientationEvent.values[0];
                y = -orientationEvent.values[1];
                z = orientationEvent.values[2] + 3.141592653589793;
            }
            if (rotation == Rotation.ROTATION_270) {
                x = orientationEvent.values[1];
                y = -orientationEvent.values[0];
                z = orientationEvent.values[2] - 1.5707963267948966;
            }
            // Capturing the baseline before the subtraction makes this event's outputs exactly 0.
            if (needsReset) {
                baseX = x;
                baseY = y;
                baseZ = z;
                needsReset = false;
            }
            x = normalizeAngle(x - baseX);
            y = normalizeAngle(y - baseY);
            z = normalizeAngle(z - baseZ);
            // Before parse has created the variables these fields are null and the values are
            // dropped.
            if (xComp != null) {
                xComp.setRounded(x, 3, null);
            }
            if (yComp != null) {
                yComp.setRounded(y, 3, null);
            }
            if (zComp != null) {
                zComp.setRounded(z, 3, null);
            }
        }
    }

    @Override
    public boolean parse(PacketCodec codec) {
        // Below version 17 no flag byte is read and flags keeps the value it already had.
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }

        hasX = (flags & 1) != 0;
        hasRelative = (flags & 2) != 0;
        // Relative mode arms a reset so the first orientation event becomes the zero point.
        if (hasRelative) needsReset = true;

        // The colorIndex byte is present only when hasX is clear.
        if (!hasX) {
            Short s = codec.readByte();
            if (s == null) return false;
            colorIndex = s;
        }
        // Three outputs are appended to variables in x, y, z order on every successful parse.
        xComp = new FloatVariable(device, Variable.Direction.Output);
        variables.add(xComp);
        yComp = new FloatVariable(device, Variable.Direction.Output);
        variables.add(yComp);
        zComp = new FloatVariable(device, Variable.Direction.Output);
        variables.add(zComp);
        device.addUpdater(this);

        return true;
    }

    /**
     * The next orientation event takes its remapped angles as the new baseline.
     */
    public void requestReset() {
        needsReset = true;
    }
};
