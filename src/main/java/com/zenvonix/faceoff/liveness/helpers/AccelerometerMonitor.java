/*
 * Registers itself for the default accelerometer when constructed and keeps the latest Y-axis
 * reading. It reports the phone as upright once that reading reaches 9 m/s². Callers use
 * unregister to stop receiving sensor events.
 */
package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * A monitor which observes the accelerometer stream from the phone
 */
public class AccelerometerMonitor implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;

    public float accelerationY;

    public AccelerometerMonitor(Context context) {
        register(context);
    }

    private void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer nothing is registered, so accelerationY stays 0 and
        // isPhoneUpright returns false.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Index 1 of an accelerometer event is the Y axis, the one that carries gravity when the
        // phone is held upright.
        accelerationY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public void unregister() {
        if (sensor != null && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isPhoneUpright() {
        return (accelerationY >= 9);
    }
}
