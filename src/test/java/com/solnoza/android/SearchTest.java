package com.solnoza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoza.android.adapters.SearchListAdapter;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.ui.SearchResultsActivity;
import com.solnoza.android.ui.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

	private App app;

	@After
	public void stop() {
		app.stop();
	}

	/** Logs in as Jordan (a man seeking women) and opens search from Home's button or action bar. */
	private void openSearch(int button) {
		// Every test that calls this gets a fresh app, so no search state carries over from an
		// earlier test.
		app = App.prepare().hold(ProfileActivity.class).launch();
		HomeTest.logIn(app, "complete@example.com");
		app.click(button);
		app.waitFor(SearchResultsActivity.class);
	}

	/** Runs the search on the form and waits for the result list or the no-results area. */
	private void search() {
		app.click(R.id.search_refine_results_button);
		// Waits for whichever of the two areas appears, so the same helper serves searches with
		// matches and searches with none.
		until(() -> app.view(R.id.search_results_listview).isShown() || app.view(R.id.search_results_noresultslayout).isShown());
	}

	private void until(BooleanSupplier condition) {
		// The deadline is wall-clock time, not emulated time, so it bounds how long the loop can
		// spin.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Once the deadline passes this assertion fails, so a condition that never comes true
			// ends the test instead of hanging it.
			assertTrue(System.currentTimeMillis() < end);
			app.settle();
		}
	}

	private SearchListAdapter adapter() {
		// The adapter is looked up again on every call, so after a new search it is the one
		// holding the current results.
		return (SearchListAdapter) ((ListView) app.view(R.id.search_results_listview)).getAdapter();
	}

	/** First names of the listed members; null for the load-more row. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		// getCount includes the load-more row. For example, ten members and a load-more row give
		// eleven entries, the last one null.
		for (int i = 0; i < adapter().getCount(); i++) {
			BasicUser user = adapter().getItem(i);
			names.add(user == null ? null : user.getFirstName());
		}
		return names;
	}

	/** The box with this text in the refine section with this title. */
	private CheckBox box(String section, String text) {
		// Each child of the refine layout is one field, whose header view holds the section title.
		ViewGroup refine = (ViewGroup) app.view(R.id.search_refine_layout);
		for (int i = 0; i < refine.getChildCount(); i++) {
			View field = refine.getChildAt(i);
			// The title must equal the section text exactly.
			if (section.equals(((TextView) field.findViewById(R.id.extendedsearchfield_header)).getText().toString())) {
				List<View> boxes = new ArrayList<View>();
				// findViewsWithText matches views whose text contains the given text, ignoring
				// case, and the first match is returned. If nothing matches, get(0) throws.
				field.findViewsWithText((ArrayList<View>) boxes, text, View.FIND_VIEWS_WITH_TEXT);
				return (CheckBox) boxes.get(0);
			}
		}
		// Reached only when no field's header equals the section title.
		throw new AssertionError("No section " + section);
	}

	/** Picks a height in the dialog behind the button: steps the feet and inches pickers, then OK. */
	private void height(int button, int feetSteps, int inchSteps) {
		app.click(button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The increment button's grandparent holds both pickers: child 0 steps the feet and child
		// 1 steps the inches.
		ViewGroup pickers = (ViewGroup) dialog.findViewById(R.id.increment).getParent().getParent();
		int[] steps = { feetSteps, inchSteps };
		for (int picker = 0; picker < 2; picker++) {
			// The sign of a step count picks the button and its size gives the number of taps. For
			// example, (-2, 6) taps feet decrement twice and inches increment six times.
			for (int i = 0; i < Math.abs(steps[picker]); i++) {
				pickers.getChildAt(picker).findViewById(steps[picker] > 0 ? R.id.increment : R.id.decrement).performClick();
			}
		}
		// The picked height counts only after OK is pressed.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@Test
	public void refinedSearchListsTheMatchingMembersAndOpensOne() throws Exception {
		openSearch(R.id.home_modifysearch_button);
		// The form opens first, not the saved searches, with defaults taken from Jordan's profile.
		assertTrue(app.view(R.id.search_refine_layout).isShown());
		assertFalse(app.view(R.id.savedsearches_layout).isShown());
		assertEquals("Man", text(R.id.search_mygender_button));
		assertEquals("Woman", text(R.id.search_theirgender_button));
		assertEquals("10001", text(R.id.rangeZip_edittext));

		// Women at least 5'6" who are slim, athletic or curvy: Olivia (5'7") and Ava (5'6").
		box("Body Type", "Slim").setChecked(true);
		box("Body Type", "Athletic").setChecked(true);
		box("Body Type", "Curvy").setChecked(true);
		// Six inch taps produce the 5'6" that the next line checks.
		height(R.id.search_height_min, 0, 6);
		assertEquals("5'6\"", text(R.id.search_height_min));
		search();

		assertEquals("Search Results", text(R.id.search_results_header));
		// Ava comes before Olivia in the result order.
		assertEquals(Arrays.asList("Ava", "Olivia"), names());
		ListView list = (ListView) app.view(R.id.search_results_listview);
		// Two child rows and no null in names() mean no load-more row is shown for this short
		// list.
		assertEquals(2, list.getChildCount());
		assertEquals("Olivia", ((TextView) list.getChildAt(1).findViewById(R.id.searchresult_name)).getText().toString());

		// Tapping the second row opens that member's profile. It carries her position, 1, and the
		// ids of every listed member in list order.
		list.getChildAt(1).findViewById(R.id.searchresult_result_layout).performClick();
		app.settle();
		// The last started intent is the one the tap produced.
		Intent profile = app.started.get(app.started.size() - 1);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1004", profile.getStringExtra(Settings.USER_ID));
		assertEquals(1, profile.getIntExtra(Settings.CURRENT_USER_INDEX, -1));
		assertEquals(Arrays.asList("1010", "1004"), profile.getStringArrayListExtra(Settings.SEARCH_RESULT_IDS));

		// Back to the form: within 25 miles of 10001 leaves Ava (Venice) out.
		app.click(R.id.search_refine_results_button);
		assertTrue(app.view(R.id.search_refine_layout).isShown());
		app.click(R.id.radius_search_button);
		// Item 1 of the radius list is the one that reads "25 miles".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		app.settle();
		assertEquals("25 miles", text(R.id.radius_search_button));
		search();
		assertEquals(Arrays.asList("Olivia"), names());
		// The menu brings the form back.
		app.menu("Refine Search");
		assertTrue(app.view(R.id.search_refine_layout).isShown());
	}

	@Test
	public void savedSearchRunsWhenTappedAndLoadMoreFetchesTheNextPage() throws Exception {
		// The app is launched here rather than through openSearch because the extra matches must
		// exist before login.
		app = App.prepare().hold(ProfileActivity.class).launch();
		// Ten more women of 31 in New York who match Jordan's saved search: 12 matches in all.
		app.addMatches(10);
		HomeTest.logIn(app, "complete@example.com");
		app.click(R.id.actionbar_search_button);
		app.waitFor(SearchResultsActivity.class);
		// Waits until the saved searches have been listed.
		app.waitForView(R.id.savedsearch_name_TextView);
		assertTrue(app.texts().contains("My matches"));
		assertFalse(app.view(R.id.search_results_saved_progressbar).isShown());

		// The saved search fills the form and runs by its name; a page holds ten and the load-more row.
		((View) app.view(R.id.savedsearch_name_TextView).getParent().getParent()).performClick();
		app.settle();
		assertEquals("25", text(R.id.minAge_edittext));
		assertEquals("40", text(R.id.maxAge_edittext));
		assertEquals("25 miles", text(R.id.radius_search_button));
		until(() -> adapter().getCount() > 0);
		// The page holds the ten newest matches, followed by null for the load-more row.
		assertEquals(Arrays.asList("Match10", "Match9", "Match8", "Match7", "Match6", "Match5", "Match4", "Match3",
				"Match2", "Match1", null), names());

		ListView list = (ListView) app.view(R.id.search_results_listview);
		// The load-more row at position 10 is built through the adapter rather than taken from the
		// ListView's children.
		View loadMore = adapter().getView(10, null, list);
		loadMore.findViewById(R.id.main_layout).performClick();
		// The label changes as soon as the row is tapped, before the next page arrives.
		assertEquals("Loading...", ((TextView) loadMore.findViewById(R.id.loadmore_textview)).getText().toString());
		// The count leaves 11 once the load-more row gives way to the next page.
		until(() -> adapter().getCount() != 11);
		assertEquals(Arrays.asList("Olivia", "Emma"), names().subList(10, names().size()));
		// 10 from the first page plus Olivia and Emma give 12, with no load-more row after the
		// last page.
		assertEquals(12, adapter().getCount());
	}

	@Test
	public void showAllRunsThePrimarySearchFromHome() throws Exception {
		openSearch(R.id.home_showall_button);
		until(() -> adapter().getCount() > 0);
		assertEquals(Arrays.asList("Olivia", "Emma"), names());
		assertTrue(app.view(R.id.search_results_listview).isShown());
		// The results come straight from the primary search, so the search parameters stay hidden.
		assertFalse(app.view(R.id.search_results_searchparams).isShown());
	}

	@Test
	public void ageBoundsAreSentAsTypedAndABlankAgeKeepsTheLastOne() throws Exception {
		openSearch(R.id.actionbar_search_button);
		int emma = app.server.members().byId("1003").age();
		int olivia = app.server.members().byId("1004").age();

		// Nothing holds the minimum below the maximum: the server finds no one.
		app.type(R.id.minAge_edittext, String.valueOf(emma + 1));
		app.type(R.id.maxAge_edittext, String.valueOf(emma));
		search();
		assertTrue(app.view(R.id.search_results_noresultslayout).isShown());
		assertFalse(app.view(R.id.search_results_listview).isShown());
		assertEquals("No results matched your search", text(R.id.no_messages_text));

		// The no-results button leads back to the refine form.
		app.click(R.id.search_results_noresults_button);
		assertTrue(app.view(R.id.search_refine_layout).isShown());
		// A blank minimum keeps the one sent before, so Emma stays out.
		app.type(R.id.minAge_edittext, "");
		// With the earlier minimum of Emma's age plus one still in force, only Olivia falls inside
		// the range.
		app.type(R.id.maxAge_edittext, String.valueOf(olivia));
		search();
		assertEquals(Arrays.asList("Olivia"), names());
	}

	@Test
	public void clearAllUnchecksTheTablesAndDropsTheHeights() throws Exception {
		openSearch(R.id.home_modifysearch_button);
		box("Body Type", "Slim").setChecked(true);
		box("Hair Color", "Black").setChecked(true);
		height(R.id.search_height_min, 0, 6);
		// Two feet down and six inches up set a maximum height before the form is cleared.
		height(R.id.search_height_max, -2, 6);

		app.click(R.id.clearAll_button);
		assertFalse(box("Body Type", "Slim").isChecked());
		assertFalse(box("Hair Color", "Black").isChecked());
		assertEquals("Select Ft.", text(R.id.search_height_min));
		assertEquals("Select Ft.", text(R.id.search_height_max));

		search();
		assertEquals(Arrays.asList("Ava", "Sophia", "Olivia", "Emma"), names());
	}

	@Test
	public void anEmptiedKeywordBoxSearchesWithoutAKeyword() throws Exception {
		openSearch(R.id.home_modifysearch_button);
		app.type(R.id.keyword_search_edittext, "jazz");
		search();
		// Only Sophia matches "jazz".
		assertEquals(Arrays.asList("Sophia"), names());

		app.click(R.id.search_refine_results_button);
		app.type(R.id.keyword_search_edittext, "");
		search();
		// Once the box is emptied, the keyword filter no longer applies and all four women return.
		assertEquals(Arrays.asList("Ava", "Sophia", "Olivia", "Emma"), names());
	}
}
