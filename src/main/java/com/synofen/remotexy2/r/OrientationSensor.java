/*
 * Turns device sensor readings into three angles in radians and raw accelerometer values, and
 * hands them to one listener as OrientationEvents. The constructor prefers the rotation vector
 * sensor, falls back to the legacy orientation sensor, and also registers the accelerometer and
 * magnetometer. onSensorChanged branches on sensor type, and it fuses smoothed accelerometer and
 * magnetometer data only when neither rotation sensor exists. The arrays sent out are reused
 * fields, so the next event overwrites what a listener received.
 */
package com.synofen.remotexy2.r;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {

    SensorManager sensorManager;
    Sensor rotationSensor;
    Sensor accelerometer;
    Sensor magnetometer;
    /**
     * Scratch buffer filled by copyValues; vectorValues and accelValues end up pointing at this
     * same array, so a later event of any type changes what they hold.
     */
    private float[] sensorValues = new float[4];
    private float[] rotationMatrix = new float[9];
    private float[] vectorValues;
    private float[] vectorRotation = new float[9];
    private float[] accelValues = new float[4];
    private float[] smoothedAccel = new float[4];
    private float[] smoothedMag = new float[4];
    private float[] orientationAngles = new float[4];
    private float[] orientation = new float[3];
    private long lastAccelTime = 0;
    private long lastMagTime = 0;
    OrientationListener listener;

    public interface OrientationListener {
        void onEvent(OrientationEvent event);
    }

    public enum SensorType {
        ORIENTATION,
        ACCELEROMETER
    }

    public class OrientationEvent {
        public SensorType type;
        public float[] values;

        public OrientationEvent(SensorType type, float[] values) {
            this.type = type;
            this.values = values;
        }
    }

    public OrientationSensor(Context context, OrientationListener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (this.rotationSensor == null)
            this.rotationSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // 100000 is the sampling period in microseconds, so each registered sensor reports about
        // every 100 ms.
        if (this.rotationSensor != null)
            this.sensorManager.registerListener(this, this.rotationSensor, 100000);
        if (this.accelerometer != null)
            this.sensorManager.registerListener(this, this.accelerometer, 100000);
        if (this.magnetometer != null)
            this.sensorManager.registerListener(this, this.magnetometer, 100000);
    }

    // Wraps an angle into the range [-PI, PI]
    private float normalizeAngle(float alpha) {
        while (alpha > Math.PI)
            alpha -= (float) (2 * Math.PI);
        while (alpha < -Math.PI)
            alpha += (float) (2 * Math.PI);
        return alpha;
    }

    private void dispatch(SensorType type, float[] values) {
        listener.onEvent(new OrientationEvent(type, values));
    }

    /**
     * Copies at most four values, and slots past a shorter event keep their earlier contents. For
     * example, a three-value accelerometer event leaves index 3 as the rotation vector last wrote
     * it.
     */
    private float[] copyValues(SensorEvent event) {
        if (event.values.length > sensorValues.length)
            System.arraycopy(event.values, 0, sensorValues, 0, sensorValues.length);
        else
            System.arraycopy(event.values, 0, sensorValues, 0, event.values.length);
        return sensorValues;
    }

    /**
     * Moves last toward current in place by a factor of elapsed ms / 250, capped at 1. At 100 ms
     * the factor is 0.4, so a reading 10 above the smoothed value raises it by 4. The first call
     * measures from time 0 and so copies the reading outright.
     */
    private float[] lowPass(float[] current, float[] last, long time) {
        if (last == null)
            return current;
        float time_factor = time / 1000f * 4f;
        if (time_factor > 1)
            time_factor = 1;
        for (int i = 0; i < current.length; i++)
            last[i] = last[i] + (current[i] - last[i]) * time_factor;
        return last;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long now = System.currentTimeMillis();
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

            vectorValues = copyValues(event);
            SensorManager.getRotationMatrixFromVector(vectorRotation, vectorValues);
            // Swaps the device X and Y axes before the angles are extracted.
            SensorManager.remapCoordinateSystem(vectorRotation, SensorManager.AXIS_Y, SensorManager.AXIS_X, rotationMatrix);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // getOrientation yields azimuth, pitch and roll. Slot 0 is the negated roll shifted by
            // PI and wrapped, e.g. roll 0.5 gives -3.64 and then 2.64. Slot 1 is the negated
            // pitch, and slot 2 is the azimuth minus PI/2.
            orientation[0] = normalizeAngle((float) (-orientationAngles[2] - Math.PI));
            orientation[1] = normalizeAngle(-orientationAngles[1]);
            orientation[2] = normalizeAngle((float) (orientationAngles[0] - Math.PI / 2));

            dispatch(SensorType.ORIENTATION, orientation);

        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

            // The legacy sensor reports azimuth, pitch and roll in degrees; they are converted and
            // reordered into the slot layout the other branches use.
            orientation[0] = (float) Math.toRadians(event.values[1]);
            orientation[1] = (float) Math.toRadians(event.values[2]);
            orientation[2] = (float) Math.toRadians(event.values[0]);

            dispatch(SensorType.ORIENTATION, orientation);

        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            accelValues = copyValues(event);

            dispatch(SensorType.ACCELEROMETER, accelValues);

            // Smoothed accelerometer data is kept only for the magnetometer fusion below, which
            // runs only when neither rotation sensor was found.
            if (rotationSensor == null) {
                smoothedAccel = lowPass(copyValues(event), smoothedAccel, now - lastAccelTime);
                lastAccelTime = now;
            }

        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

            // Fusion needs the smoothed accelerometer values, so it is skipped when no
            // accelerometer exists; otherwise each magnetometer event yields one orientation
            // event.
            if (rotationSensor == null && accelerometer != null) {

                smoothedMag = lowPass(copyValues(event), smoothedMag, now - lastMagTime);
                lastMagTime = now;

                SensorManager.getRotationMatrix(rotationMatrix, null, smoothedAccel, smoothedMag);
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // No wrapping is needed here because getOrientation already returns these angles
                // within [-PI, PI].
                orientation[0] = orientationAngles[1];
                orientation[1] = -orientationAngles[2];
                orientation[2] = orientationAngles[0];

                dispatch(SensorType.ORIENTATION, orientation);
            }

        }

    }

}
