/*
 * Carries the server configuration flags that LoginResponseParser.parseConfigurations produces:
 * whether to show the hear-about-us step and the rate notification, and the renotify days and
 * login interval. Unset fields default to false and 0, the same values opt accessors give for
 * missing keys, so an absent key and an explicit false or 0 look alike.
 */
package com.solnoza.android.service.login;

import com.solnoza.android.service.Response;

public class ConfigurationResponse extends Response {

	private boolean showHearAboutUs;
	private boolean showRateNotification;
	private int renotifiyInDays;
	private int notificationLoginsInterval;
	
	public void setShowHearAboutUs(boolean retrievedConfiurations) {
		this.showHearAboutUs = retrievedConfiurations;
	}

	public boolean shouldShowHearAboutUs() {
		return showHearAboutUs;
	}

	public boolean shouldShowRateNotification() {
		return showRateNotification;
	}

	public void setShowRateNotification(boolean showRateNotification) {
		this.showRateNotification = showRateNotification;
	}

	public int getRenotifiyInDays() {
		return renotifiyInDays;
	}

	public void setRenotifiyInDays(int renotifiyInDays) {
		this.renotifiyInDays = renotifiyInDays;
	}

	public int getNotificationLoginsInterval() {
		return notificationLoginsInterval;
	}

	public void setNotificationLoginsInterval(int notificationLoginsInterval) {
		this.notificationLoginsInterval = notificationLoginsInterval;
	}

	
}
