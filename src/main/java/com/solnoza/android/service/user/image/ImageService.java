/*
 * Reads and changes photo albums on the server and downloads photo bitmaps, using the base
 * service's authorized request helpers. Album reads, deletes and slot edits use
 * AlbumMetaDataResponseHandler. Uploads use UploadImageResponseHandler, and downloads use
 * DownloadImageResponseHandler. Every write targets a numbered slot under the session user's
 * photo-album URL, with the id taken from SessionPreferenceService. Only getAlbumMetaData accepts
 * another user's id. The constructor is private, so the single instance comes from instance().
 */
package com.solnoza.android.service.user.image;

import android.content.Context;
import android.util.Log;

import com.solnoza.android.Settings;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.SessionPreferenceService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.obtebex.mobile.util.io.IOUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageService extends AbstractBaseService {
	
	private static final Logger log = LoggerFactory.getLogger(ImageService.class);
	
	
	private static ImageService instance;
	
	/**
	 * The lock and the second null check keep threads that race on first use from each creating an
	 * instance.
	 */
	public static ImageService instance()
	{
		if(instance == null)
		{
			synchronized(ImageService.class)
			{
				if(instance == null)
				{
					instance = new ImageService();
				}
			}
		}
		
		return instance;
	}
	
	private ImageService(){}

	/**
	 * Retrieves the photo album metadata of a user. The session user's own
	 * album is requested directly, other users' albums through the public path.
	 * 
	 * @param userId userId whose photos to retrieve
	 * @param isSessionUser true if the session user, false otherwise
	 */
	public AlbumMetaDataResponse getAlbumMetaData(String userId, boolean isSessionUser, Runnable runnable, Context context){
		
		// Example: user "42" viewed by another user gives USERS_URL + "42/public/photo-album".
		String slotDetail;
		if(isSessionUser){
			slotDetail = "/photo-album";
		}else{
			slotDetail = "/public/photo-album";
		}
		
		String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + userId + slotDetail;
		
		HttpGet request = new HttpGet(url);
		return makeAuthorizedJSONRequest(request, new AlbumMetaDataResponseHandler(context),runnable,context);
	}

	/**
	 * Reads the whole file into memory before any request is made. A missing or unreadable file is
	 * logged and returns null without a request.
	 */
	public AlbumMetaDataResponse uploadPhotoFromDevice(String photoPath, int slotNum,Context context){
		byte[] imageData = null;
		FileInputStream photoStream = null;
		try {
			photoStream = new FileInputStream(photoPath);
			imageData = IOUtility.getInputStreamAsByteArray(photoStream);
		} catch (FileNotFoundException fnfe) {
			log.error("FileNotFoundException in uploadPhotoFromDevice attempting to upload photo");
		} catch (IOException e) {
			log.error("IOException in uploadPhotoFromDevice attempting to upload photo");
		}finally{	
			// Runs on every path, so the file stream is released even when reading fails.
			IOUtility.safeClose(photoStream);
		}
		
		AlbumMetaDataResponse response = null;
		if(imageData != null) {	
	
	        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/photo-album/slots/" + slotNum + "/image";			
			HttpPost httpRequest = new HttpPost(url);
	        ByteArrayEntity entity = new ByteArrayEntity(imageData);
	        httpRequest.setEntity(entity);
	        // The body is always labelled image/jpeg, whatever the file holds.
	        httpRequest.setHeader("Content-Type", "image/jpeg");
	        
	        // Unlike getAlbumMetaData, no no-network runnable is supplied here.
	        response = makeAuthorizedRequest(httpRequest,new UploadImageResponseHandler(context),null,context);
		}else {
			log.error("imageData null in uploadPhotoFromDevice attempting to upload photo");

		}
		return response;
    }
	
	/**
	 * Uses url exactly as given and does not build it from Settings, so the caller must pass a
	 * full image link.
	 */
	public BitmapResponse getPhoto(String url,Context context, boolean shouldScale){
		
		HttpGet request = new HttpGet(url);
		
		return makeAuthorizedRequest(request, new DownloadImageResponseHandler(context,shouldScale),null, context);
		
	}
	
	public AlbumMetaDataResponse deletePhoto(int slotNum,Context context){
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/photo-album/slots/" + slotNum + "/delete";			
		HttpPost httpRequest = new HttpPost(url);
	    
	    // Uses the overload that takes no no-network runnable.
	    return makeAuthorizedJSONRequest(httpRequest,new AlbumMetaDataResponseHandler(context),context);
		
	}

    /**
     * Sends {"primary": true} or {"primary": false} for the slot. A JSONException is only logged,
     * and the object is sent as it stands.
     */
    public AlbumMetaDataResponse setPrimary(boolean primary,int slotNum,Context context) {
    	
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
		    jsonObject.put("primary", primary);
		} catch (JSONException e) {
			Log.e("ImageService", "Error populating JSON Object" + e);
		}
	    
	    return setPrimaryOrCaption(jsonObject, slotNum, context);
	        
	    
    }

    /**
     * Under org.json put rules a null caption removes the key, so an empty {} is sent.
     */
    public AlbumMetaDataResponse setCaption(String caption,int slotNum,Context context){
    
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
		    jsonObject.put("caption", caption);
		} catch (JSONException e) {
			Log.e("ImageService", "Error populating JSON Object" + e);
		}
	    
	    return setPrimaryOrCaption(jsonObject, slotNum, context);
	        
	    
    
    }
    
    /**
     * One PUT shared by both slot edits. Each shown caller puts a single key, so primary and
     * caption are changed in separate requests.
     */
    private AlbumMetaDataResponse setPrimaryOrCaption(JSONObject jsonObject,int slotNum,Context context){
    	StringEntity se = null;
    	try {
			se = new StringEntity(jsonObject.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type","application/json"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
    	
        // Example: slot 3 gives ".../photo-album/slots/3". Upload and delete extend this same slot
        // path with "/image" and "/delete".
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/photo-album/slots/" + slotNum;			
	    HttpPut httpRequest = new HttpPut(url);
	    httpRequest.setEntity(se);
	    
    	return makeAuthorizedJSONRequest(httpRequest,new AlbumMetaDataResponseHandler(context),context);
        
    }
    
    
    
}
