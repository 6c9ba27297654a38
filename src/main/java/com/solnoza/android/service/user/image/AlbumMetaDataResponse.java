/*
 * Carries the album metadata parsed from a photo-album reply, alongside the common Response data.
 * The field stays null until a parser sets it.
 */
package com.solnoza.android.service.user.image;

import com.solnoza.android.model.image.AlbumMetaData;
import com.solnoza.android.service.Response;

public class AlbumMetaDataResponse extends Response {
		
	private AlbumMetaData albumMetaData;
    
	public void setAlbumMetaData(AlbumMetaData albumMetaData){
		this.albumMetaData = albumMetaData;
	}
	
    public AlbumMetaData getAlbumMetaData(){
    	return this.albumMetaData;
    }
     
}
