/*
 * Lets the user set two values, frequency and amplification, with seek bars whose positions are
 * stored in the "Settings" preferences under those keys. onCreate restores each bar, using 45 if
 * nothing was saved, and every later progress change is committed at once.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.os.Bundle;
import android.widget.SeekBar;

import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver2.R;

public class SettingsActivity extends GhostBaseActivity implements SeekBar.OnSeekBarChangeListener{

    private SeekBar frequencyBar, amplificationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        //ui reference
        amplificationBar = (SeekBar) findViewById(R.id.seekbar_amplification);
        frequencyBar = (SeekBar) findViewById(R.id.seekbar_frequency);

        // set to previous state
        frequencyBar.setProgress(MyApplication.getAppContext().getSharedPreferences("Settings", MODE_PRIVATE).getInt("frequency", 45));
        // The listeners are attached only after the restoring setProgress calls, so restoring does
        // not write the stored values again.
        amplificationBar.setProgress(MyApplication.getAppContext().getSharedPreferences("Settings", MODE_PRIVATE).getInt("amplification", 45));
        amplificationBar.setOnSeekBarChangeListener(this);
        frequencyBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires for changes made by the user and by code alike. Each step of a drag commits
        // synchronously on the UI thread.
        if (seekBar == frequencyBar) {
            MyApplication.getAppContext().getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("frequency", progress).commit();
        }
        if (seekBar == amplificationBar) {
            MyApplication.getAppContext().getSharedPreferences("Settings", MODE_PRIVATE).edit().putInt("amplification", progress).commit();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
