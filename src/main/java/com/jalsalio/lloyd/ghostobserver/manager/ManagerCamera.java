/*
 * Runs the camera preview and feeds each frame to native ghost detection. The surface callbacks
 * queue their work on one shared background camera thread, so opening, configuring and releasing
 * the camera happen in order there. surfaceCreated opens the camera, picks a preview size and
 * registers this object for frames. surfaceChanged applies that size and starts the preview, and
 * surfaceDestroyed or reset releases the camera. Each NV21 frame becomes a rotated grayscale Mat
 * that native code analyses, and the bitmap and three returned values are posted to the main
 * thread. When configure has asked for a share, the next frame is saved as a JPEG and the share
 * screen opens, after an interstitial ad when one is shown.
 */
package com.jalsalio.lloyd.ghostobserver.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.jalsalio.lloyd.ghostobserver.MyApplication;
import com.jalsalio.lloyd.ghostobserver.activity.GhostObserver;
import com.jalsalio.lloyd.ghostobserver.activity.ShareActivity;
import com.jalsalio.lloyd.ghostobserver.f.InterstitialAdManager;
import com.jalsalio.lloyd.ghostobserver.text.StringResources;
import com.jalsalio.lloyd.ghostobserver2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ManagerCamera implements Camera.PreviewCallback, SurfaceHolder.Callback {
	// CLASS
	// Gestionnaire de caméra
	
	// ATTRIBUTS
	// Objets externes
	private GhostObserver observer;
	/**
	 * Set by configure and read by savePicture, so configure must run before any share is
	 * requested.
	 */
	private InterstitialAdManager adController;
	
	// Classe
    private Camera camera = null;
    /**
     * Chosen in surfaceCreated; its width and height fix the frame Mat, the output bitmap and the
     * size applied in surfaceChanged.
     */
    private Camera.Size previewSize;
    /**
     * Reused for every frame; it is preview-height wide and preview-width tall because frames are
     * transposed before drawing.
     */
    private Bitmap previewBitmap = null;
    private ImageView imageView = null;
    
    // Buffers
    private int pixelBuffer [] = null;
    private byte frameData [] = null;
    
    // Divers
    public boolean cameraUnavailable = false;
    /**
     * True while a frame is being handled; a frame that arrives while it is true is skipped.
     */
    private boolean processing 			= false;
    /**
     * When true, the next processed frame is saved and shared, then the flag is cleared so one
     * request yields one picture.
     */
    private boolean sharePending	 	= false;
    /**
     * Read from the camera parameters in surfaceChanged; onPreviewFrame ignores every frame unless
     * this is NV21.
     */
    private int previewFormat;
    /**
     * Path of the last saved picture, read later by the share launches, including the one in the
     * ad close listener.
     */
    private File pictureFile;
    private final String className;
    
    // Handlers
    private static Handler mainHandler 		= new Handler(Looper.getMainLooper());
    /**
     * Instance initializer: the first ManagerCamera starts the CameraThread that sets the static
     * cameraHandler, and every later instance posts to that same thread.
     */
    private static Handler cameraHandler; {if (cameraHandler == null) new CameraThread();}
    
    // Interfaces externes (méthode native)
    public native double[] ImageProcessing(int width, int height, long addrGray);
    private native void setMatGhostMan(long addrGray);
    private native void setMatGhostWoman(long addrGray);
    private native void setMatGhostOther(long addrGray);
	
    // Constructeur
    public ManagerCamera(ImageView imageView, GhostObserver observer) {
    	this.imageView 	= imageView;
    	this.observer 	= observer;
    	this.className		= this.getClass().getSimpleName();
    }
    
	/**
	 * Queues the same release as surfaceDestroyed; the holder argument is not used there, so null
	 * is accepted.
	 */
	public void reset() {
		surfaceDestroyed(null);
	}
	
	/**
	 * Loads all ghost templates into native code off the main thread; the pre and post steps only
	 * call the base class.
	 */
	public class GhostLoadTask extends AsyncTask<Void, Void, Void> {
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected Void loadGhosts(Void... params) {
			loadManGhosts(previewSize);
			loadWomanGhosts(previewSize);
			loadOtherGhosts(previewSize);
		    return null;
		}

		protected void finishLoading(Void result) {
		    super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadGhosts(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoading(result);
		}
	}
	
	/**
	 * Loads the seven drawables ghost_man_0 to ghost_man_6, scales each to 200 by 200 pixels,
	 * converts it to grayscale and hands its native Mat address to the native side.
	 */
	public void loadManGhosts(Camera.Size s) {
		Bitmap bitmap 				= null;
		int resID;
		int targetlength 			= 200;
		Mat imageMat;
		
		for(int i = 0; i < 7; i++) {
			resID 		= MyApplication.getAppContext().getResources().getIdentifier("ghost_man_" + i , "drawable", MyApplication.getAppContext().getPackageName());
			bitmap 		= BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), resID);
			bitmap 		= Bitmap.createScaledBitmap(bitmap, targetlength, targetlength, true);
			// bitmapToMat replaces this Mat's contents with a four-channel RGBA image, so cvtColor
			// then reduces it to one gray channel.
			imageMat 	= new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.CvType.CV_8UC1);
			
			Utils.bitmapToMat(bitmap, imageMat);
			Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2GRAY, 4);
		    
			// The Mat is not released in this method, so the address passed stays backed by live
			// native data.
			setMatGhostMan(imageMat.getNativeObjAddr());
		}
	}
	
	/**
	 * Same steps as loadManGhosts for the seven ghost_woman_ drawables, numbered 0 to 6.
	 */
	public void loadWomanGhosts(Camera.Size s) {
		Bitmap bitmap 				= null;
		int resID;
		int targetlength 			= 200;
		Mat imageMat;
		
		for(int i = 0; i < 7; i++) {
			resID 		= MyApplication.getAppContext().getResources().getIdentifier("ghost_woman_" + i, "drawable", MyApplication.getAppContext().getPackageName());
			bitmap 		= BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), resID);
			bitmap 		= Bitmap.createScaledBitmap(bitmap, targetlength, targetlength, true);
			imageMat 	= new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.CvType.CV_8UC1);
			
			Utils.bitmapToMat(bitmap, imageMat);
			Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2GRAY, 4);
		    
			setMatGhostWoman(imageMat.getNativeObjAddr());
		}
	}
	/**
	 * Same steps for the four ghost_other_ drawables, numbered 0 to 3.
	 */
	public void loadOtherGhosts(Camera.Size s) {
		Bitmap bitmap 				= null;
		int resID;
		int targetlength 			= 200;
		Mat imageMat;
		
		for(int i = 0; i < 4; i++) {
			resID 		= MyApplication.getAppContext().getResources().getIdentifier("ghost_other_" + i, "drawable", MyApplication.getAppContext().getPackageName());
			bitmap 		= BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), resID);
			bitmap 		= Bitmap.createScaledBitmap(bitmap, targetlength, targetlength, true);
			imageMat 	= new Mat(bitmap.getWidth(), bitmap.getHeight(), org.opencv.core.CvType.CV_8UC1);
			
			Utils.bitmapToMat(bitmap, imageMat);
			Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_RGBA2GRAY, 4);
		    
			setMatGhostOther(imageMat.getNativeObjAddr());
		}
	}
	
	/**
	 * Runs on the camera thread from onPreviewFrame and copies the Mat into its own bitmap first,
	 * so the caller may release the Mat once this returns.
	 */
	public void savePicture(final Mat mat) {
		Bitmap captureBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, captureBitmap);
		
		File sdcard 				= Environment.getExternalStorageDirectory();
		Date date 					= new Date();
		DateFormat df 				= android.text.format.DateFormat.getDateFormat(observer);
		SimpleDateFormat sdf 		= new SimpleDateFormat("HH_mm_ss");
		String time 				= sdf.format(date);
		File path 					= new File(sdcard.getAbsolutePath() + StringResources.getString("share_path_directory"));
		// Slashes in the locale date are replaced by dashes so they do not split the name into
		// folders; the name is the prefix, the date, " - ", a time such as 14_05_09 and ".jpg".
		String photoName 			= StringResources.getString("share_prefix_file") + df.format(date).replace("/", "-") + " - " + time + ".jpg";
		pictureFile 				= new File(path, photoName);
		ByteArrayOutputStream stream= new ByteArrayOutputStream();
		
		path.mkdirs();
		// The JPEG is encoded in memory at quality 90 first, so the file is opened only for one
		// write.
		captureBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		
		FileOutputStream output;
		try {
		    output = new FileOutputStream(pictureFile);

		    try {
		        output.write(stream.toByteArray());
		    } finally {
		        output.close();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		    // No picture was saved, so the share screen does not open.
		    Toast.makeText(observer, "An error occured", Toast.LENGTH_SHORT).show();
		    return;
		}
		
		try {
    		// Ad and activity calls belong on the UI thread, so the share flow is posted there.
    		observer.runOnUiThread(new Runnable() {
				public void run() {
		    		InterstitialAd interstitialAd = adController.getInterstitialAd();
		    		
		    		// With an ad available, the share screen opens when the user closes it, and a
		    		// new interstitial is requested for next time.
		    		if(interstitialAd != null) {
		    			interstitialAd.setAdListener(new AdListener() {
		    				@Override
		    				public void onAdClosed() {
		    	    			adController.loadInterstitial();
		    	    			
		    	    			Intent i = new Intent(observer, ShareActivity.class);
		    	    			i.putExtra("pathPicture", pictureFile.getAbsolutePath());
		    	    			observer.startActivity(i);
		    	    			observer.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		    	    		}
		    			});
			    	}
		    		
		    		// When no ad is shown, the share screen opens straight away.
		    		if(!adController.showInterstitial(interstitialAd)) {
		    			Intent i = new Intent(observer, ShareActivity.class);
		    			i.putExtra("pathPicture", pictureFile.getAbsolutePath());
		    			observer.startActivity(i);
		    			observer.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		    		}
				}
		    });
		} catch(Exception ex)
		{
			// If posting the share flow throws, the share screen is opened directly without an ad.
			Intent i = new Intent(observer, ShareActivity.class);
			i.putExtra("pathPicture", pictureFile.getAbsolutePath());
			observer.startActivity(i);
			observer.overridePendingTransition(R.anim.animation_enter_enter, R.anim.animation_enter_leave);
		}
	}
	
	/**
	 * Stores the share request and the ad manager; the request is consumed by the next NV21 frame
	 * that gets processed.
	 */
	public void configure(boolean shareNextFrame, InterstitialAdManager interstitialAdManager) {
		this.sharePending = shareNextFrame;
		this.adController = interstitialAdManager;
	}
	
	// CALLBACK
	// Caméra
	@Override
	public void onPreviewFrame(byte[] data, Camera previewCamera) {
		if(previewFormat == ImageFormat.NV21) {
			if(!this.processing) {
				this.frameData 	= data;
				this.processing = true;
				
				// The Mat has preview-height rows and preview-width columns of one byte each,
				// which covers the luminance plane at the start of NV21 data; the colour bytes
				// after it are not used.
				Mat frame = new Mat(previewSize.height, previewSize.width, org.opencv.core.CvType.CV_8UC1);
				
				frame.put(0, 0, this.frameData);
				
				// Transposing, then flipping around the vertical axis, turns the frame a quarter
				// turn clockwise; a 320 by 240 preview gives 320 rows and 240 columns, matching
				// the 240-wide, 320-tall previewBitmap.
				final Mat mat 	= frame.t();
				frame.release();
				
				Core.flip(mat, mat, 1);
				
				observer.setCurrentTime(System.currentTimeMillis());
				
				final double[] values;
				
				// Width and height are passed swapped because the Mat was transposed; the first
				// three returned values go to the observer below.
				values 			= ImageProcessing(previewSize.height, previewSize.width, mat.nativeObj);
				
				// matToBitmap expands the one-channel Mat to ARGB pixels in the shared
				// previewBitmap.
				Utils.matToBitmap(mat, previewBitmap);
				
				// View updates must happen on the main thread, so the bitmap and values are posted
				// there.
				mainHandler.post(new Runnable(){
    				public void run(){
						imageView.setImageBitmap(previewBitmap);
						observer.updateGhostPoint(values[0], values[1], values[2]);
    				}
    			});
				
				this.processing = false;
				
				if(this.sharePending) {
					this.sharePending = false;
					savePicture(mat);
				}
				// The release comes only after savePicture, because that method reads the Mat's
				// pixels before returning.
				mat.release();
			}
		}
	}
	
	// Surface
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Queued behind the open posted by surfaceCreated on the same thread, so camera and
		// previewSize are already set when the camera opened.
		cameraHandler.post(new Runnable(){
			public void run(){
				if(!cameraUnavailable && camera != null) {
					Camera.Parameters params = camera.getParameters();
					params.setPreviewSize(previewSize.width, previewSize.height);
					
					List<String> focusModes = params.getSupportedFocusModes();
					// Continuous video focus is chosen only when the device lists it; otherwise
					// the default focus mode stays.
					if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
						params.setFocusMode(focusModes.get(focusModes.indexOf(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)));
					}
					
					// Recorded before the preview starts so the first frames are already checked
					// against NV21.
					previewFormat = params.getPreviewFormat();
					camera.setParameters(params);
					camera.startPreview();
				} else {
					// Reached when the open failed, or when setPreviewDisplay failed and the
					// camera was released.
					Toast.makeText(observer, "An error occured", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		Display display 	= observer.getWindowManager().getDefaultDisplay();
		Point size 			= new Point();
		display.getSize(size);
		
		int height 			= size.y;
		int width 			= size.x;
		
		cameraHandler.post(new Runnable(){
			public void run(){
				// Each new surface tries the camera again.
				cameraUnavailable = false;
				try {
					holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					
					// Camera.open returns null when there is no back-facing camera; getParameters
					// then throws and the catch marks the camera unavailable.
					camera 			= Camera.open();
					
					Camera.Parameters params 		= camera.getParameters();
					List<Camera.Size> previewSizes  = params.getSupportedPreviewSizes();
					List<Camera.Size> newlist 		= new ArrayList<Camera.Size>();
					
					previewSize = null;
					if(previewSize == null) {
						// Taille de prévisualisation la plus proche de 320 de large
						for(Camera.Size s : previewSizes) {
							if(previewSize == null) {
								previewSize = s;
							} else {
								// The strict comparison keeps the first of equally close sizes;
								// with widths 640, 352 and 176 the distances are 320, 32 and 144,
								// so 352 wins.
								if(Math.abs(320 - s.width) < Math.abs(320 - previewSize.width)) {
									previewSize = s;
								}
							}
						}
					}
					
					// An empty size list leaves no choice, so the camera is treated as
					// unavailable.
					if (previewSize == null) {
						cameraUnavailable = true;
					}
				} catch (Exception e) {
					cameraUnavailable = true;
				}
				
				if(!cameraUnavailable) {
					pixelBuffer 	= new int[previewSize.width * previewSize.height];
					// Allocated with swapped dimensions to match the transposed frames.
					previewBitmap 	= Bitmap.createBitmap(previewSize.height, previewSize.width, Bitmap.Config.ARGB_8888);
					
					// Layout belongs to the main thread, so the chosen size is posted there.
					mainHandler.post(new Runnable(){
	    				public void run(){
	    					observer.layoutCameraPreview(previewSize);
	    				}
	    			});
					
					// Templates are loaded only after previewSize is known.
					new GhostLoadTask().execute();
				
					try{
						camera.setPreviewDisplay(holder);
						camera.setPreviewCallback(ManagerCamera.this);
					} catch (IOException e) {
						// The camera is released and nulled, so the later surfaceChanged shows an
						// error instead of starting a preview.
						camera.release();
						camera = null;
					}
				}
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraHandler.post(new Runnable(){
			public void run(){
				if (camera != null) {
					// The frame callback is cleared first so no frame arrives while the camera is
					// stopped and released; nulling the field makes later calls skip it.
					camera.setPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
		});
	}
	
	// HANDLER
	// Caméra
	private static class CameraThread extends HandlerThread {
		CameraThread() {
			super("CameraManagerThread");
			
			// The thread is started before getLooper, which returns null for a thread that is not
			// alive.
			start();
			cameraHandler = new Handler(getLooper());
		}
	}
}
