package com.solnoza.android.ui.profile;

import com.solnoza.android.widgets.SolnozaContentActivity;

/**
 * Adds nothing to SolnozaContentActivity; all behavior comes from the base class.
 */
public class AnswerAboutMeQuestionActivity extends SolnozaContentActivity {
}
