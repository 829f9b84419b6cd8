/*
 * Lets the user ask a spoken question, charts the microphone level while they speak, then animates
 * a random yes/no answer over the same span. A tap on the ask button resets the chart and
 * deadlines and starts a background thread. That thread reads the recorder, stores four levels per
 * read in levelHistory and stops once the user falls silent. With the spiritism purchase, a Timer
 * then random-walks the yes and no series and moves the cursor. After as many steps as there are
 * stored levels, it shows and speaks the answer. The recording flag is shared by the UI thread,
 * the sampling thread and the timer, and it blocks a new question until the current one ends.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.f.BannerAdManager;
import com.jalsalio.lloyd.ghostobserver.manager.ManagerSound;
import com.jalsalio.lloyd.ghostobserver.text.MessageDialog;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.jalsalio.lloyd.inapp.InAppDialog;
import com.jalsalio.lloyd.inapp.InAppManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SpiritismActivity extends GhostBaseActivity
										implements View.OnClickListener {
	
	private ImageView cursorImage, yesNoBar, askQuestionButton;
	private TextView infoText, yesText, noText, answerText, accuracyText;
	
	private LinearLayout graphLayout;
    private RelativeLayout storeLayout;
	private ImageView storeImage;
	
	private XYMultipleSeriesRenderer chartRenderer;
	private XYSeries voiceSeries, noSeries, yesSeries;
    private GraphicalView chartView;
	
	ManagerSound soundManager;
	Animation zoomInAnimation, zoomOutAnimation;
	
	private int screenWidth, screenHeight;
	
	private Handler uiHandler = new Handler();
	private AudioRecord audioRecord;
	/**
	 * Sized in initRecorder to the chosen recorder's minimum buffer. It stays null when no
	 * recorder could be created, and then onClick never starts sampling.
	 */
	private short[] audioBuffer;

	/**
	 * Set in onClick and cleared by the UI post, the answer timer or onPause. It is volatile so
	 * the sampling loop sees the change and stops.
	 */
	private volatile boolean recording = false;
	private Timer yesNoTimer;

    /**
     * A quarter whose computed RMS is 500 charts as 0.5; 1000 or more is capped at 1.
     */
    private float maxAmplitude = 1000f;//amplitude that maps to a full level of 1
	/**
	 * Loudest level of the current question, reset in onClick. It sets the chart's top while
	 * listening, and a value below 0.25 turns the answer into an error message.
	 */
	double peakLevel = 0.0;
	/**
	 * X position of the next chart point. It advances by four per read while listening, then
	 * restarts at 1 and counts answer-timer steps.
	 */
	private int sampleIndex = 0;

	private long listenUntil = 0L;//currently listening to a user's question until this time.
	private long maxListenUntil = 0L;//maximum allowed listening period until this time
	private float yesPosition = 0.5f;//value of the yes series (0 - 1)
	private float noPosition = 0.5f;//value of the no series (0 - 1)
	
	/**
	 * Every level charted for the current question; its size decides how many 30 ms answer steps
	 * the timer runs.
	 */
	private ArrayList<Double> levelHistory = new ArrayList<Double>();
	
	/**
	 * Tried in this order by createAudioRecord, highest rate first.
	 */
	private static int[] SAMPLE_RATES = new int[] {44100, 22050, 11025, 8000};
	
	/**
	 * animationCount counts zoom-in starts. When it equals the limit after a zoom-out, the pulse
	 * stops and the count resets, so each trigger gives three zoom in/out cycles.
	 */
	private int animationRepeatLimit = 3, animationCount = 0;
	
	
    //create the recorder and its read buffer
	private void initRecorder() {
		
		// Null if no rate, format and channel combination initialises; the buffer is then never
		// allocated.
		audioRecord = createAudioRecord();
		
		if(audioRecord != null) {
			int size = AudioRecord.getMinBufferSize(audioRecord.getSampleRate(), 
					audioRecord.getChannelConfiguration(), audioRecord.getAudioFormat());
			audioBuffer = new short[size];
		} 
	
	}

	//read the microphone in quarters of the buffer, chart each quarter's level
	//and stop once the user has been silent long enough
	private void startSampling() {
		Thread startSample = new Thread(new Runnable() {
			public void run() {
				// Ends when onPause clears recording, or through the break after silence below.
				while(recording) {
					
					// A zero or negative result (an error code) skips the level work because of
					// the readSize check.
					int readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
					double level1 = 0.0, level2 = 0.0, level3 = 0.0, level4 = 0.0;
					for(int i = 0; i < readSize; i++) {
						// Splits the read into four equal quarters. Squaring a short fits in an
						// int, since 32768 squared is below Integer.MAX_VALUE.
						if((double)i < (double)readSize * 1f/4f) {
							level1 += audioBuffer[i] * audioBuffer[i];
						} else if((double)i < (double)readSize * 1f/2f) {
							level2 += audioBuffer[i] * audioBuffer[i];
						} else if((double)i < (double)readSize * 3f/4f) {
							level3 += audioBuffer[i] * audioBuffer[i];
						} else {
							level4 += audioBuffer[i] * audioBuffer[i];
						}
					}
					if(readSize > 0) {
						// Each quarter's sum of squares is divided by the whole readSize, not by
						// the quarter length, then square-rooted, scaled by maxAmplitude and
						// capped at 1. Example: with readSize 1024 and every sample at 1000, a
						// quarter sums to 256 × 1,000,000. Divided by 1024 that is 250,000, whose
						// root is 500, giving level 0.5.
						level1 = Math.min(1.0, (Math.sqrt(level1 / (double)readSize) / maxAmplitude));
						level2 = Math.min(1.0, (Math.sqrt(level2 / (double)readSize) / maxAmplitude));
						level3 = Math.min(1.0, (Math.sqrt(level3 / (double)readSize) / maxAmplitude));
						level4 = Math.min(1.0, (Math.sqrt(level4 / (double)readSize) / maxAmplitude));
						
						levelHistory.add(level1);
						levelHistory.add(level2);
						levelHistory.add(level3);
						levelHistory.add(level4);

						if(level1 > peakLevel) peakLevel = level1;
						if(level2 > peakLevel) peakLevel = level2;
						if(level3 > peakLevel) peakLevel = level3;
						if(level4 > peakLevel) peakLevel = level4;

						//voice heard: keep listening for another second, within the maximum period
						if ((level1 > 0.25 || level2 > 0.25 || level3 > 0.25 || level4 > 0.25)
								&& listenUntil < System.currentTimeMillis() + 1000
								&& maxListenUntil > System.currentTimeMillis()) {
							listenUntil = System.currentTimeMillis() + 1000;
						}
						
						// Four consecutive x values per read, matching the four entries just added
						// to levelHistory.
						voiceSeries.add(sampleIndex, level1);
						voiceSeries.add(sampleIndex + 1, level2);
						voiceSeries.add(sampleIndex + 2, level3);
						voiceSeries.add(sampleIndex + 3, level4);
						
						// Stretches the x axis to the newest point and the y axis to the loudest
						// level so far.
						chartRenderer.setXAxisMax(sampleIndex + 4);
						chartRenderer.setYAxisMax(peakLevel);
						
						chartView.repaint();
						sampleIndex += 4;
						
						// True once no loud quarter has extended listenUntil in the last second.
						if(listenUntil < System.currentTimeMillis()) {
							audioRecord.stop();
							
							//start showing yes/no graph
							yesSeries.add(0.0, yesPosition);
							noSeries.add(0.0, noPosition);
							
							//reset sample index for the yes/no timer
							sampleIndex = 1;
							
							// Answer values stay within 0 to 1, so this range leaves a 0.25 margin
							// above and below.
							chartRenderer.setYAxisMax(1.25);
							chartRenderer.setYAxisMin(-0.25);
							
							// The answer only runs with the spiritism purchase. Otherwise the UI
							// post below clears recording, which allows a new question, and shows
							// the store.
							if(InAppManager.spiritismUnlocked) {
								yesNoTimer = new Timer();
								// The first step runs at once, then every 30 ms on the timer's own
								// thread.
								yesNoTimer.schedule(new AnswerTimerTask(), 0, 30);
							}
							
							//resume the background music; without the purchase, advertise the store instead
							uiHandler.post(new Runnable() {								
								public void run() {
									MyApplication.playMelody();
									if(!InAppManager.spiritismUnlocked) {
										// Starts the store's zoom pulse; the animation listeners
										// set up in onCreate chain the rest.
										storeLayout.startAnimation(zoomInAnimation);
										recording = false;
									}
								}
							});
							// Listening is over: the recorder is stopped, so this thread ends here.
							break;
						}
					}
				}
			}
		});
		startSample.start();
	}
	
	/**
	 * Builds three line series in one dataset: voice (white), yes (green) and no (red). Renderers
	 * are paired with series by the order they are added, so both lists must keep this order.
	 */
	private void setupChart() {
		voiceSeries = new XYSeries("voice");
		yesSeries = new XYSeries("yes");
		noSeries = new XYSeries("no");
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(voiceSeries);
		dataset.addSeries(yesSeries);
		dataset.addSeries(noSeries);
		
		XYSeriesRenderer voiceRenderer = new XYSeriesRenderer();
		voiceRenderer.setColor(Color.WHITE);
		voiceRenderer.setPointStyle(PointStyle.POINT);
		voiceRenderer.b(true);
		voiceRenderer.a((float)(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		voiceRenderer.a(false);
		
		XYSeriesRenderer yesRenderer = new XYSeriesRenderer();
		yesRenderer.setColor(Color.GREEN);
		yesRenderer.setPointStyle(PointStyle.POINT);
		yesRenderer.b(true);
		yesRenderer.a((float)(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		yesRenderer.a(false);
		
		XYSeriesRenderer noRenderer = new XYSeriesRenderer();
		noRenderer.setColor(Color.RED);
		noRenderer.setPointStyle(PointStyle.POINT);
		noRenderer.b(true);
		noRenderer.a((float)(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		noRenderer.a(false);
		
		chartRenderer = new XYMultipleSeriesRenderer();
		chartRenderer.addSeriesRenderer(voiceRenderer);
		chartRenderer.addSeriesRenderer(yesRenderer);
		chartRenderer.addSeriesRenderer(noRenderer);
		chartRenderer.c(Color.WHITE);
		chartRenderer.t(Color.WHITE);
		chartRenderer.x(Color.WHITE);
		chartRenderer.a(0, Color.WHITE);
		chartRenderer.p(Color.TRANSPARENT);
		chartRenderer.a(true);
		chartRenderer.r(6);
		chartRenderer.d(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		chartRenderer.b(Align.RIGHT);
		chartRenderer.a(Align.CENTER);
		chartRenderer.a((float)(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
		chartRenderer.f((float)(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		chartRenderer.e((float)-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		chartRenderer.g(false);
		chartRenderer.e(false);
		// Axes start collapsed at zero; sampling and the answer phase set the real ranges.
		chartRenderer.setYAxisMin(0.0);
		chartRenderer.setYAxisMax(0.0);
		chartRenderer.c(0f);
		chartRenderer.b(false, false);
		chartRenderer.a(false, false);
		chartRenderer.s(Color.BLACK);
		chartRenderer.h(true);
		chartRenderer.d(100);
		
		int top = 0, right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		int bottom  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		int left = 0;
		
		chartRenderer.setMargins(new int[] {bottom, right, top, left});

        chartView = ChartFactory.getLineChartView(getBaseContext(), dataset, chartRenderer);
		
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		
		// The chart takes 80% of the screen width and 30% of its height, e.g. 864 by 576 pixels on
		// a 1080 by 1920 screen.
		int width = (int)(0.8f * screenWidth);
		int height = (int)(0.3f * screenHeight);
		LinearLayout.LayoutParams chartParam = new LinearLayout.LayoutParams(width, height);
		
		chartParam.gravity = Gravity.CENTER_HORIZONTAL;
		chartParam.setMargins(margin, topMargin, margin, 0);
		
		graphLayout.addView(chartView, chartParam);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the application's shared observer first, then to the framework.
		MyApplication.activityObserver.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_spiritism);
        MobileAds.initialize(getApplicationContext(),
                getString(R.string.ad_unit_id_init));
        BannerAdManager.loadBannerAd((AdView) findViewById(R.id.ad_view_spiritism_banner), this);
        
		infoText = (TextView)findViewById(R.id.textview_spiritismInfo);
		yesText = (TextView)findViewById(R.id.textview_spiritism_yes);
		noText = (TextView)findViewById(R.id.textview_spiritism_no);
		answerText = (TextView)findViewById(R.id.textview_answer);
		accuracyText = (TextView)findViewById(R.id.textview_accuracy);
		
		cursorImage = (ImageView)findViewById(R.id.imageview_cursor);
		yesNoBar = (ImageView)findViewById(R.id.imageview_yes_no_bar);
		askQuestionButton = (ImageView)findViewById(R.id.imageview_askQuestion);
		
		graphLayout = (LinearLayout)findViewById(R.id.linearlayout_Graph);
		
		storeLayout = (RelativeLayout)findViewById(R.id.relativelayout_store);
		storeImage = (ImageView)findViewById(R.id.imageview_store);
		storeImage.setOnClickListener(this);
		
		askQuestionButton.setOnClickListener(this);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// The screen size must be known before setupChart, which sizes the chart from it.
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		setupChart();
		// The chart is built before the recorder, since only the ask button can start sampling and
		// both the sampling thread and the answer timer write to its series.
		initRecorder();

		soundManager = new ManagerSound();
		soundManager.applyVoiceParams(70.0, 20.0, 2.0, "cmu_us_awb");

		//animations
		zoomInAnimation = AnimationUtils.loadAnimation(SpiritismActivity.this, R.anim.zoomin);
		zoomOutAnimation = AnimationUtils.loadAnimation(SpiritismActivity.this, R.anim.zoomout);
		
		//apply animations
		zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				animationCount++;
			}

			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				storeLayout.startAnimation(zoomOutAnimation);
			}
		});
		
		zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				if(animationCount == animationRepeatLimit) {
					animationCount = 0;
				} else {
					storeLayout.startAnimation(zoomInAnimation);
				}
			}
		});
	}

	@Override
	public void onClick(View view){
		switch(view.getId()){
			case R.id.imageview_askQuestion:
				// A tap while a question is still being listened to or answered, or when there is
				// no recorder, only shows the error toast.
				if(!recording && audioRecord != null) {
					MyApplication.pauseMelody();
					recording = true;
					audioRecord.startRecording();
					// At least three seconds of listening; extensions stop after eight.
					listenUntil = System.currentTimeMillis() + 3000;
					maxListenUntil = System.currentTimeMillis() + 8000;
					
					//reset positions and chart
					yesSeries.clear();
					noSeries.clear();
					voiceSeries.clear();
					
					chartRenderer.setXAxisMax(0.0);
					chartRenderer.setYAxisMax(0.0);
					chartRenderer.setYAxisMin(0.0);
					
					//reset sample index
					sampleIndex = 0;
					
					levelHistory.clear();
					peakLevel = 0.0;
					// Started once the deadlines, chart and history are reset.
					startSampling();
					
					//reset text
					answerText.setText(StringResources.getString("spiritism_answer"));
					accuracyText.setText(StringResources.getString("spiritism_accuracy"));
				} else {
					Toast.makeText(getApplicationContext(), "An error occured",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.imageview_store:
				InAppDialog inAppDialog = new InAppDialog(this, false);
				inAppDialog.show();
				break;
		}
	}
	
	/**
	 * Tries rates from highest to lowest, 16-bit (what the short read buffer holds) before 8-bit,
	 * mono before stereo. Returns the first recorder that reports STATE_INITIALIZED, or null if
	 * none does.
	 */
	public AudioRecord createAudioRecord() {
		for(int sampleRate : SAMPLE_RATES) {
			for(short audioFormat : new short[] {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
				for(short channelConfig : new short[] {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
						// getMinBufferSize returns ERROR_BAD_VALUE for parameters the device
						// rejects, so no recorder is built for them.
						if(bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(AudioSource.DEFAULT, sampleRate, channelConfig, audioFormat, bufferSize);
							if(recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								return recorder;
							}
							// A recorder that failed to initialise is released before the next
							// combination is tried.
							recorder.release();
						}
					} catch (Exception e) {
						//unsupported combination, try the next one
					}
				}
			}
		}
		return null;
	}
	
	class AnswerTimerTask extends TimerTask {
		@Override
		public void run() {
			// Each step moves yes and no up or down by 0.05 with equal odds, clamped to 0..1.
			yesPosition = (float) (Math.random() > 0.5? Math.min(1f, yesPosition + 0.05f): Math.max(0, yesPosition - 0.05f));
			noPosition = (float) (Math.random() > 0.5? Math.min(1f, noPosition + 0.05f): Math.max(0, noPosition - 0.05f));
			
			yesSeries.add(sampleIndex, yesPosition);
			noSeries.add(sampleIndex, noPosition);
			
			// The signed gap between yes and no is raised to the 0.4 power, which enlarges small
			// gaps. Example: yes 0.8 and no 0.3 give 0.5^0.4 ≈ 0.758, which is positive. The
			// cursor then sits at 0.879 of the bar width, and the accuracy reads 75.79 %.
			final double direction = (yesPosition < noPosition? -1.0: 1.0) * Math.pow(Math.abs((double) yesPosition - (double) noPosition), 0.4);
			// Capped so the cursor image stays inside the bar on the right. The views are only
			// read here; the cursor is positioned on the UI thread.
			final double cursorX = Math.min(yesNoBar.getWidth() - cursorImage.getWidth(),
							yesNoBar.getWidth()/2.0f + yesNoBar.getWidth()/2.0f * direction);
			
			uiHandler.post(new Runnable() {
				public void run() {
					cursorImage.setX((float)cursorX);
					chartView.repaint();
				}
			});
			
			// Ends once the answer has taken as many steps as there were levels recorded, so both
			// phases span the same x range. Example: 40 reads give 160 levels, so the timer stops
			// at step 160, about 4.8 seconds later.
			if(sampleIndex == levelHistory.size()) {
				uiHandler.post(new Runnable() {
					public void run() {
						// A peak below 0.25 means no read reached the speech threshold, so no yes
						// or no is given.
						if(peakLevel < 0.25) {
							answerText.setText(StringResources.getString("spiritism_answer")
												+ " " + StringResources.getString("spiritism_answer_error"));
						} else if(direction > 0){
							soundManager.speak("Yes");
							answerText.setText(StringResources.getString("spiritism_answer")
												+ " " + StringResources.getString("spiritism_yes"));
							accuracyText.setText(StringResources.getString("spiritism_accuracy") + " " + 
									String.format("%.2f", (Math.abs(direction) * 100)) + " %");
						} else {
							soundManager.speak("No");
							answerText.setText(StringResources.getString("spiritism_answer")
												+ " " + StringResources.getString("spiritism_no"));
							accuracyText.setText(StringResources.getString("spiritism_accuracy") + " " + 
									String.format("%.2f", (Math.abs(direction) * 100)) + " %");
						}
					}
				});
				
				// The timer's thread ends after this run, clearing the flag allows a new question, and
				// cancel stops this timer from running again.
				yesNoTimer.cancel();
				recording = false;
				cancel();
			} else {
				sampleIndex++;
			}
		}
	}
	
	@Override
	public void onPremiumCheck() {
		super.onPremiumCheck();

		// A purchase starts only when the observer reports ready; otherwise a dialog reports that
		// purchases are unavailable.
		if (MyApplication.activityObserver.ready) {
			MyApplication.activityObserver.purchase("ghostobserver_spiritism");
		} else {
			new MessageDialog(this, StringResources.getString("inapp_warnPurchasesDisTitle"),
					  StringResources.getString("inapp_warnPurchasesDis")).show();
		}
	}
		
	@Override
	public void onPurchaseResult(boolean alreadyPremium, boolean success) {
		super.onPurchaseResult(alreadyPremium, success);
		MessageDialog alertDialog;
		if (alreadyPremium) {
			//item was already purchased
			alertDialog = new MessageDialog(this, StringResources.getString("inapp_DejaBuyTitle"),
						  StringResources.getString("inapp_DejaBuy"));
		} else if (success){
			alertDialog = new MessageDialog(this, StringResources.getString("inapp_buyCompletTitle"),
						  StringResources.getString("inapp_buyComplet"));
		} else {
			alertDialog = new MessageDialog(this, StringResources.getString("inapp_errorBuyTitle"),
											StringResources.getString("inapp_errorBuy"));
		}

		alertDialog.show();

        // The store stays visible until the spiritism item is unlocked.
        if(InAppManager.spiritismUnlocked) {
            storeImage.setVisibility(View.GONE);
            storeLayout.setVisibility(View.GONE);
        } else {
            storeLayout.setVisibility(View.VISIBLE);
        }

		BannerAdManager.hideBanners(this);
	}
	
	@Override
	public void onResume() {
		// Runs before super.onResume, so the store is shown or hidden before the base class
		// resumes the music.
		if(InAppManager.spiritismUnlocked) {
            storeImage.setVisibility(View.GONE);
            storeLayout.setVisibility(View.GONE);
        } else {
            storeLayout.setVisibility(View.VISIBLE);
        }
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(audioRecord != null) {
			// Stopping the recorder and clearing the flag ends the sampling loop, which abandons
			// any question in progress.
			audioRecord.stop();
		}
		recording = false;
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Frees the recorder. It is not recreated afterwards, since initRecorder runs only in
		// onCreate.
		if(audioRecord != null) audioRecord.release();
		super.onDestroy();
	}
	
}
