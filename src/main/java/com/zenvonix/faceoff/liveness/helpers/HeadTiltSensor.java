package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer to judge whether the device is held upright or flat.
 */
public class HeadTiltSensor implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    public float accelY;
    public float accelZ;

    /**
     * Upright until the first event, so that isTiltedCorrectly passes before it or without an
     * accelerometer.
     */
    double tiltAngle = 90;

    public HeadTiltSensor(Context context) {
        registerSensor(context);
    }

    private void registerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Without an accelerometer nothing is registered, the readings stay zero, and
        // isTiltedCorrectly returns true.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        accelY =sensorEvent.values[1];
        accelZ =sensorEvent.values[2];

        // Angle of gravity in the Y-Z plane, in degrees. Y=9.8 and Z=0 give 90, and lying flat
        // (Y=0, Z=9.8) gives 0.
        tiltAngle = Math.atan2(accelY,accelZ) * (180/Math.PI);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    public void unregisterSensor() {
        if (sensor != null && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isTiltedCorrectly(){

        // Passes when the device is near upright (Y at least 9 m/s²) or within 5 degrees of that
        // angle (90). It also passes before the first event arrives.
        if(accelY >= 9 || Math.abs(tiltAngle - 90) < 5){
            return true;
        }

        return false;
    }
}
