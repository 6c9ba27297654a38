/*
 * Builds album and photo models from the JSON text of photo-album replies. parseAlbumMetaData
 * reads the album fields and hands each object in the "photos" array to parsePhotoData as text. It
 * then files each result in the album's photo map by its index. parsePhotoData reads a nested
 * "types" object into an ImageType of size links. Missing keys never throw, since the opt readers
 * fall back to 0, false or an empty string. Only text that is not valid JSON raises JSONException.
 */
package com.solnoza.android.service.user.image;

import com.solnoza.android.model.image.AlbumMetaData;
import com.solnoza.android.model.image.ImageType;
import com.solnoza.android.model.image.PhotoData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageResponseParser {

    public static AlbumMetaDataResponse parseAlbumMetaData(String jsonAlbum) throws JSONException {
    	
    	JSONObject jsonObject = new JSONObject(jsonAlbum);
    	AlbumMetaDataResponse dataReponse = new AlbumMetaDataResponse();
        	
    	AlbumMetaData albumMetaData = new AlbumMetaData();
    	albumMetaData.setPrimaryCandidate(jsonObject.optInt("primaryCandidate"));
    	albumMetaData.setPrimaryPhoto(jsonObject.optInt("primaryPhoto"));
    	albumMetaData.setUserId(jsonObject.optString("userId"));
    	
    	// A missing "photos" key, or a value that is not an array, leaves the album's photo map as
    	// it was created.
    	JSONArray photoArray = jsonObject.optJSONArray("photos");
    	if(photoArray != null) {
	    	 for(int i = 0; i < photoArray.length(); i++){
	    	  	JSONObject photoObject = photoArray.optJSONObject(i);
	    	  	if(photoObject != null){
		    	  	PhotoData photoData = parsePhotoData(photoObject.toString());
		    	  	// Photos sharing an index replace one another, so the later one in the array
		    	  	// wins. A photo without an index is stored under 0.
		    	  	albumMetaData.getPhotos().put(photoData.getIndex(), photoData);
	    	  	}
	    	}
    	}
    	
    	dataReponse.setAlbumMetaData(albumMetaData);
    	
        return dataReponse;
    }
    
    public static PhotoData parsePhotoData(String jsonPhoto) throws JSONException {
    	
    	JSONObject jsonObject = new JSONObject(jsonPhoto);
    	PhotoData photoData = new PhotoData();
    	
    	photoData.setApprovedCaption(jsonObject.optString("approvedCaption"));
    	photoData.setCaption(jsonObject.optString("caption"));
    	photoData.setCaptionApproval(jsonObject.optString("captionApproval"));
    	photoData.setIndex(jsonObject.optInt("index"));
    	photoData.setOrigin(jsonObject.optString("origin"));
    	photoData.setPhotoApproval(jsonObject.optString("photoApproval"));
    	photoData.setPhotoMD5(jsonObject.optString("photoMD5"));
    	photoData.setPrimaryApproval(jsonObject.optString("primaryApproval"));
    	photoData.setPrimaryCandidate(jsonObject.optBoolean("primaryCandidate"));
    	photoData.setPrimaryPhoto(jsonObject.optBoolean("primaryPhoto"));
    	photoData.setUploadDate(jsonObject.optString("updateDate"));
    	
    	JSONObject typesObject = jsonObject.optJSONObject("types");
    	if(typesObject != null) {
    		// Without a "types" object, the photo's types stay unset.
    		photoData.setTypes(parseImageType(typesObject.toString()));
    	}
    	
    	return photoData;
    	
    }
    
   /**
    * Returns the "href" string of the object under key, or an empty string when that key holds no
    * object. For example, {"thumb":{"href":"a"}} with key "thumb" gives "a".
    */
   private static String optHref(JSONObject jsonObject, String key) {
    	JSONObject typeObject = jsonObject.optJSONObject(key);
    	return typeObject != null ? typeObject.optString("href") : "";
   }

   private static ImageType parseImageType(String jsonType) throws JSONException {
    	
    	JSONObject jsonObject = new JSONObject(jsonType);
    	ImageType imageType = new ImageType();
    	
    	imageType.setLarge(optHref(jsonObject, "large"));
    	imageType.setMedium(optHref(jsonObject, "medium"));
    	imageType.setMini(optHref(jsonObject, "mini"));
    	imageType.setOriginal(optHref(jsonObject, "original"));
    	imageType.setThumb(optHref(jsonObject, "thumb"));
    	imageType.setTiny(optHref(jsonObject, "tiny"));
    	
    	return imageType;
    	
    }
}
