/*
 * Turns accelerometer and magnetometer readings into device angles for native code. The
 * constructor makes sure a background handler thread exists, and startListening then registers
 * both sensors at the UI rate with that handler, so onSensorChanged runs on that thread. Each
 * event overwrites the stored three-axis values of its sensor, rebuilds the rotation matrix from
 * the latest values of both sensors, and sends the azimuth in degrees and the three accelerometer
 * axes divided by ten to the native setters.
 */
package com.jalsalio.lloyd.ghostobserver.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalsalio.lloyd.ghostobserver.MyApplication;

public class ManagerSensor implements SensorEventListener {
	// CLASS
	// Gestionnaire de capteurs (accéléromètre, magnétomètre)
	
	// ATTRIBUTS
	// Handlers
	static Handler sensorHandler;
	
	// Classes
	private SensorManager sensorManager;
	/**
	 * Default sensors, looked up again on each startListening.
	 */
	private Sensor accelerometer;
	private Sensor magnetometer;
	
	// Divers
	private	static String className;
	/**
	 * Latest readings, zero until each sensor first reports; the arrays are overwritten in place
	 * and never replaced.
	 */
	private float[] accelValues 		= new float[3];
	private float[] magnetValues 		= new float[3];
	private	SensorThread sensorThread 	= null;
	
	// Interface (méthode native)
    private native void setCurrentGyroX(double value);   
    private native void setCurrentGyroY(double value);
    private native void setCurrentGyroZ(double value);
    private native void setCurrentMagneto(double value);
	
    // Constructeur
	public ManagerSensor() {
		className 	= this.getClass().getSimpleName();
		
		// The first instance starts the thread that sets the static sensorHandler, shared by every
		// later one; startListening needs it to run callbacks off the main thread.
		if (sensorHandler == null) new SensorThread();
	}
	
	// Démarrage
	public void startListening() {
		// Must run before stopListening, which uses the manager set here.
		this.sensorManager 	= 	(SensorManager) MyApplication.getAppContext().getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer 	=	sensorManager.getDefaultSensor(
			Sensor.TYPE_ACCELEROMETER);
		this.magnetometer 	=	sensorManager.getDefaultSensor(
			Sensor.TYPE_MAGNETIC_FIELD);
		// Passing sensorHandler makes both sensors deliver onSensorChanged on the background
		// sensor thread.
		this.sensorManager.registerListener(this, this.accelerometer,
			SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
		this.sensorManager.registerListener(this, this.magnetometer,
			SensorManager.SENSOR_DELAY_UI, this.sensorHandler);
	}
	
	// Arrêt
	public void stopListening() {
		// unregisterListener with only the listener removes it from every sensor it was registered
		// for.
		this.sensorManager.unregisterListener(this);
		this.sensorManager.unregisterListener(this);
	}
	
	// On écoute le changement de précision
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {  
    }
  
	// On surveille la réception de données
	@SuppressLint("NewApi")
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Traitement des données
		switch (event.sensor.getType()) {			
		  	// Accéléromètre
			case Sensor.TYPE_ACCELEROMETER:
				// Values are copied because the framework owns the event and may reuse it after
				// this call.
				for (int i = 0; i < 3; i++) {
					this.accelValues[i] = event.values[i];
				}
				break;
			// Magnétomètre
			case Sensor.TYPE_MAGNETIC_FIELD:
				for (int i = 0; i < 3; i++) {
					this.magnetValues[i] = event.values[i];
				}
				break;
		}
	    
		// Vérification de l'initialisation des tableaux de données
	    if (this.accelValues != null && this.magnetValues != null) {
	        // Both arrays exist from construction, so this block runs on every event, using the
	        // newest reading of each sensor even when only one just changed.
	        float[] 	temp = null;
	        temp 		= new float[9];
	        float[] 	R = new float[9];
	        
	        // Calcul de la matrice de rotation
	        boolean f = SensorManager.getRotationMatrix(R, temp, this.accelValues,
	            this.magnetValues);
	        
	        // Calcul de la rotation
	        if (f) {
        	  float[] 	outR = new float[9];

        	  // Remapping X to X and Y to minus Z gives angles for a device held upright rather
        	  // than lying flat.
        	  SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, outR);

        	  float[] values = new float[3];
	          // values[0] is the azimuth in radians; the other two angles are not used.
	          SensorManager.getOrientation(outR, values);
	          
	          double azimuth = Math.toDegrees(values[0]);
	          
	          double gyroX;
	          double gyroY;
	          double gyroZ;
	          
	          // On large and extra-large layouts the X and Y axes are exchanged with changed
	          // signs; a reading of 0, 9.8, 0 sends -0.98, 0, 0 there and 0, -0.98, 0 on other
	          // screens.
	          if(isLargeScreen()) {
	        	  gyroX = (-this.accelValues[1])/10f;
	        	  gyroY = (this.accelValues[0])/10f;
	        	  gyroZ = (-this.accelValues[2])/10f;
	          } else {
	        	  gyroX = (this.accelValues[0])/10f;
	        	  gyroY = (-this.accelValues[1])/10f;
	        	  gyroZ = (-this.accelValues[2])/10f;
	          }
	          
	          // Each native setter receives one value per event, with the azimuth sent last.
	          setCurrentGyroX(gyroX);
	          setCurrentGyroY(gyroY);
	          setCurrentGyroZ(gyroZ);
				        
	          setCurrentMagneto(azimuth);
	        }
	    }
	}
	
	// Définit la taille de l'écran
	private boolean isLargeScreen() {
		// True for SCREENLAYOUT_SIZE_LARGE or SCREENLAYOUT_SIZE_XLARGE; the size bits are masked
		// out of screenLayout before comparing.
		boolean result;
		boolean HTC_Desire_S 	= (MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean HTC_Desire 		= (MyApplication.getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		
		result = HTC_Desire_S || HTC_Desire;
		
		return result;
	}
	
	// HANDLER
	// Capteurs
	private static class SensorThread extends HandlerThread {
		SensorThread() {
			super("SensorManagerThread");
			
			// The thread is started before getLooper, which returns null for a thread that is not
			// alive.
			start();
			sensorHandler = new Handler(getLooper());
		}
	}
}
