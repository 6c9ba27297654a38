package org.obtebex.android;

import java.util.List;

import android.content.Context;

/**
 * An android.widget.ArrayAdapter that shows each item's toString() as one plain text row in the
 * standard dialog item layout, so it can be handed straight to AlertDialog.Builder.setAdapter.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	/**
	 * Rows follow the order of the list: position n shows objects.get(n).
	 */
	public ArrayAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.select_dialog_item, objects);
	}
}
