/*
 * Runs a saved-profile add or remove off the main thread and reports whether the service call
 * succeeded. The action code given at construction decides which service method doInBackground
 * calls, and the first string passed to execute is handed to that method along with the stored
 * context.
 */
package com.solnoza.android.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.user.savedprofile.SavedViewedProfileService;

public class SavedProfileTask extends AsyncTask<String, Void, Boolean> {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;
	
	private int action;
	private Context context;
	
	/**
	 * Action should be ACTION_ADD or ACTION_DELETE; any other value skips both service calls, and
	 * the result then comes from the freshly constructed response.
	 */
	public SavedProfileTask(int action, Context context) {
		this.action = action;
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		NoContentResponse ncResponse = new NoContentResponse();
        if (ncResponse != null) {
        	if (action == ACTION_ADD) {
				// params[0] must exist, so execute needs at least one string argument; with none,
				// this index throws.
				ncResponse = SavedViewedProfileService.instance().addSavedProfile(params[0], context);
			} 
			else if (action == ACTION_DELETE) {
				ncResponse = SavedViewedProfileService.instance().removeSavedProfile(params[0], context);
			}
        	return ncResponse.isSuccess();
        }
        return false;
	}
	
	
}
