/*
 * Onboarding step that lets the user pick a height in feet and inches. A stored height with
 * non-negative feet and inches is kept as the pre-populated value: it fills the picker and makes
 * this step skippable, while without one the picker starts blank. The selection data starts as -1
 * feet and -1 inches, the same negative values the pre-population check rejects. Only picker
 * change events replace it, and makeUserUpdateRequest sends the selected Height as a nested
 * feet/inches object.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.Height;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.user.UserResponse;
import com.solnoza.android.service.user.UserService;
import com.solnoza.android.widgets.views.HeightPicker;
import com.solnoza.android.widgets.views.onboarding.multiselect.EthnicityOnboardingView;
import com.solnoza.android.widgets.views.onboarding.radiogroup.BodyTypeOnboardingView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HeightOnboardingView extends AbstractOnboardingView {

  /**
   * Set only when the stored height passes the non-negative check and otherwise left null. That
   * null decides whether shouldContinueOnboardingHere stops on this step.
   */
  private Height prePopulatedHeight;

  public HeightOnboardingView(Context context) {
    super(context, R.string.height_note);

    initializeViews();
  }

  private void initializeViews() {
    TextView header = (TextView) getLayout().findViewById(R.id.height_header);
    header.setText(R.string.height_header);

    User user = getUser();

    if (user != null) {
      Height height = user.getHeight();

      if (height != null && height.getFeet() >= 0 && height.getInches() >= 0) {
        setPrePopulatedHeight(height);
      }
    }

    // This reset runs even when a height was pre-populated, so setting the picker below does not
    // by itself change the selection. Only the onChanged callback replaces it.
    updateUserSelection(new Height(-1, -1));

    HeightPicker heightPicker = (HeightPicker) getLayout().findViewById(R.id.height_picker);

    if (getPrePopulatedHeight() != null) {
      heightPicker.setFeet(getPrePopulatedHeight().getFeet());
      heightPicker.setInches(getPrePopulatedHeight().getInches());
    } else {
      heightPicker.setBlank();
    }

    heightPicker.setOnValuesChangedListener(new HeightPicker.OnValuesChangedListener() {
      @Override
      public void onChanged(HeightPicker v, int feet, int inches) {
        updateUserSelection(new Height(feet, inches));
      }
    });

  }

  @Override
  public int getLayoutId() {
    return R.layout.height_onboarding;
  }

  @Override
  public int getPercentage() {
    return 14;
  }

  @Override
  public int getProgressImageId() {
    return R.drawable.progress_14;
  }

  @Override
  public boolean isRequired() {
    return false;
  }

  @Override
  protected boolean makeUserUpdateRequest(String key, Object data) throws ClientProtocolException, IOException, JSONException {
    JSONObject jsonResponse = new JSONObject();
    JSONObject height = new JSONObject();

    boolean successfulUpdate = false;

    // Data that is not a Height, such as null, sends nothing and reports failure.
    if (data instanceof Height) {
      Height h = (Height) data;
      height.put("feet", h.getFeet());
      height.put("inches", h.getInches());
      // The feet and inches are nested under the given key, e.g. {"height":{"feet":5,"inches":10}}
      // when key is "height".
      jsonResponse.put(key, height);

      UserResponse uResponse = UserService.instance().updateUserWithJson(jsonResponse, getNoConnectionRunnable(), getContext());

      // The update counts as successful only when the response is non-null and carries user info.
      if (uResponse != null && uResponse.getUserInfo() != null) {
        successfulUpdate = true;
      }
    }

    return successfulUpdate;

  }

  @Override
  public CharSequence getUserInfoKey() {
    return "height";
  }

  private void setPrePopulatedHeight(Height prePopulatedHeight) {
    this.prePopulatedHeight = prePopulatedHeight;
  }

  private Height getPrePopulatedHeight() {
    return prePopulatedHeight;
  }

  @Override
  public boolean shouldContinueOnboardingHere() {
    // The step is shown only when no valid height was found in the stored user.
    return getPrePopulatedHeight() == null;
  }

  @Override
  public AbstractOnboardingView getNextView() {
    return new BodyTypeOnboardingView(getContext());
  }

  @Override
  public AbstractOnboardingView getPreviousView() {
    return new EthnicityOnboardingView(getContext());
  }

  @Override
  public String getOmniturePage() {
    return "height";
  }

}
