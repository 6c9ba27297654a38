package com.solnoza.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solnoza.android.Settings;
import com.solnoza.android.model.search.SavedSearch;
import com.solnoza.android.service.search.SavedSearchesResponse;
import com.solnoza.android.service.search.SearchService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility helper methods for creating background tasks.
 */
public class BackgroundUtility {

    /**
     * Invoke the GetSavedSearchesTask on a non-UI thread.
     * 
     * @param context
     */
    public static void invokeGetSavedSearchesTask(final Runnable noConnectionRunnable,
            final Context context) {
        // The tasks ignore their parameters, so null varargs are passed.
        new GetSavedSearchesTask(noConnectionRunnable, context).execute((Void[]) null);
    }

    /**
     * Invoke the getPrimarySearch task on a non-ui thread
     * 
     * @param noConnectionRunnable
     * @param context
     */
    public static void invokeGetPrimarySearchTask(final Runnable noConnectionRunnable,
            final Context context) {
        new GetPrimarySearchTask(noConnectionRunnable, context).execute((Void[]) null);
    }

    /**
     * Helper class for Async SavedSearchTask requests. Only used through the invoke static
     * methods. This task broadcasts the saved searches to all local receivers.
     */
    private static class GetSavedSearchesTask extends AsyncTask<Void, Void, SavedSearch[]> {

        private Runnable noConnectionRunnable;

        private Context context;

        /**
         * The background get saved searches task. Alerts the application of the result by
         * broadcast.
         * 
         * @param noConnectionRunnable
         *            the runnable to run if there is no connection available, otherwise null.
         * @param context
         *            the context in which to broadcast a message back to receivers.
         */
        public GetSavedSearchesTask(final Runnable noConnectionRunnable, final Context context) {
            this.noConnectionRunnable = noConnectionRunnable;
            this.context = context;
        }

        /**
         * Retrieve saved searches from the service.
         * 
         * @return SavedSearch[] a list of SavedSearches associated with the current User
         */
        @Override
        protected SavedSearch[] doInBackground(Void... params) {
            // A null response or a null array both yield null. onPostExecute then sends no
            // broadcast.
            SavedSearchesResponse response = SearchService.instance().getSavedSearchs(
                    noConnectionRunnable, context);
            if (response != null && response.getSaved() != null) {
                return response.getSaved();
            } else {
                return null;
            }
        }

        /**
         * Takes the response and broadcasts the changes.
         */
        @Override
        protected void onPostExecute(SavedSearch[] result) {
            // Broadcasts only for a non-null result. An empty array still broadcasts an empty
            // list.
            if (result != null) {
                // The array is copied into an ArrayList, which is Serializable, so it can travel
                // as an intent extra.
                final ArrayList<SavedSearch> searches = new ArrayList<SavedSearch>(result.length);
                Collections.addAll(searches, result);
                final Intent intent = new Intent(Settings.ACTION_SAVED_SEARCHES);
                intent.putExtra(Settings.SAVED_SEARCHES_VECTOR, searches);

                // With no context the result is dropped silently.
                if (context != null) {
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Fetches the primary saved search and broadcasts it as ACTION_SAVED_SEARCH.
     */
    private static class GetPrimarySearchTask extends AsyncTask<Void, Void, SavedSearch> {

        /** The runnable to run if there isn't a connection. */
        private Runnable noConnectionRunnable;

        /** The context we are attached to. */
        private Context context;

        /**
         * The background get primary search task.
         * 
         * @param noConnectionRunnable the runnable to run if there isn't a connection.
         * @param context the context to attach to.
         */
        public GetPrimarySearchTask(Runnable noConnectionRunnable, Context context) {
            super();
            this.noConnectionRunnable = noConnectionRunnable;
            this.context = context;
        }

        /**
         * This method does the search and returns the saved search.
         */
        @Override
        protected SavedSearch doInBackground(Void... params) {
            SavedSearchesResponse response = SearchService.instance().getPrimarySearch(
                    noConnectionRunnable, context);
            SavedSearch result = null;
            if (response != null && response.getSaved() != null && response.getSaved().length > 0) {
                // Only the first element of the returned array is taken as the primary search.
                result = response.getSaved()[0];
            }
            return result;
        }

        /**
         * This method broadcasts the saved search results.
         */
        @Override
        protected void onPostExecute(SavedSearch result) {
            // Unlike the saved-searches task, this always broadcasts. Receivers must cope with a
            // null SAVED_SEARCH extra when the request failed.
            Intent intent = new Intent(Settings.ACTION_SAVED_SEARCH);
            intent.putExtra(Settings.SAVED_SEARCH, result);

            if (context != null) {
                context.sendBroadcast(intent);
            }
        }
    }
}
