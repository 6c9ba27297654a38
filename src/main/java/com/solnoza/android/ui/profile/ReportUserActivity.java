package com.solnoza.android.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.user.User;
import com.solnoza.android.widgets.SolnozaContentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the profile of the user being reported, taken from the serialized User in the launching
 * intent; finishes at once if none was passed.
 */
public class ReportUserActivity extends SolnozaContentActivity {


    private static final Logger log = LoggerFactory.getLogger(ReportUserActivity.class);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_user_activity);

        Intent userIntent = getIntent();

        // A missing extra leaves the user null, which sends onCreate to the finish branch below.
        setUser((User) userIntent.getSerializableExtra(Settings.USER));

        if (getReportedUser() != null) {
            String firstName = getReportedUser().getFirstName();

            TextView userNameView = (TextView) findViewById(R.id.profile_name);
            userNameView.setText(firstName);

            TextView ageView = (TextView) findViewById(R.id.profile_age);
            // Concatenating turns the age into a String; an int passed to setText would be read as
            // a string resource id.
            ageView.setText("" + getReportedUser().getAge());

            TextView locationView = (TextView) findViewById(R.id.profile_city);
            locationView.setText(getReportedUser().getCity());

            TextView nameReasonView = (TextView) findViewById(R.id.profile_name_reason);
            // The first name appears twice, in the header and in the report reason line.
            nameReasonView.setText(firstName);

            ImageView profilePicture = (ImageView) findViewById(R.id.profile_picture);

            // The picture is always a gendered placeholder drawable chosen from the user's sex.
            if (user.isMale(this))
                profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.man_profile));
            else
                profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.woman_profile));

            ImageView imageView = (ImageView) findViewById(R.id.nudge_text_picture);
            PhotoData photoData = user.getPrimaryPhoto();

            if (photoData != null) {
                ImageTypeEnum ite = ImageTypeEnum.MEDIUM;
            }
        } else {
            log.warn(
                    "User passed to CorkboardActivity was null. Passed in from context " +
                    getContentResolver().toString());
            // Closing here keeps the screen from showing with empty profile fields.
            finish();
        }
    }

    private void submitReport() {

        EditText usernameString = (EditText) findViewById(R.id.report_user_reason);
        EditText detailsString = (EditText) findViewById(R.id.report_user_details);

        EditText areaCode = (EditText) findViewById(R.id.phone_area_code);
        EditText prefix = (EditText) findViewById(R.id.phone_prefix);
        EditText lineNumber = (EditText) findViewById(R.id.phone_line_number);

    }

    private void setUser(User user) {
        this.user = user;
    }

    private User getReportedUser() {
        return user;
    }

    private User user;
}
