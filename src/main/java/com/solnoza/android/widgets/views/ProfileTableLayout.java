/*
 * Builds a four-column profile table whose first row is a header inflated during construction.
 * setName and setIsMale fill text views inside that header, and addRow appends one inflated row
 * for each category, holding the profile's value and the match value. removeAllViews clears only
 * the appended rows, so the header survives. The header is kept in a field so the setters can
 * reach their views without searching the whole table.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnoza.android.R;

public class ProfileTableLayout extends TableLayout {

  /**
   * Header row created in initializeViews; setName and setIsMale look up their views inside it, so
   * they depend on the constructor having run.
   */
  private TableRow topRow;
  public ProfileTableLayout (Context context) {
    this(context,null);
  }

  public ProfileTableLayout (Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeViews();
  }

  private void initializeViews() {
    //stretches the columns to fill available space
    setColumnStretchable(0, true);
    setColumnStretchable(1, true);
    // Column 2 keeps its natural width while columns 0, 1 and 3 share any extra space.
    setColumnStretchable(2, false);
    setColumnStretchable(3, true);
    setWeightSum(1.0f);

    LayoutInflater inflater = (LayoutInflater)
        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Inflated without a parent and then added explicitly; being the first child it sits at index
    // 0, which removeAllViews relies on to keep it.
    TableRow topRow = (TableRow) inflater.inflate(R.layout.profile_table_toprow, null);
    setTopRow(topRow);
    addView(topRow);
  }

  public void setName(String name) {
    TextView nameTextView = (TextView) getTopRow().findViewById(R.id.profile_table_name);
    nameTextView.setText(name);
  }

  public void setIsMale(boolean isMale) {
    TextView matchTextView = (TextView) getTopRow().findViewById(R.id.profile_table_match);
    StringBuilder sb = new StringBuilder();
    sb.append("About ");
    // For example, true gives "About his match" and false gives "About her match".
    if (isMale) {
      sb.append("his");
    } else {
      sb.append("her");
    }
    sb.append(" match");
    matchTextView.setText(sb.toString());
  }

  public void addRow(String category, String value, String matchValue) {
    LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Each call inflates a fresh row and appends it at the bottom, so rows appear in the order
    // addRow is called.
    TableRow row = (TableRow) inflater.inflate(R.layout.profile_table_row, null);

    TextView categoryTextView = (TextView) row.findViewById(R.id.profile_table_row_category);
    categoryTextView.setText(category);

    TextView valueTextView = (TextView) row.findViewById(R.id.profile_table_row_value);
    valueTextView.setText(value);

    TextView matchValueTextView = (TextView) row.findViewById(R.id.profile_table_row_matchvalue);
    matchValueTextView.setText(matchValue);

    addView(row);
  }

  private void setTopRow(TableRow topRow) {
    this.topRow = topRow;
  }

  private TableRow getTopRow() {
    return topRow;
  }

  // Keeps the top row and removes every row below it
  @Override
  public void removeAllViews() {
    // The loop stops before index 0: with the header plus three rows (count 4) it removes indices
    // 3, 2 and 1, in that order.
    for (int i = getChildCount() - 1; i > 0; i--) {
      removeViewAt(i);
    }
  }
}
