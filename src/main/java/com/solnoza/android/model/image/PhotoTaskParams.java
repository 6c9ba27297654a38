package com.solnoza.android.model.image;

/**
 * A wrapper class for passing a photo together with its image type.
 */
public class PhotoTaskParams {
	private PhotoData photoData;
	private ImageTypeEnum imageType;
	
	/**
	 * Stores both values as given through the setters; neither is checked for null.
	 */
	public PhotoTaskParams(PhotoData photoData, ImageTypeEnum imageType) {
		setPhotoData(photoData);
		setImageType(imageType);
	}

	public void setPhotoData(PhotoData photoData) {
		this.photoData = photoData;
	}

	public PhotoData getPhotoData() {
		return photoData;
	}

	public void setImageType(ImageTypeEnum imageType) {
		this.imageType = imageType;
	}

	public ImageTypeEnum getImageType() {
		return imageType;
	}
}
