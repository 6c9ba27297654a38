/*
 * Shows a short profile of the user handed in through the launching intent and sends a report
 * about that user to the server. onCreate stores that user in a field and fills the name, age and
 * city views. It also shows a gendered placeholder that a background photo load may replace, and
 * wires the submit button; without a user it logs and closes at once. submitReport reads the typed
 * reason, details and three phone-number parts on the UI thread. It then calls the service on a
 * new thread and goes back to the UI thread to finish only when the response reports success.
 */
package com.solnoza.android.ui.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.widgets.SolnozaContentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportUserActivity extends SolnozaContentActivity {


    private static final Logger log = LoggerFactory.getLogger(ReportUserActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_user_activity);

        Intent userIntent = getIntent();

        // The extra is cast to User; a missing extra yields null, which sends the code to the else
        // branch below.
        setUser((User) userIntent.getSerializableExtra(Settings.USER));

        if (getReportedUser() != null) {
            String firstName = getReportedUser().getFirstName();

            TextView userNameView = (TextView) findViewById(R.id.profile_name);
            userNameView.setText(firstName);

            TextView ageView = (TextView) findViewById(R.id.profile_age);
            // Concatenating with an empty string turns the age into text, e.g. 27 becomes "27", so
            // setText takes a CharSequence rather than treating the int as a resource id.
            ageView.setText("" + getReportedUser().getAge());

            TextView locationView = (TextView) findViewById(R.id.profile_city);
            locationView.setText(getReportedUser().getCity());

            TextView nameReasonView = (TextView) findViewById(R.id.profile_name_reason);
            // The same first name is shown again in the reason label.
            nameReasonView.setText(firstName);

            final ImageView profilePicture = (ImageView) findViewById(R.id.profile_picture);

            // The gendered placeholder stays unless the primary photo loads.
            if (user.isMale(this))
                profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.man_profile));
            else
                profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.woman_profile));

            ImageView imageView = (ImageView) findViewById(R.id.nudge_text_picture);
            PhotoData photoData = user.getPrimaryPhoto();

            // Without a primary photo no load starts and the placeholder remains.
            if (photoData != null) {
                ImageTypeEnum ite = ImageTypeEnum.MEDIUM;
                // Only onPostExecute is overridden, so the bitmap is applied when the load
                // completes; a null result leaves the placeholder in place.
                new PhotoTask(this, user.getUserId(), false) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            profilePicture.setImageBitmap(result);
                        }
                    }
                }.execute(new PhotoTaskParams(photoData, ite));
            }

            findViewById(R.id.report_user_submit).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    submitReport();
                }
            });
        } else {
            // When no user was passed the activity ends without showing anything.
            log.warn(
                    "User passed to CorkboardActivity was null. Passed in from context " +
                    getContentResolver().toString());
            finish();
        }
    }

    private void submitReport() {

        EditText usernameString = (EditText) findViewById(R.id.report_user_reason);
        EditText detailsString = (EditText) findViewById(R.id.report_user_details);

        EditText areaCode = (EditText) findViewById(R.id.phone_area_code);
        EditText prefix = (EditText) findViewById(R.id.phone_prefix);
        EditText lineNumber = (EditText) findViewById(R.id.phone_line_number);

        // All field values are read here on the UI thread and held in finals before the worker
        // thread starts, so the Runnable captures plain strings instead of touching views off the
        // UI thread.
        final String reason = usernameString.getText().toString();
        final String details = detailsString.getText().toString();
        final String area = areaCode.getText().toString();
        final String exchange = prefix.getText().toString();
        final String line = lineNumber.getText().toString();
        // The screen closes once the server has taken the report.
        new Thread(new Runnable() {
            public void run() {
                // This blocking service call runs on the worker thread, keeping the UI thread free
                // while the report is sent.
                NoContentResponse response = CommunicationService.instance().reportUser(getReportedUser().getUserId(),
                        reason, details, area, exchange, line, ReportUserActivity.this);
                // A null or unsuccessful response leaves the screen open with the typed entries
                // intact.
                if (response != null && response.isSuccess()) {
                    // finish is posted back to the UI thread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void setUser(User user) {
        this.user = user;
    }

    private User getReportedUser() {
        return user;
    }

    /**
     * Set once in onCreate from the intent; onCreate reads it both directly and through
     * getReportedUser.
     */
    private User user;
}
