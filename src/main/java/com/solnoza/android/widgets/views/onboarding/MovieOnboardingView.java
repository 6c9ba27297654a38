/*
 * Lets the user toggle any of twelve movie-genre text views and keeps the chosen tags in a shared
 * vector. After every toggle that vector is pushed as the selection for the movieTypes key. On
 * construction, genres already stored on the user are replayed through the same click listener, so
 * view state, vector and selection stay in step. An empty choice is reported as a single
 * TELL_YOU_LATER entry, both in the listener and on continue. Onboarding resumes here only when
 * the user has no movie-type array stored at all.
 */
package com.solnoza.android.widgets.views.onboarding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.EnumFieldsHelper;
import com.solnoza.android.widgets.views.onboarding.radiogroup.UsedOnlineDatingOnboardingView;

import java.util.Vector;

public class MovieOnboardingView extends AbstractOnboardingView {

	/**
	 * Each view's tag is the genre string stored in the selection and is compared with the
	 * displayable names from EnumFieldsHelper when prepopulating.
	 */
	private int[] movieIds = new int[]{R.id.movie_comedy, R.id.movie_action, R.id.movie_drama, R.id.movie_romantic, R.id.movie_scifi,
								  		R.id.movie_classic, R.id.movie_crime, R.id.movie_historical, R.id.movie_superhero,
								  		R.id.movie_foreign, R.id.movie_animation, R.id.movie_documentary};
	
	private static final String TELL_YOU_LATER = "TELL_YOU_LATER";
	
	private Vector<String> selectedMovieTypes = new Vector<String>();
	
	public MovieOnboardingView(Context context) {
		super(context,R.string.movies_note);
		initializeViews(context);
	}

	private void initializeViews(Context context) {
		TextView tv = (TextView) getLayout().findViewById(R.id.header);
		tv.setText(R.string.movies_header);
		
		tv = (TextView) getLayout().findViewById(R.id.subheader);
		tv.setText(R.string.movies_subheader);
		
		String[] movieTypes = null;
		User user = getUser();
		if (user != null) {
			movieTypes = user.getMovieTypes();
		}		
		
		for (int id : movieIds) {
			TextView movieView = (TextView) this.getLayout().findViewById(id);
			// Each view gets its own listener instance, but all of them add to and remove from the
			// one selectedMovieTypes vector.
			View.OnClickListener onClickListener = new MovieSelectionClickListener();
			movieView.setOnClickListener(onClickListener);
			
			// Only the first stored entry is checked for TELL_YOU_LATER; a stored list that starts
			// with it preselects nothing.
			if (movieTypes != null && movieTypes.length > 0 && !TELL_YOU_LATER.equals(movieTypes[0])) {
				String movieViewType = (String) movieView.getTag();
				for (int i = 0; i < movieTypes.length; i++) {
					// Stored values are in their JSON form and are turned into displayable form
					// before being compared with the view's tag.
					String movieType = (String) EnumFieldsHelper.getDisplayableFieldFromJsonField(getUserInfoKey(), movieTypes[i], context);
					if (movieViewType.equals(movieType)) {
						// Going through onClick, rather than only marking the view selected, also
						// adds the tag to the vector and updates the selection. Each match toggles
						// the view, so a value that appears twice in the stored list selects the
						// view and then deselects it.
						onClickListener.onClick(movieView);
					}
				}
			}
		}
	}
	
	@Override
	public boolean updateUserOnContinue() {
		// On continue with no genre selected, the selection sent is the single TELL_YOU_LATER value.
		if (getSelectedMovieTypes().isEmpty()) {
			Vector<String> ansewrs = new Vector<String>(1);
			ansewrs.add(TELL_YOU_LATER);
			updateUserSelection(ansewrs);
		}
		return super.updateUserOnContinue();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.movies_layout;
	}

	@Override
	public int getPercentage() {
		return 71;
	}

	@Override
	public boolean isRequired() {
		return false;
	}

	@Override
	public CharSequence getUserInfoKey() {
		return "movieTypes";
	}

	@Override
	public int getProgressImageId() {
		return R.drawable.progress_71;
	}

	@Override
	public boolean shouldContinueOnboardingHere() {
		User user = getUser();
		// A missing user gives false, and so does a stored array that is non-null but empty.
		return user != null ? user.getMovieTypes() == null : false;
	}

	public class MovieSelectionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Vector<String> movieTypes = getSelectedMovieTypes();
			TextView movieView = (TextView) v;
			String movie = (String) movieView.getTag();
			
			// The view's selected state is the toggle. Vector.remove takes out the first equal
			// tag.
			if (!movieView.isSelected()) {
				movieView.setSelected(true);
				movieTypes.add(movie);
			} else {
				v.setSelected(false);
				movieTypes.remove(movie);
			}
			
			// For example, deselecting the only chosen genre leaves the vector empty and sends
			// [TELL_YOU_LATER]; the vector itself stays empty.
			if (movieTypes.isEmpty()) {
				Vector<String> answer = new Vector<String>(1);
				answer.add(TELL_YOU_LATER);
				updateUserSelection(answer);
			} else {
				updateUserSelection(movieTypes);
			}
		}
	}

	private Vector<String> getSelectedMovieTypes() {
		return this.selectedMovieTypes;
	}
	
	@Override
	public AbstractOnboardingView getNextView() {
		return new UsedOnlineDatingOnboardingView(getContext());
	}
	
	
	@Override
	public AbstractOnboardingView getPreviousView() {
		return new VacationOnboardingView(getContext());
	}
	
	@Override
	public String getOmniturePage() {
		return "movies";
	}
}
