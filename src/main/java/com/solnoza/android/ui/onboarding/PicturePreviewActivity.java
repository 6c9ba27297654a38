/*
 * Previews a picture file whose path comes from the launching intent, lets the user type a
 * caption, and returns both to the caller. The image is decoded and scaled in onWindowFocusChanged
 * rather than onCreate, because the fit uses the measured height of the bottom bar, which is zero
 * before layout. The pictureSet flag limits this to the first time the window gains focus. Upload
 * writes the path and caption into the launching intent and returns RESULT_OK. Cancel returns
 * RESULT_CANCELED.
 */
package com.solnoza.android.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.widgets.SolnozaActivity;

public class PicturePreviewActivity extends SolnozaActivity {
	
	public static final int CAPTION_REQUEST = 1;
	
	private String pictureUrl;
	private String caption;
	/**
	 * Set after the first decode attempt even when decoding produced null, so a failed decode is
	 * not retried on later focus changes.
	 */
	private boolean pictureSet;
	/**
	 * Called when the activity is first created.
	 */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        setContentView(R.layout.profile_picture_preview_layout);
        // get the parameters
        collectIntentData();
        initializeViews();
    }
    
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if (!isPictureSet() && hasFocus) {
	    	Bitmap picture = postProcessImage();
	    	setPicture(picture);
	    	setPictureSet(true);
    	}
    }
    
    private void initializeViews() {
    	final Button cancelButton = (Button) findViewById(R.id.profilepicture_preview_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
		    	setResult(RESULT_CANCELED);
				finish();					
			}
		});
		
		final Button uploadButton = (Button) findViewById(R.id.profilepicture_preview_upload);
		uploadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText captionEditText =(EditText) findViewById(R.id.profilepicture_preview_edittext);
				setCaption(captionEditText.getText().toString());

		    	Intent intent = getIntent();
		    	// The launching intent is reused as the result, so any extras it arrived with go
		    	// back to the caller along with the path and caption.
		    	intent.putExtra(Settings.PICTURE_URL, getPictureUrl());
		    	intent.putExtra(Settings.PICTURE_CAPTION, getCaption());
		    	setResult(RESULT_OK,intent);
				finish();					
			}
		});
    	
    }
    
    private Bitmap postProcessImage() {
    	Bitmap returnable = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decodes at a quarter of each dimension, so a 4000x3000 file loads as 1000x750, which is
    	// one sixteenth of the pixels, before any fitting.
    	options.inSampleSize = 4;
		Bitmap bitmap = BitmapFactory.decodeFile(getPictureUrl(), options);
		// decodeFile gives null for a missing or unreadable path; the method then returns null and
		// setPicture only logs.
		if (bitmap != null) {
    		LinearLayout bottombar = (LinearLayout) findViewById(R.id.profilepicture_preview_bottombar);
    		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		
    		int bottombarHeight = bottombar.getHeight();
    		int statusBarHeight = getStatusBarHeight();
    		// The height available to the image is the screen height minus the bottom bar and the
    		// status bar inset above the window.
    		int displayHeight = display.getHeight() - bottombarHeight - statusBarHeight;  
    		int displayWidth = display.getWidth();
    		
    		int imageWidth = bitmap.getWidth();
    		int imageHeight = bitmap.getHeight();
    		int newImageWidth = imageWidth;
    		int newImageHeight = imageHeight;
    		// Scaling only shrinks. An image that already fits keeps its size, and
    		// createScaledBitmap is then asked for the same dimensions.
    		if (displayWidth - imageWidth < 0 || displayHeight - imageHeight < 0) {
	    		double imageRatio = (double) imageWidth / (double) imageHeight;
	    		double displayRatio = (double) displayWidth / (double) displayHeight;
	    		
	    		// Fits by the tighter side while keeping the aspect ratio. With 720x1000
	    		// available, a 1000x750 image (ratio 1.33 against 0.72) becomes 720x540. A
	    		// 600x1200 image (ratio 0.5) becomes 500x1000.
	    		if (imageRatio >= displayRatio) {
	    			// constrain on a new image width.
	    			newImageWidth = displayWidth;
	    			newImageHeight = (int) ((double) newImageWidth / imageRatio);
	    		} else {
	    			// constrain on a new image height.
	    			newImageHeight = displayHeight;
	    			newImageWidth = (int) ((double) newImageHeight * imageRatio);
	    		}
    		}
    		
    		returnable = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, true);
    		
    		// createScaledBitmap may hand back the source itself when the size is unchanged, and
    		// recycling it then would free the bitmap about to be shown. Only a distinct source is
    		// recycled.
    		if (returnable != bitmap) {
    			bitmap.recycle();
    		}
    	}
		return returnable;

    }
    
    private int getStatusBarHeight() {
        Rect rectgle= new Rect();
        Window window= getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The top edge of the window's visible display frame is the inset taken by the status bar
        // above it.
        return rectgle.top;
    }
    
    private void collectIntentData() {
    	Intent intent = getIntent();
    	setPictureUrl(intent.getStringExtra(Settings.PICTURE_URL));
    }
    
    private void setPictureUrl(String pictureUrl) {
    	this.pictureUrl = pictureUrl;
    }
    
    public String getPictureUrl() {
    	return this.pictureUrl;
    }
    
    private void setCaption(String caption) {
    	this.caption = caption;
    }
    
    public String getCaption() {
    	return this.caption;
    }
    
    private void setPicture(Bitmap picture) {
    	ImageView image = (ImageView) findViewById(R.id.profilepicture_preview_photo);
    	if (picture != null)
    		image.setImageBitmap(picture);
    	else
    		Log.e("PicturePreviewActivity","picture is null");
    }

	private void setPictureSet(boolean isPictureSet) {
		this.pictureSet = isPictureSet;
	}

	public boolean isPictureSet() {
		return pictureSet;
	}
}
