/*
 * Hosts the live camera preview for the measuring screen and keeps its camera handle in step with
 * flags and size fields held by ON2DMeasureActivity, which the context is cast to throughout. When
 * the surface appears, surfaceCreated opens the camera, fills the activity's supported-size lists,
 * picks picture and preview sizes if none are stored yet, and starts the preview. startCamera and
 * stopCamera later reopen and release the camera using the stored sizes. takePicture may autofocus
 * first; the JPEG callback then writes the shot to a temporary file, sets imageReady and stops the
 * camera. Only the one-argument constructor sets the context, screen size and holder callback that
 * everything else relies on.
 */
package com.zaltevik.on2dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mHolder;
    /**
     * Null whenever no camera is held. startCamera opens only when it is null, the other on-demand
     * camera methods do nothing while it is null, and each release sets it back to null.
     */
    private Camera mCamera;
    private Context context;

    /**
     * Screen size in pixels, read once in the one-argument constructor; both size-picking methods
     * measure candidates against it, and it stays 0 for views built with the other constructors.
     */
    private int screenWidth = 0;
	private int screenHeight = 0;

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }
    
    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super (context, attrs);
    }
    
    public CameraSurfaceView(Context context) {
        super (context);
        this.context = context;

		// get screen dimension in pixels
        Display display = ((ON2DMeasureActivity) this.context).getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
	    screenHeight = display.getHeight();

        mHolder = getHolder();
        // SURFACE_TYPE_PUSH_BUFFERS lets the camera push preview frames straight to the surface;
        // later platform versions set this automatically and ignore the call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this view as callback makes the surface lifecycle drive opening and
        // releasing the camera.
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    	// Once a picture has been captured, imageReady is true, so recreating the surface leaves
    	// the camera closed.
    	if (! ((ON2DMeasureActivity) this.context).imageReady) {
	    	try {
	    		mCamera = Camera.open();
	            // The preview display must be attached before startPreview, otherwise no frames
	            // are shown.
	            mCamera.setPreviewDisplay(holder);
	
				Parameters parameters = mCamera.getParameters();
	
				((ON2DMeasureActivity) this.context).pictureSizeList = parameters.getSupportedPictureSizes();
				((ON2DMeasureActivity) this.context).previewSizeList = parameters.getSupportedPreviewSizes();
			
				// A size is chosen only when none is stored, meaning either dimension is 0;
				// otherwise the stored choice is reused and the search is skipped.
				if (((ON2DMeasureActivity) this.context).pictureSizeWidth == 0 || ((ON2DMeasureActivity) this.context).pictureSizeHeight == 0) {
					// The result goes into the activity fields that startCamera and
					// onChangeResolution read later.
					Camera.Size bestSize = getBestPictureSize();
					((ON2DMeasureActivity) this.context).pictureSizeWidth = bestSize.width;
					((ON2DMeasureActivity) this.context).pictureSizeHeight = bestSize.height;
	
					((ON2DMeasureActivity) this.context).recordUsedPictureSize();	
				}
							
				if (((ON2DMeasureActivity) this.context).previewSizeWidth == 0 || ((ON2DMeasureActivity) this.context).previewSizeHeight == 0) {
					Camera.Size bestSize = getBestPreviewSize();
					((ON2DMeasureActivity) this.context).previewSizeWidth = bestSize.width;
					((ON2DMeasureActivity) this.context).previewSizeHeight = bestSize.height;
	
					((ON2DMeasureActivity) this.context).recordUsedPreviewSize();	
				}
				
				parameters.setPictureSize(((ON2DMeasureActivity) this.context).pictureSizeWidth, ((ON2DMeasureActivity) this.context).pictureSizeHeight);
				parameters.setPreviewSize(((ON2DMeasureActivity) this.context).previewSizeWidth, ((ON2DMeasureActivity) this.context).previewSizeHeight);
	
				// Sizes take effect only through setParameters, which has to come before
				// startPreview; a size the camera rejects makes it throw into the catch below.
				mCamera.setParameters(parameters);
				mCamera.startPreview();
	    		
				((ON2DMeasureActivity) this.context).cameraOn = true;		
				((ON2DMeasureActivity) this.context).redrawLiveButton();	
				((ON2DMeasureActivity) this.context).startVerticalitySensor();
	    	}
	    	catch (Exception e) {
	    		// When Camera.open throws or returns null, mCamera is null here, so release runs
	    		// only when a camera was actually obtained.
	    		if (mCamera != null) {
			    	// discard the heavy camera object to free some memory
	    			mCamera.release();
	    			mCamera = null;
	    			e.printStackTrace();
	    		}

	    		Toast.makeText(this.context, this.context.getString(R.string.fail_to_connect_to_camera),
                        Toast.LENGTH_LONG).show();
                
	    		Toast.makeText(this.context, this.context.getString(R.string.fail_to_connect_to_camera),
	    				Toast.LENGTH_LONG).show();
	    		
	    		((ON2DMeasureActivity) this.context).disableRatingPopupInFuture();
	    	}
    	}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		// stopPreview runs before release so no frames go to a surface that is being destroyed,
		// and release frees the camera for other users.
		if (mCamera != null) {
	    	mCamera.stopPreview();
	    	// discard the heavy camera object to free some memory
	    	mCamera.release();
	    	mCamera = null;
	    	
	    	((ON2DMeasureActivity) this.context).cameraOn = false;	
	    	((ON2DMeasureActivity) this.context).redrawLiveButton();
	    	((ON2DMeasureActivity) this.context).stopVerticalitySensor();
		}
    }
    
    public void startCamera() {
		// Reopens with the sizes already stored in the activity, so it depends on those fields
		// having been filled, as surfaceCreated does; a call while a camera is held does nothing.
		if (mCamera == null) {
			try {
	    		mCamera = Camera.open();
	            mCamera.setPreviewDisplay(mHolder);
	
	            Parameters parameters = mCamera.getParameters();
				
				parameters.setPictureSize(((ON2DMeasureActivity) this.context).pictureSizeWidth, 
						((ON2DMeasureActivity) this.context).pictureSizeHeight);

	            parameters.setPreviewSize(((ON2DMeasureActivity) this.context).previewSizeWidth, 
	            		((ON2DMeasureActivity) this.context).previewSizeHeight);

	            mCamera.setParameters(parameters);
	            mCamera.startPreview();
	            
				((ON2DMeasureActivity) this.context).cameraOn = true;		
				((ON2DMeasureActivity) this.context).redrawLiveButton();	
				((ON2DMeasureActivity) this.context).startVerticalitySensor();
	
				((ON2DMeasureActivity) this.context).clearViewsBackground();

			}
			catch (Exception e) {
	    		if (mCamera != null) {
			    	// discard the heavy camera object to free some memory
	    			mCamera.release();
	    			mCamera = null;
	    			e.printStackTrace();
	    		}
	    		((ON2DMeasureActivity) this.context).disableRatingPopupInFuture();
			}
        }
    }

    /**
     * Mirror of startCamera: it releases the camera, clears cameraOn and stops the verticality
     * sensor, then calls setViewsBackground where startCamera called clearViewsBackground; it does
     * nothing when no camera is held.
     */
    public void stopCamera() {
		if (mCamera != null) {
	    	mCamera.stopPreview();
	    	// discard the heavy camera object to free some memory
	    	mCamera.release();
	    	mCamera = null;
	    		    	
	    	((ON2DMeasureActivity) this.context).cameraOn = false;	
	    	((ON2DMeasureActivity) this.context).redrawLiveButton();
	    	((ON2DMeasureActivity) this.context).stopVerticalitySensor();
	    	
	    	((ON2DMeasureActivity) this.context).setViewsBackground();
		}
    }
    
    public void onFlashLight() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();

				Parameters parameters = mCamera.getParameters();
				// On a camera without torch support setParameters throws, the catch shows a toast,
				// and cameraFlashOn keeps its previous value.
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
				
				mCamera.startPreview();
		    	
		    	((ON2DMeasureActivity) this.context).cameraFlashOn = true;	
			}
			catch (Exception e) {
				Toast.makeText(this.context, this.context.getString(R.string.fail_to_switch_on_flash_light), 
                        Toast.LENGTH_SHORT).show();
				
				((ON2DMeasureActivity) this.context).disableRatingPopupInFuture();
			}
		}
    }

    /**
     * Unlike onFlashLight, a failure here shows no toast; cameraFlashOn keeps its old value.
     */
    public void offFlashLight() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
	
				Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				
				mCamera.startPreview();
		    	((ON2DMeasureActivity) this.context).cameraFlashOn = false;	
			}
			catch (Exception e) {
				((ON2DMeasureActivity) this.context).disableRatingPopupInFuture();
			}
		}
    }
  
    /**
     * Applies only the picture size now stored in the activity and leaves the preview size as it
     * was; any exception, including a rejected size, is caught and ignored.
     */
    public void onChangeResolution() {
		try {
			if (mCamera != null) {		
				mCamera.stopPreview();
	
				Parameters parameters = mCamera.getParameters();
	            
				parameters.setPictureSize(((ON2DMeasureActivity) this.context).pictureSizeWidth, 
						((ON2DMeasureActivity) this.context).pictureSizeHeight);
	  
	            mCamera.setParameters(parameters);
	            
	            mCamera.startPreview();
			}     
		}
		catch (Exception exception) {
		}
    }
    
    /**
     * Left empty; it is only passed to takePicture, and the JPEG callback below does the work.
     */
    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        	File externalStorageDir = Environment.getExternalStorageDirectory();          
    		
    		String absolutePath = externalStorageDir.getAbsolutePath();

        	// A child path with a leading slash still resolves inside the storage directory;
        	// mkdirs just returns false when the folder already exists.
        	File pictureDir = new File(absolutePath, "/ON-2D-CamMeasure");
    		pictureDir.mkdirs();

    		// Fixed file name, so each capture overwrites the previous one.
    		File imageFile = new File(pictureDir, "TempImage.jpg");

    		FileOutputStream fos = null;
    		
    		try {
    			fos = new FileOutputStream(imageFile);				
    			fos.write(data);
    			fos.flush();
    			fos.close();

    			((ON2DMeasureActivity) context).imageReady = true;
    			((ON2DMeasureActivity) context).modified = true;
    			((ON2DMeasureActivity) context).noSdCard = false;
    			
    			// The camera is released once the file is written; because imageReady is now true,
    			// a later surfaceCreated will not reopen it.
    			stopCamera();
    		}
    		catch (Exception exception) {
    			// A write failure still sets imageReady, but it marks noSdCard and cameraOn false
    			// and redraws the button without calling stopCamera.
    			exception.printStackTrace();
    			
    			((ON2DMeasureActivity) context).imageReady = true;
    			((ON2DMeasureActivity) context).cameraOn = false;

    			((ON2DMeasureActivity) context).noSdCard = true;    			
    			((ON2DMeasureActivity) context).redrawLiveButton();
    		}
    	}
    };
    
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };
    
    public void takePicture() {	
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		
    	// Autofocus defaults to on when the setting has never been saved.
    	boolean flagAutoFocus = pref.getBoolean("CameraAutoFocusPref", true);

    	if (mCamera != null) {
    		// Autofocus runs first only when the device reports the autofocus feature and the
    		// setting is on; otherwise the shot is taken at once.
    		if (this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) && flagAutoFocus) {
		    	try {
		    		mCamera.autoFocus(new AutoFocusCallback() {
		    			@Override
		    			public void onAutoFocus(boolean success, Camera camera) {
		    				// The picture is taken whatever the focus result, since the success
		    				// flag is not checked.
		    				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		    			}
		    	    });
		    	}
		    	catch (Exception exception) {
		    		exception.printStackTrace();
		    		
		    		// If autoFocus throws, the picture is taken without focusing instead of being
		    		// dropped.
		    		mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);  		
		    	}
    		}
    		else {
    			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);  
    		}
    	}
    }
    
    public void autoFocus() {
    	try {
    		// A null callback triggers a focus pass with no follow-up action.
    		if (mCamera != null) 
                mCamera.autoFocus(null);
    	}
    	catch (Exception exception) {
			((ON2DMeasureActivity) this.context).disableRatingPopupInFuture();
    	}
    }
    
    /**
     * Given a list of available preview sizes and the screen dimension, this method will return
     * the preview size that has the dimension nearest to the screen dimension.
     * @return the preview size that has the dimension nearest to the screen dimension
     */
	public Size getBestPreviewSize(){
		// Reads the list that surfaceCreated stored in the activity; an empty list makes the final
		// get(0) throw IndexOutOfBoundsException.
		List<Size> previewSizeList = ((ON2DMeasureActivity) this.context).previewSizeList;
		
		// The 1f factor forces float division; integer division would turn 800/480 into 1.
		float screenRatio = screenWidth / (screenHeight * 1f);
		float screenArea = screenWidth * screenHeight;
		float previewRatio = 0f;
		float previewArea = 0f;
		ArrayList<Float> deltaRatioList = new ArrayList<Float>(5); // preview ratio - screen ratio difference list
		ArrayList<Float> previewAreaList = new ArrayList<Float>(5); // preview area list
		ArrayList<Integer> previewSameRatioList = new ArrayList<Integer>(5); // same-ratio-larger-area list
		int index = 0;
		for (int i = 0; i < previewSizeList.size(); i++) {
			previewRatio = previewSizeList.get(i).width / (previewSizeList.get(i).height * 1f);	    	
			deltaRatioList.add(Math.abs(previewRatio - screenRatio));

			previewArea = previewSizeList.get(i).width * previewSizeList.get(i).height;
			previewAreaList.add(previewArea);
			
			// Ratios are compared by cross-multiplying integers, so equal ratios match exactly
			// with no float rounding; on an 800x480 screen, 1280x768 matches because 1280*480 =
			// 768*800 = 614400.
			if ((previewSizeList.get(i).width * screenHeight) == (previewSizeList.get(i).height * screenWidth) 
					&& previewArea >= screenArea) {
				previewSameRatioList.add(i);
			}
		}
		// find the same-ratio-larger-area preview size with the smallest area
		if (previewSameRatioList.size() > 0) {
			// Example: on an 800x480 screen, with 800x480 (area 384000) and 1280x768 (area 983040)
			// both matching, the smaller area makes 800x480 the pick.
			index = previewSameRatioList.get(0);
			for (int j = 1; j < previewSameRatioList.size(); j++) {
				if (previewAreaList.get(previewSameRatioList.get(j)) < previewAreaList.get(index)) {
					index = previewSameRatioList.get(j);
				}
			}
	    	return previewSizeList.get(index);
		}
		// select the preview size with the smallest ratio difference, with the restriction of area > 0.8 * screenArea
		for (int i = 1; i < previewSizeList.size(); i++) {
			if (previewAreaList.get(i) > 0.8f * screenArea) {
				if (deltaRatioList.get(i) < deltaRatioList.get(index)) {
					index = i;
				}
			}
		}
    	return previewSizeList.get(index);
	}
	
	/**
     * Given a list of available camera sizes and the screen dimension, this method will return
     * the camera size that would maximize the usage of the camera image in the screen dimension.
     */
	public Size getBestPictureSize(){
		// Like getBestPreviewSize, it needs a non-empty list stored by surfaceCreated.
		List<Size> pictureSizeList = ((ON2DMeasureActivity) this.context).pictureSizeList;
		
		float screenRatio = screenWidth / (screenHeight * 1f);
		float screenArea = screenWidth * screenHeight;
		float pictureRatio = 0f;
		float pictureArea = 0f;

		// Tracks the single largest size; because the test is strictly greater, the first of
		// several equal areas is kept.
		float pictureWidthLargest = 0;
		float pictureHeightLargest = 0;
		float pictureAreaLargest = 0;

		// find the largest picture size
		for (int i = 0; i < pictureSizeList.size(); i++) {
			pictureArea = pictureSizeList.get(i).width * pictureSizeList.get(i).height;
			if (pictureArea > pictureAreaLargest) {
				pictureAreaLargest = pictureArea;
				pictureWidthLargest = pictureSizeList.get(i).width;
				pictureHeightLargest = pictureSizeList.get(i).height;
			}
		}

		ArrayList<Float> deltaRatioList = new ArrayList<Float>(5); // picture ratio - screen ratio difference list
		ArrayList<Float> pictureAreaList = new ArrayList<Float>(5); // picture area list
		
		// Suitable sizes share the largest picture's ratio, are at least the screen area and at
		// most 40% of the largest area; alternate sizes share the screen's ratio and are at least
		// the screen area.
		ArrayList<Integer> suitablePictureList = new ArrayList<Integer>(5); 
		ArrayList<Integer> alternatePictureList = new ArrayList<Integer>(5); 
		
		int index = 0;
		
		for (int i = 0; i < pictureSizeList.size(); i++) {
			pictureRatio = pictureSizeList.get(i).width / (pictureSizeList.get(i).height * 1f);	    	
			deltaRatioList.add(Math.abs(pictureRatio - screenRatio));
					
			pictureArea = pictureSizeList.get(i).width * pictureSizeList.get(i).height;
			pictureAreaList.add(pictureArea);
			
			// identify a suitable picture size: same ratio as the largest picture, at least the screen area
			// and no more than 40% of the largest picture area
			if ((pictureSizeList.get(i).width * pictureHeightLargest) 
					== (pictureSizeList.get(i).height * pictureWidthLargest) 
					&& pictureArea >= screenArea
					&& (pictureArea <= ((int) (pictureAreaLargest * 0.4)))) {
				// Example: a largest size of 3264x2448 (area 7990272) gives a cap of (int)
				// 3196108.8 = 3196108; on an 800x480 screen, 2048x1536 (3145728) and 1600x1200
				// (1920000) qualify, while 640x480 (307200) is below the screen area.
				suitablePictureList.add(i);
			}
			
			// alternative picture size satisfies same-ratio-larger-area but not larger than largest picture size 
			if ((pictureSizeList.get(i).width * screenHeight) == (pictureSizeList.get(i).height * screenWidth) 
					&& pictureArea >= screenArea && pictureArea <= pictureAreaLargest) {
				alternatePictureList.add(i);
			}
		}
		
		// find the largest suitable picture size
		if (suitablePictureList.size() > 0) {
			// The largest qualifying area wins, so the example above returns 2048x1536.
			index = suitablePictureList.get(0);
			for (int j = 1; j < suitablePictureList.size(); j++) {
				if (pictureAreaList.get(suitablePictureList.get(j)) > pictureAreaList.get(index)) {
					index = suitablePictureList.get(j);
				}
			}
			return pictureSizeList.get(index);		
		}
		else if (alternatePictureList.size() > 0) { // find the largest alternative picture size
			// Reached when no size fits the 40% band; it picks the largest size with the screen's
			// ratio.
			index = alternatePictureList.get(0);
			for (int j = 1; j < alternatePictureList.size(); j++) {
				if (pictureAreaList.get(alternatePictureList.get(j)) > pictureAreaList.get(index)) {
					index = alternatePictureList.get(j);
				}
			}
			return pictureSizeList.get(index);		
		}
		else { // find a picture with the smallest ratio difference
			// with the restriction of area > 0.8 * screenArea
			index = 0;	    	
			// Same last-resort rule as in getBestPreviewSize: index 0 is kept unless a later size
			// above 80% of the screen area has a strictly smaller ratio difference.
			for (int i = 1; i < pictureSizeList.size(); i++) {
				if (pictureAreaList.get(i) > 0.8f * screenArea) {
					if (deltaRatioList.get(i) < deltaRatioList.get(index)) {
						index = i;
					}
				}
			}
	    	return pictureSizeList.get(index);		
		}
	}
}
