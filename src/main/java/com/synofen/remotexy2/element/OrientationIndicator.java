/*
 * Maps device tilt onto two byte outputs in the range -100 to 100. parse decodes two positions
 * from the flag byte, reads colors from version 8, creates the outputs and loads inversion and
 * sensitivity from the app preferences. onSensorEvent, when active, scales the tilt by
 * sensitivity, remaps it for the screen rotation, applies inversion and the stored offset, clamps
 * and writes both outputs. resetOffset uses the last tilt to make the current position read as
 * zero.
 */
package com.synofen.remotexy2.element;

import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.device.DeviceView;
import com.synofen.remotexy2.device.PacketCodec;
import com.synofen.remotexy2.r.ArgbColor;
import com.synofen.remotexy2.r.DeviceInfo;
import com.synofen.remotexy2.r.OrientationSensor;
import com.synofen.remotexy2.r.OrientationSensor.OrientationEvent;
import com.synofen.remotexy2.variable.ByteVariable;
import com.synofen.remotexy2.variable.Variable;
import com.synofen.remotexy2.widget.ElementPainter;
import com.synofen.remotexy2.widget.KnobSwitchWidget;

public class OrientationIndicator extends Element {
    /**
     * 1 or 0, taken from bit 5 from version 4, or from holdKnobPosition before that.
     */
    public int flag;
    public int color;
    public float sensitivity;

    public ByteVariable xOutput;
    public ByteVariable yOutput;
    /**
     * 0 to 4, the remainder of the low five flag bits divided by 5.
     */
    public int holdKnobPosition;
    /**
     * 0 to 6, the quotient of the low five flag bits divided by 5.
     */
    public int tiltTogglePosition;

    /**
     * onSensorEvent ignores all events while this is false.
     */
    public boolean active;
    private float offsetX;
    private float offsetY;
    /**
     * Last rotated and inverted tilt, kept for resetOffset.
     */
    private float tiltX;
    private float tiltY;
    private int inverseX;
    private int inverseY;

    public OrientationIndicator() {
        super();
        color = ArgbColor.ACCENT_COLOR;
        sensitivity = 0;
        xOutput = null;
        yOutput = null;
        active = false;
        offsetX = 0;
        offsetY = 0;
        tiltX = 0;
        tiltY = 0;
    }

    @Override
    public ElementPainter createView(DeviceView deviceView) {
        return new KnobSwitchWidget(this, deviceView);
    }

    @Override
    public void onSensorEvent(OrientationEvent orientationEvent) {
        if (orientationEvent.type == OrientationSensor.SensorType.ORIENTATION && active) {
            // Tilt is divided by sensitivity and scaled by 2PI; with sensitivity 4 and values[1] =
            // -0.5, x = 0.5 / 4 * 2PI, about 0.785.
            float x = -orientationEvent.values[1] / sensitivity * ((float) Math.PI) * 2f;
            float y = orientationEvent.values[0] / sensitivity * ((float) Math.PI) * 2f;
            // A rotation outside these four keeps the previous tilt.
            if (device.rotation == DeviceInfo.Rotation.ROTATION_0) {
                tiltX = x;
                tiltY = y;
            } else if (device.rotation == DeviceInfo.Rotation.ROTATION_90) {
                tiltX = -y;
                tiltY = x;
            } else if (device.rotation == DeviceInfo.Rotation.ROTATION_180) {
                tiltX = -x;
                tiltY = -y;
            } else if (device.rotation == DeviceInfo.Rotation.ROTATION_270) {
                tiltX = y;
                tiltY = -x;
            }
            if (inverseX != 0) tiltX = -tiltX;
            if (inverseY != 0) tiltY = -tiltY;
            // With tilt 0.785 and offset 0.3 the sum 1.085 clamps to 1, and the output receives
            // 100.
            float xValue = tiltX + offsetX;
            float yValue = tiltY + offsetY;
            if (xValue > 1) xValue = 1;
            if (xValue < -1) xValue = -1;
            if (yValue > 1) yValue = 1;
            if (yValue < -1) yValue = -1;
            if (xOutput != null) {
                xOutput.setFromDouble(xValue * 100, device);
            }
            if (yOutput != null) {
                yOutput.setFromDouble(yValue * 100, device);
            }

        }
    }

    @Override
    public boolean parse(PacketCodec codec) {
        if (device.version >= 17) {
            Short f = codec.readByte();
            if (f == null) return false;
            flags = f;
        }
        // The low five bits split as v / 5 and v % 5; for example 13 gives tiltTogglePosition 2
        // and holdKnobPosition 3.
        tiltTogglePosition = (flags & 0x1f) / 5;
        holdKnobPosition = (flags & 0x1f) - tiltTogglePosition * 5;
        // Before version 4 flag comes from holdKnobPosition, not from bit 5.
        flag = (device.version > 3) ? ((flags & 0x20) >> 5) : (holdKnobPosition == 0 ? 1 : 0);
        // Equal nonzero values collapse tiltTogglePosition to 0, and only a nonzero
        // tiltTogglePosition registers the updater.
        if (tiltTogglePosition > 0 && tiltTogglePosition == holdKnobPosition) tiltTogglePosition = 0;
        if (tiltTogglePosition > 0) device.addUpdater(this);

        // Below version 8 colorIndex, secondColorIndex and color keep their defaults.
        if (device.version >= 8) {
            Short t = codec.readByte();
            if (t == null) return false;
            colorIndex = t;
            t = codec.readByte();
            if (t == null) return false;
            secondColorIndex = t;
            t = codec.readByte();
            if (t == null) return false;
            color = t;
        }
        xOutput = new ByteVariable(device, Variable.Direction.Output);
        yOutput = new ByteVariable(device, Variable.Direction.Output);
        variables.add(xOutput);
        variables.add(yOutput);
        // Preferences are read once per parse; a sensitivity setting of 50 gives 5 - 50 / 25 = 3.
        RemoteXyDatabase db = device.app.getPrefs();
        inverseX = db.getInt(RemoteXyDatabase.gSensorInverseX);
        inverseY = db.getInt(RemoteXyDatabase.gSensorInverseY);
        sensitivity = 5.0f - db.getInt(RemoteXyDatabase.gSensorSensitivity) / (25.0f);
        return true;
    }

    /**
     * Negating the last tilt makes the next event with the same tilt produce 0 on both axes.
     */
    public void resetOffset() {
        offsetX = -tiltX;
        offsetY = -tiltY;
    }
}
