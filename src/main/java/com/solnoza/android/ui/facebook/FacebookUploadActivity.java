/*
 * Shows the Facebook pictures picked on the album screen, one caption view each, and uploads them
 * with their captions to the app's servers. onCreate takes the picked list from
 * FacebookAlbumsActivity, builds the views and registers a receiver that rebuilds them when
 * pictures are removed. The upload button starts UploadPicturesTask, which downloads each picture,
 * saves it to a file, uploads it with its caption and retries failures. The task reports progress
 * to the UI, broadcasts the results and then calls finish. finish writes typed captions back onto
 * the picture objects so they show again when the views are rebuilt.
 */
package com.solnoza.android.ui.facebook;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.facebook.FacebookPicture;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.CacheService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.PhotoResultHandler;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.FacebookPictureCaptionView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.obtebex.android.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookUploadActivity extends SolnozaActivity 
{
	private static final Logger log = LoggerFactory.getLogger(FacebookUploadActivity.class);
	private Facebook facebook;  
	/**
	 * The picked pictures as returned by FacebookAlbumsActivity.getSelected(); null when none were
	 * handed over, and every upload path checks for that.
	 */
	private Vector<FacebookPicture> selected;
	/**
	 * One caption view per picture, in the same order as selected; the upload task and finish read
	 * captions from these views, not from the pictures.
	 */
	private Vector<FacebookPictureCaptionView> viewsOfSelected = new Vector<FacebookPictureCaptionView>();
	/**
	 * Read from the launching intent and true by default; false hides the action bar, skips the
	 * thumbnail broadcast and tracks events under "onboarding".
	 */
	private boolean uploadFromDialog = true;
	/**
	 * Every receiver in this list is registered at the end of onCreate and unregistered in
	 * onDestroy, so new receivers must be added before that loop runs.
	 */
	private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		for (RecieverFilterPair pair : getReceivers()) 
		{
			unregisterReceiver(pair.getBroadcastReceiver());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_upload_activity);
		
		// Added here but registered only in the loop at the end of onCreate.
		getReceivers().add(new RecieverFilterPair(new RemovePictureBroadcastReceiver(), new IntentFilter(Settings.FACEBOOK_REMOVE_PICTURES)));
		setUploadFromDialog(getIntent().getBooleanExtra(Settings.FACEBOOK_UPLOAD_FROM_DIALOG, true));
		setSelected(FacebookAlbumsActivity.getSelected());
		if(getSelected() != null)
		{
			setFacebook(new Facebook(Settings.FB_APP_ID));
			// The access token from the intent is also passed to every caption view.
			getFacebook().setAccessToken(getIntent().getStringExtra(Settings.FACEBOOK_TOKEN_ID));
			setSelectedPicturesView();
		}
		setActions();
		View header = findViewById(R.id.facebook_caption_header_layout);
		// Focus goes to the header, so no caption field takes it when the screen opens.
		header.requestFocus();
		
		for (RecieverFilterPair pair : getReceivers()) 
		{
			registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
		}
	}

	private void setActions()
	{
		Button addMoreButton  = (Button)findViewById(R.id.facebook_addmore_Button);
		addMoreButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				User user = UserStore.instance().loadSessionUser(FacebookUploadActivity.this);
				// The account limit is ten photos: with 7 photos on the account and 2 picked, 9 <
				// 10 and the screen closes so more can be picked; with 8 and 2 the total is 10 and
				// the dialog shows instead.
				if(getSelected() == null || user.getPhotosCount()+getSelected().size() < 10){
					finish();
				}else{
					final AlertDialog alert;
					AlertDialog.Builder builder = new AlertDialog.Builder(FacebookUploadActivity.this);
		        	builder.setMessage("Accounts are only allowed 10 photos. Please remove a photo to upload another.")
		        	.setCancelable(false)
		        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int id) {
		        			dialog.dismiss();
		        		}
		        	}).setTitle("Upload Photos").setIcon(R.drawable.icon_camera);
		        	alert = builder.create();
		        	runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alert.show();
						}  				
		        	});
				}
			} 
		});
		
		Button uploadButton = (Button)findViewById(R.id.facebook_upload_button);
		uploadButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// Nothing happens when no pictures were handed over.
				if(getSelected() != null)
					new UploadPicturesTask().execute((Void)null);
			}
		});
		
		if(!isUploadFromDialog())
			((ActionBarView)findViewById(R.id.facebook_action_bar)).setVisibility(View.GONE);
	}
	
	private void setSelectedPicturesView()
	{
		LinearLayout pictureCaptionLayout = (LinearLayout)findViewById(R.id.picture_caption_layout);
		for (FacebookPicture currentPicture : getSelected()) 
		{
			// Each view is added to the layout and to viewsOfSelected, which keeps the two in the
			// same order as selected.
			FacebookPictureCaptionView pictureCaptionView =  new FacebookPictureCaptionView(this,getFacebook().getAccessToken(), currentPicture);
			pictureCaptionLayout.addView(pictureCaptionView);
			getViewsOfSelected().add(pictureCaptionView);
			String caption = currentPicture.getSavedCaption();
			// Restores a caption that finish saved on an earlier visit.
			if(!Text.isNull(caption))
			{
				pictureCaptionView.setCaption(caption);
			}
		}
		
		int numberSelected = getSelected().size();
		TextView numberTextView = (TextView)findViewById(R.id.facebook_upload_amount);
		TextView selectedTextView = (TextView)findViewById(R.id.facebook_selected_label);
		
		// Only counts above one get the plural, so 0 and 1 both read "photo selected".
		String s = (numberSelected>1)?"photos selected":"photo selected";
		numberTextView.setText(""+numberSelected);
		selectedTextView.setText(s);
	}
	
	@Override
	public void finish()
	{
		// Empty captions are not written, so a saved caption that was cleared in the view stays on
		// the picture.
		Vector<FacebookPictureCaptionView> selectedToUpload = getViewsOfSelected();
		for (FacebookPictureCaptionView pictureCaptionView : selectedToUpload) 
		{
			//make sure that the user isn't going to lose the caption he entered before uploading.
			String caption = pictureCaptionView.getCaption();
			if(!Text.isNull(caption))
			{
				pictureCaptionView.getFacebookPicture().setSavedCaption(caption);
			}
		}
		super.finish();
	}
	
	
	private void setSelected(Vector<FacebookPicture> selected) 
	{
		this.selected = selected;
	}

	
	private Vector<FacebookPicture> getSelected() 
	{
		return selected;
	}

	
	private void setFacebook(Facebook facebook) 
	{
		this.facebook = facebook;
	}

	
	private Facebook getFacebook() 
	{
		return facebook;
	}

	
	private void setViewsOfSelected(Vector<FacebookPictureCaptionView> viewsOfSelected) 
	{
		this.viewsOfSelected = viewsOfSelected;
	}

	
	private Vector<FacebookPictureCaptionView> getViewsOfSelected() 
	{
		return viewsOfSelected;
	}
	
	/**
	 * Runs the whole upload off the UI thread; the Bitmap result is always null and is only there
	 * to fit the AsyncTask signature.
	 */
	private class UploadPicturesTask extends AsyncTask<Void, Integer, Bitmap>
	{
		/**
		 * Holds the same vector as the activity, so the views it loops over are those present when
		 * the task was created.
		 */
		Vector<FacebookPictureCaptionView> selectedToUpload = getViewsOfSelected();
		/**
		 * Thumbnail file paths, one for each picture whose upload succeeded.
		 */
		ArrayList<String> showThumbsFor = new ArrayList<String>();
		private ProgressBar uploadBar;
		
		public UploadPicturesTask()
		{
			uploadBar = (ProgressBar)findViewById(R.id.facebook_upload_progressbar);
			// The bar's maximum is the picked count, matching the i+1 values that doInBackground
			// publishes.
			uploadBar.setMax(getSelected().size());
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			RelativeLayout uploadLayout = (RelativeLayout)findViewById(R.id.facebook_upload_layout);
			RelativeLayout uploadingLayout = (RelativeLayout)findViewById(R.id.facebook_uploading_layout);
			TextView uploadCountTextView = (TextView)findViewById(R.id.facebook_uploadCount_textview);
			Button addMoreButton = (Button)findViewById(R.id.facebook_addmore_Button);
			ActionBarView actionBar = (ActionBarView)findViewById(R.id.facebook_action_bar);
			actionBar.showProgress();
			View header = findViewById(R.id.facebook_caption_header_layout);
			header.requestFocus();
			addMoreButton.setVisibility(View.INVISIBLE);
			uploadLayout.setVisibility(View.GONE);
			uploadingLayout.setVisibility(View.VISIBLE);
			uploadCountTextView.setText("0 of "+getSelected().size());
			
			for (FacebookPictureCaptionView pictureCaptionView : selectedToUpload) 
			{
				// The views lose their remove icons and editing, so captions and the list stay
				// fixed while uploading.
				pictureCaptionView.removeRemoveIcon();
				pictureCaptionView.setEditable(false);
			}
		}
		
		@Override
		protected Bitmap doInBackground(Void... arg0) 
		{
			// One retry counter shared by download and upload failures; it goes back to zero after
			// a success, after giving up on a picture, and after an exception.
			int uploadAttempts = 0;
			HttpClient httpClient = new DefaultHttpClient();
			for (int i = 0; i < selectedToUpload.size(); i++)
			{
				FacebookPictureCaptionView pictureCaptionView = selectedToUpload.elementAt(i);
				FacebookPicture facebookPicture = pictureCaptionView.getFacebookPicture();
				String photoID = facebookPicture.getId();
				String filename = "facebookUploadFull-"+photoID;
				try 
				{
					String url = facebookPicture.getSourceLink();
					// A raw "|" is not a legal URI character and would make HttpGet throw, so it
					// is percent-encoded first.
					HttpGet httpGet = new HttpGet(url.replace("|", "%7C"));
					HttpResponse response = httpClient.execute(httpGet);
					// Only a 2xx status counts as a successful download.
					if ((response != null) && (response.getStatusLine().getStatusCode() > 199) && (response.getStatusLine().getStatusCode() < 300))
					{
						Bitmap fbBitmap = BitmapFactory.decodeStream(response.getEntity().getContent());
						response.getEntity().consumeContent();
						// The bitmap is written to the app's files directory under the name built
						// from the photo ID, and uploadPhoto reads it back from that path.
						CacheService.persistBitmapNotOnThread(FacebookUploadActivity.this, fbBitmap, filename);
						String caption = pictureCaptionView.getCaption();
						if(PhotoResultHandler.uploadPhoto(getFilesDir().getPath()+"/"+filename, caption, FacebookUploadActivity.this) != null)
						{
							CacheService.deleteFile(new File(getFilesDir(), filename));
							// Progress is the picture's position, not a success count, so if
							// picture 2 of 3 is given up on, the count goes from 1 straight to 3.
							publishProgress(i+1);
							uploadAttempts = 0;
							String flurryCategory = "myprofile";
							if(!isUploadFromDialog()) flurryCategory = "onboarding";
							if (!Text.isNull(caption))FlurryTracker.track(flurryCategory, "fbcaptionadded");
							FlurryTracker.track(flurryCategory, "fbphotouploaded");
							showThumbsFor.add(getFilesDir().getPath()+"/"+"facebookGridThumb-"+photoID);
						}
						else if (uploadAttempts <= 5)
						{
							log.warn("Uploading picture faild.");
							// Stepping i back makes the loop redo the same picture, download
							// included. A counter of 0 to 5 allows a retry, so with only upload
							// failures a picture is tried seven times before it is skipped.
							i--;
							uploadAttempts++;
						}
						else
						{
							uploadAttempts = 0;
						}
					}
					else if((uploadAttempts <= 3))
					{
						log.warn("Getting picture faild. response code ---> "+ response.getStatusLine().getStatusCode());
						i--;
						uploadAttempts++;
						if (response != null && response.getEntity() != null) response.getEntity().consumeContent();
					}
					else
					{
						// Giving up resets the counter so the next picture starts fresh; the
						// picture gets no progress update and no thumbnail.
						uploadAttempts = 0;
						if (response != null && response.getEntity() != null) response.getEntity().consumeContent();
					}
				}
				catch (MalformedURLException e) 
				{
					log.error("MalformedURLException uploading facebook photos to Solnoza servers",e);
					uploadAttempts = 0;
				}
				catch (IOException e) 
				{
					log.error("IOException uploading facebook photos to Solnoza servers",e);
					uploadAttempts = 0;
				}
			}
			// Releases the client's connections once every picture has been handled.
			httpClient.getConnectionManager().shutdown();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			super.onProgressUpdate(progress);
			TextView uploadCountTextView = (TextView)findViewById(R.id.facebook_uploadCount_textview);
			ProgressBar progressBar = (ProgressBar)findViewById(R.id.facebook_upload_progressbar);
			progressBar.setProgress(progress[0]);
			// Runs on the UI thread with the value from publishProgress(i+1), e.g. "2 of 3".
			uploadCountTextView.setText(progress[0]+" of "+getSelected().size());
		}
		
		@Override
		public void onPostExecute(Bitmap nothing) 
		{
			// Called whether or not every picture uploaded.
			FacebookAlbumsActivity.setPicturesUploaded(true);
			if(!isUploadFromDialog()) 
			{
				Intent sendThumbsIntent = new Intent(Settings.FACEBOOK_THUMBS_INTNET);
				// Only the onboarding flow gets the paths of the uploaded pictures' thumbnails.
				sendThumbsIntent.putExtra(Settings.FACEBOOK_THUMBS_VECTOR, showThumbsFor);
				sendBroadcast(sendThumbsIntent);
			}
			sendBroadcast(new Intent(Settings.FACEBOOK_CLOSE_ME));
			// finish also saves the captions, though editing was turned off while uploading.
			finish();
		}
	}
	
	/**
	 * Reloads the picked list after a removal and rebuilds all caption views from it.
	 */
	private class RemovePictureBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent arg1) 
		{
			// If the new list is null, the field becomes null and the old views stay on screen.
			setSelected(FacebookAlbumsActivity.getSelected());
			if(getSelected() != null)
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						((LinearLayout)findViewById(R.id.picture_caption_layout)).removeAllViews();
						// the views are rebuilt below, so drop the old ones
						getViewsOfSelected().clear();
						// Rebuilding also refreshes the count and label text.
						setSelectedPicturesView();
					}
				});
			}
		}
	}

	
	private void setUploadFromDialog(boolean uploadFromDialog) 
	{
		this.uploadFromDialog = uploadFromDialog;
	}

	
	private boolean isUploadFromDialog() 
	{
		return uploadFromDialog;
	}

	/**
	 * Both onCreate and onDestroy loop over this list, so it pairs each registration with its
	 * unregistration.
	 */
	private Vector<RecieverFilterPair> getReceivers() 
	{
		return receivers;
	}
}
