/*
 * Turns accelerometer readings into ACCEL messages, sent to the routing client through the main UI
 * handler only when z changes by at least 3.0 between two consecutive samples.
 */
package com.welbelio.greendriver;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.welbelio.greendriver.utilities.Util;

public class AccelerometerHandler implements SensorEventListener
{
    private float lastZ = 0f;
    private long lastUpdate = 0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
        if (sensorEvent.values != null && sensorEvent.values.length >= 3)
        {
            final float z = sensorEvent.values[2];
            // lastUpdate only tells whether an earlier sample exists, so the first reading just
            // seeds lastZ.
            if (lastUpdate > 0)
            {
                if (Math.abs(lastZ - z) >= 3.0f)
                {
                    Message m = Util.obtainMessage(MessageType.ACCEL);
                    Bundle data = new Bundle();
                    data.putFloat("x_acceleration", sensorEvent.values[0]);
                    data.putFloat("y_acceleration", sensorEvent.values[1]);
                    data.putFloat("z_acceleration", z);
                    // Previous minus current, so a fall from 9.8 to 6.5 gives 3.3 and triggers,
                    // while 9.8 to 7.0 gives 2.8 and does not.
                    data.putFloat("z_delta", lastZ - z);
                    m.setData(data);
                    Main.instance.getUIHandler().sendHandlerCallback(Main.instance.getRoutingClient(), m);
                }
            }
            // Updated on every sample, sent or not, so the threshold compares neighbouring
            // readings rather than the last reported one.
            lastZ = z;
            lastUpdate = SystemClock.uptimeMillis();
        }
    }
}
