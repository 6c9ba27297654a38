/*
 * Carries six counters that are written to and read from a javame JSON map. deserialize and
 * serialize use the same fixed key for each counter, so a serialize followed by deserialize
 * restores every value.
 */
package com.solnoza.android.model.comm;

import org.json.javame.JSONObject;
import org.obtebex.mobile.persistence.mako.SerialObject;

/**
 * Unread and viewer counts. getSerialId always returns SOLNOZA_COUNT_OBJECT, and setSerialId
 * ignores its argument.
 */
public class DisplayedNewCounts implements SerialObject{

	public DisplayedNewCounts(){
	}
	private int savedCount;
	private int viewedCount;
	private int textCount;
	private int icebreakerCount;
	private int nudgeCount;
	private int likesCount;

	public static final String SOLNOZA_COUNT_OBJECT = "solnozaCountObject";

	/**
	 * All six keys are read with getInt rather than an opt call, so the map is expected to contain
	 * each of them; until this runs, every counter holds the int default of zero.
	 */
	public void deserialize(JSONObject map) throws Exception {
		// These key literals equal the KEY_SAVED_BY, KEY_VIEWED_BY and KEY_UNREAD_* constants in
		// Mailbox, so renaming a key on one side means changing it on the other.
		this.setSavedCount(map.getInt( "savedBy" ));
		this.setViewedCount(map.getInt("viewedBy"));
		this.setTextCount(map.getInt("unreadMessages"));
		this.setIcebreakerCount(map.getInt("unreadIcebreakers"));
		this.setNudgeCount(map.getInt("unreadNudges"));
		this.setLikesCount(map.getInt("unreadLikes"));
	}

	public String getSerialId() {
		return SOLNOZA_COUNT_OBJECT;
	}

	/**
	 * Writes exactly the keys deserialize reads; for example, textCount = 4 becomes
	 * "unreadMessages": 4 and is read back into textCount.
	 */
	public JSONObject serialize() throws Exception {
		JSONObject map = new JSONObject();
		map.put("savedBy", this.getSavedCount());
		map.put("viewedBy", this.getViewedCount());
		map.put("unreadMessages", this.getTextCount());
		map.put("unreadIcebreakers", this.getIcebreakerCount());
		map.put("unreadNudges", this.getNudgeCount());
		map.put("unreadLikes", this.getLikesCount());
		return map;
	}

	public void setSerialId(String id) {
	}

	public int getSavedCount() {
		return savedCount;
	}

	public void setSavedCount(int savedCount) {
		this.savedCount = savedCount;
	}

	public int getViewedCount() {
		return viewedCount;
	}

	public void setViewedCount(int viewedCount) {
		this.viewedCount = viewedCount;
	}

	public int getTextCount() {
		return textCount;
	}

	public void setTextCount(int textCount) {
		this.textCount = textCount;
	}

	public int getIcebreakerCount() {
		return icebreakerCount;
	}

	public void setIcebreakerCount(int icebreakerCount) {
		this.icebreakerCount = icebreakerCount;
	}

	public int getNudgeCount() {
		return nudgeCount;
	}

	public void setNudgeCount(int nudgeCount) {
		this.nudgeCount = nudgeCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}
}
