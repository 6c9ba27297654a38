package com.solnoza.android;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Robolectric's widget manager has no partial update. On a device, a partial update merges the
 * views into those the widget shows; Robolectric's full update does the same for views of the
 * widget's own layout, so the partial update is passed to it.
 */
@Implements(AppWidgetManager.class)
public class PartialWidgetUpdates extends ShadowAppWidgetManager {

	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		updateAppWidget(appWidgetId, views);
	}
}
