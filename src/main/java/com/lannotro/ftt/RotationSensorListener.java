/*
 * Turns rotation-vector sensor events into a 3x3 rotation matrix plus azimuth, pitch and roll, and
 * passes all twelve values to native code. Other sensor types are ignored.
 */
package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class RotationSensorListener implements SensorEventListener
{
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_GAME_ROTATION_VECTOR && event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) { return; }
        final float []matrix = new float[9];
        // Only the first four components, the rotation quaternion, go to the conversion when the
        // event carries more values.
        if(event.values.length > 4) {
            final float[] truncatedRotationVector = new float[4];
            System.arraycopy(event.values, 0, truncatedRotationVector, 0, 4);
            SensorManager.getRotationMatrixFromVector(matrix, truncatedRotationVector);
        } else { 
            SensorManager.getRotationMatrixFromVector(matrix , event.values);
        }
        
        float angles[] = new float[3];
        SensorManager.getOrientation(matrix, angles);
        
        // The matrix comes first in row-major order, then the three angles in radians.
        FTTJNI.worldOriUpdated(matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5], matrix[6], matrix[7], matrix[8], angles[0], angles[1], angles[2]);
    }
}
