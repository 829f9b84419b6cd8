/*
 * Sets native speech synthesis to write a WAV file in an external-storage folder, with a starting
 * voice, pitch, variance and speed. speak stores the text in voiceText and starts a SpeechTask
 * with this manager. loadWav queues that WAV file into the SoundPool, and onLoadComplete plays
 * each sample once as soon as it has loaded.
 */
package com.jalsalio.lloyd.ghostobserver.manager;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;

import com.jalsalio.lloyd.ghostobserver.ghost.SpeechTask;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;

import java.io.File;

public class ManagerSound implements SoundPool.OnLoadCompleteListener {
	// CLASS
	// Gestionnaire de sons
	
	// ATTRIBUTS
	private final String className;
	
	// Sons
	SoundPool 					soundPool;
	
	// Divers
	private	boolean 			ready 		= false;
	private String 				wavPath;
    public String 				voiceText 	= "";
	
	// Interfaces externes (méthode native)
    public native void 			createWavWithTextSpeak(String text);                        
    public native void 			setVoice(String voice);                          
    public native void 			setPitch(double value);
    public native void 			setVariance(double value);
    public native void 			setSpeed(double value);    
    public native void 			initFliteTTS(String path);
	
    // Constructeur
	public ManagerSound() {
		className 	= this.getClass().getSimpleName();
		
		File sdcard 	= Environment.getExternalStorageDirectory();
		File path 		= new File(sdcard.getAbsolutePath() + StringResources.getString("ghostobserver_voice_path_directory"));
		
		path.mkdirs();
		
		// Every synthesis and load uses this one file path, built from the folder created just
		// above.
		wavPath		= path.getAbsolutePath() + "/" + StringResources.getString("ghostobserver_voice_filename");
		
		initFliteTTS(wavPath);
		
		setVoice("cmu_us_awb");
		
		setPitch(0);
		setVariance(0);
		setSpeed(8);
		
		// Up to ten sounds at once on the music stream; the quality argument is 0.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
	}
	
	public void loadWav() {
		soundPool.load(wavPath, 1);
	}
	
	/**
	 * Applies pitch, speed and variance to the native side; the voice argument is not passed on.
	 */
	public void applyVoiceParams(double pitch, double variance, double speed, String voice) {
		setPitch(pitch);
		setSpeed(speed);
		setVariance(variance);
	}
		
	public void speak(String text) {
		voiceText = text;
		
		new SpeechTask(this).execute();
	}
	
	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		// Plays at full left and right volume, priority 1, with loop 0 so it plays once, at normal
		// rate.
		this.soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
