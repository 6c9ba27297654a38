/*
 * Holds one photo's metadata as a serializable bean: index, caption and approved caption, approval
 * strings for the photo, caption and primary status, an MD5 string, origin, image types, upload
 * date and two flags. Every field is preceded by a public KEY_ string constant. The three boolean
 * checks derive moderation state by comparing approval strings with fixed words.
 */
package com.solnoza.android.model.image;

import java.io.Serializable;

/**
 * A representation of a photo's metadata.
 */
public class PhotoData implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY_INDEX = "index";
	private int index;
	
	public static final String KEY_CAPTION = "caption";
	private String caption;
	
	public static final String KEY_APPROVED_CAPTION = "approvedCaption";
	private String approvedCaption;
	
	public static final String KEY_CAPTION_APPROVAL = "captionApproval";
	private String captionApproval;
	
	public static final String KEY_PHOTO_MD5 = "photoMD5";
	private String photoMD5;
	
	public static final String KEY_ORIGIN = "origin";
	private String origin;
	
	public static final String KEY_TYPES = "types";
	private ImageType types;
	
	public static final String KEY_PRIMARY = "primary";
	
	public static final String KEY_PRIMARY_PHOTO = "primaryPhoto";
	private boolean primaryPhoto;
	
	public static final String KEY_PRIMARY_CANDIDATE = "primaryCandidate";
	private boolean primaryCandidate;
	
	public static final String KEY_PHOTO_APPROVAL = "photoApproval";
	private String photoApproval;
	
	public static final String KEY_PRIMARY_APPROVAL = "primaryApproval";
	private String primaryApproval;
	
	public static final String KEY_UPDATE_DATE = "updateDate";
	private String uploadDate;
	
	/**
	 * Compares case-insensitively, so "PENDING" and "Pending" both count; photoApproval must be
	 * set first, since calling this while it is null throws NullPointerException.
	 */
	public boolean isPending() {
		return photoApproval.equalsIgnoreCase("pending");
	}
	
	/**
	 * Same rule as isPending with the word "rejected"; an approval of any other string, such as
	 * "approved", is neither pending nor rejected.
	 */
	public boolean isRejected() {
		return photoApproval.equalsIgnoreCase("rejected");
	}
	
	/**
	 * Reads captionApproval, not photoApproval, so a caption can be rejected while the photo is
	 * not; captionApproval must be non-null here.
	 */
	public boolean isCaptionRejected() {
		return captionApproval.equalsIgnoreCase("rejected");
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public String getOrigin() {
		return origin;
	}
	
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	
	public ImageType getTypes() {
		return types;
	}
	
	public void setTypes(ImageType types) {
		this.types = types;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getApprovedCaption() {
		return approvedCaption;
	}
	
	public void setApprovedCaption(String approvedCaption) {
		this.approvedCaption = approvedCaption;
	}
	
	public String getPhotoMD5() {
		return photoMD5;
	}
	
	public void setPhotoMD5(String photoMD5) {
		this.photoMD5 = photoMD5;
	}
	
	public String getCaptionApproval() {
		return captionApproval;
	}
	
	public void setCaptionApproval(String captionApproval) {
		this.captionApproval = captionApproval;
	}
	
	public String getUploadDate() {
		return uploadDate;
	}
	
	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}
	
	public String getPhotoApproval() {
		return photoApproval;
	}
	
	public void setPhotoApproval(String photoApproval) {
		this.photoApproval = photoApproval;
	}
	
	public String getPrimaryApproval() {
		return primaryApproval;
	}
	
	public void setPrimaryApproval(String primaryApproval) {
		this.primaryApproval = primaryApproval;
	}
	
	/**
	 * Both flags default to false until set, and they are independent, so nothing here stops a
	 * photo from being both primary and a candidate.
	 */
	public boolean isPrimaryPhoto() {
		return primaryPhoto;
	}
	
	public void setPrimaryPhoto(boolean primaryPhoto) {
		this.primaryPhoto = primaryPhoto;
	}
	
	public boolean isPrimaryCandidate() {
		return primaryCandidate;
	}
	
	public void setPrimaryCandidate(boolean primaryCandidate) {
		this.primaryCandidate = primaryCandidate;
	}
}
