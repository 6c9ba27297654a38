package com.solnoza.android.utilities;

import android.content.Context;
import android.content.Intent;

import com.solnoza.android.Settings;

/**
 * Utility helper methods for closing all open activities.
 */
public class CloseUtility {

    /**
     * Close all current open activities.
     * 
     * @param context
     */
    public static void closeCurrentActivites(final Context context) {
        // Only activities registered for CLOSE_ACTIVITIES react. Others stay open.
        final Intent closeIntent = new Intent(Settings.CLOSE_ACTIVITIES);
        context.sendBroadcast(closeIntent);
    }
}
