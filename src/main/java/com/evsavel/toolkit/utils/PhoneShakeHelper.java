/*
 * Registers itself for accelerometer events at UI rate and calls a listener whenever an event's
 * total acceleration exceeds 2.5 times gravity. Callers set the listener, call
 * registerSensorListener, and call unRegisterSensorListener to stop the events; on a device with
 * no accelerometer, registering does nothing.
 */
package com.evsavel.toolkit.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hears a strong shake on the accelerometer.
 */
public class PhoneShakeHelper implements SensorEventListener {

    /**
     * Acceleration beyond this many times gravity counts as a shake.
     */
    private static final float SHAKE_THRESHOLD = 2.5f;

    public interface HearShakeListener {
        void onShake();
    }

    private final SensorManager sensorManager;
    /**
     * May be null or be set at any time; events with no listener are ignored.
     */
    private HearShakeListener hearShake;

    public PhoneShakeHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setHearShake(HearShakeListener hearShake) {
        this.hearShake = hearShake;
    }

    public void registerSensorListener() {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegisterSensorListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is scaled to units of gravity, so a phone at rest reads about 1: 0, 0, 9.81
        // gives magnitude 1, well under 2.5, while 20, 15, 9.81 m/s² gives about 2.74 and fires
        // onShake.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Every event above the threshold fires again, so one shake can call onShake several
        // times.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && hearShake != null) {
            hearShake.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
