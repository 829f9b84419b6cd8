/*
 * Generates a speech WAV from the sound manager's voiceText on a background thread. Once that
 * returns, it loads the WAV on the main thread, so loading cannot start before generation
 * finishes.
 */
package com.jalsalio.lloyd.ghostobserver.ghost;

import android.os.AsyncTask;

import com.jalsalio.lloyd.ghostobserver.manager.ManagerSound;

public class SpeechTask extends AsyncTask<Object, Object, Object> {

	public boolean done = false;
	private ManagerSound sound;
	
	

	public SpeechTask(ManagerSound s) {

		sound = s;
		
	}
	
	@Override
	protected void onPreExecute() {

		
		super.onPreExecute();

	}

	@Override
	protected Object doInBackground(Object... params) {
		
		sound.createWavWithTextSpeak(sound.voiceText);

		return null; 

	}

	@Override
	protected void onPostExecute(Object result) {

		sound.loadWav();
		
		super.onPostExecute(result);

	}

}
