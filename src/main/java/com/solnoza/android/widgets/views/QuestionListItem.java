/*
 * Shows one open profile question as a list row, switching between two looks based on isAnswered.
 * An answered question shows its answer text, a check mark and a yellow background. An unanswered
 * one hides the answer block and shows an arrow over the standard list selector background. The
 * question is stored before the row is built because updateView reads it through the getter.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.user.OpenQuestion;

import java.io.Serializable;

public class QuestionListItem extends RelativeLayout implements Serializable {


  public QuestionListItem(Context context,OpenQuestion profileQuestion) {
    super(context);
    // Has to come before updateView, which reads the question through getProfileQuestion.
    setProfileQuestion(profileQuestion);
    updateView();
  }

  public void updateView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.questions_rowitem,null);
    addView(view);

    TextView textview = (TextView) view.findViewById(R.id.question_TextView);
    textview.setText(getProfileQuestion().getQuestion());

    LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.answer_LinearLayout);
    ImageView arrow = (ImageView) view.findViewById(R.id.arrow_ImageView);
    ImageView check = (ImageView) view.findViewById(R.id.checked_ImageView);

    if (getProfileQuestion().isAnswered()) {
      //Set the answer
      linearLayout.setVisibility(VISIBLE);
      TextView answerTextView = (TextView) view.findViewById(R.id.answer_TextView);
      answerTextView.setText(getProfileQuestion().getAnswer());

      //Hide arrow and show checked
      arrow.setVisibility(INVISIBLE);
      check.setVisibility(VISIBLE);

      //Change background
      setBackgroundResource(R.color.light_yellow);
    } else {
      //Hide the answer
      linearLayout.setVisibility(GONE);

      //Show arrow and hide checked
      arrow.setVisibility(VISIBLE);
      check.setVisibility(INVISIBLE);

      //Change background
      setBackgroundResource(android.R.drawable.list_selector_background);
    }
  }

  private void setProfileQuestion(OpenQuestion profileQuestion) {
    this.profileQuestion = profileQuestion;
  }

  public OpenQuestion getProfileQuestion() {
    return profileQuestion;
  }

  /**
   * Only assigned by the private setter called from the constructor, so an item shows the question
   * it was created with.
   */
  private OpenQuestion profileQuestion;

  private static final long serialVersionUID = -4769443446818606637L;

}
