/*
 * Registers listener for orientationSensor only while the feature is enabled, not paused and the
 * sensor exists. sensorManager, orientationSensor and listener are set elsewhere before enabling,
 * and code that changes paused calls updateRegistration afterwards.
 */
package com.lannotro.ftt;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class FTTSensorManager {
    public static SensorManager sensorManager = null;
    public static Sensor orientationSensor = null;
    public static RotationSensorListener listener = null;

    public static boolean worldOriEnabled = false;
    public static boolean paused = false;
    public static boolean registered = false;

    public static boolean isWorldOriSupported(){
		return orientationSensor != null;
	}
	
	public static boolean isWorldOriEnabled(){
		return worldOriEnabled;
	}
	
	public static void enableWorldOri(){
		worldOriEnabled = true;
		updateRegistration();
	}
	
	public static void disableWorldOri(){
		worldOriEnabled = false;
		updateRegistration();
	}
	
	public static void updateRegistration(){
		boolean shouldRegister = worldOriEnabled && !paused	&& (isWorldOriSupported());
		// Acting only on a change keeps repeated enable or disable calls from registering or
		// unregistering twice.
		if(shouldRegister != registered){
			registered = shouldRegister;
			if(registered){
				sensorManager.registerListener(listener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);			
			}else{
				sensorManager.unregisterListener(listener);
			}
		}
	}
	
	public static int getDisplayRotationForSensor(){		
		FTTMainActivity mainActivity = FTTMainActivity.instance;
		// Returns a Surface rotation constant, 0 to 3, for the default display of
		// FTTMainActivity.instance.
		return mainActivity.getWindowManager().getDefaultDisplay().getRotation(); 
	}
	
}
