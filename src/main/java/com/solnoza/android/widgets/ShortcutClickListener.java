/*
 * Toggles a row's shortcuts panel with fade animations when its button is clicked, and keeps at
 * most one panel open. One shared instance, created on the first call to instance, owns both
 * animations and a weak reference to the last row it touched. onClick passes the button to
 * toggleShortcuts, which climbs the view tree to the row holding the panel and shows or hides it.
 * When it shows a panel, it closes the one opened before, then records the row.
 */
package com.solnoza.android.widgets;

import java.lang.ref.WeakReference;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnoza.android.R;
import com.solnoza.android.service.FlurryTracker;

public class ShortcutClickListener implements View.OnClickListener {

	private static ShortcutClickListener shortcutClickListener;
	
	Animation fadeAnimationIn;
	Animation fadeAnimationOut;
	
	private ShortcutClickListener(Context context) {
		fadeAnimationIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeAnimationOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		fadeAnimationIn.setDuration(700);
		fadeAnimationOut.setDuration(500);
	}
	
	/**
	 * Weak, so remembering the last row does not keep that view alive once it is dropped;
	 * getPreviousGuy then returns null.
	 */
	private WeakReference<View> previousGuy;
	
	/**
	 * Only the first call's context is used to load the animations; later calls return the
	 * existing instance, whatever context they pass.
	 */
	public static ShortcutClickListener instance(Context context) {
		if (shortcutClickListener == null) {
			synchronized (ShortcutClickListener.class) {
				shortcutClickListener = new ShortcutClickListener(context);
			}
		}
		return shortcutClickListener;
	}

    @Override
    public void onClick(View v) {

    	toggleShortcuts(v);
    }

    public void toggleShortcuts(View button) {
    	
    	View layout = (View) button.getParent();
    	
	    int tries = 0;
    	
    	RelativeLayout shortcutsLayout = null;
    	// Searches from the button's grandparent upward, one parent per pass, for at most five
    	// passes; if the panel sits in the grandparent, it is found on the first pass with tries
    	// at 1. The arrow below is looked up in the same ancestor.
    	while (shortcutsLayout == null && tries++ < 5) {
        	layout = (View) layout.getParent();
        	shortcutsLayout = (RelativeLayout) layout.findViewById(R.id.searchresult_shortcuts_layout);
    	}
    	
    	ImageView arrow = (ImageView) layout.findViewById(R.id.searchresult_arrow);
    	
		if (shortcutsLayout.getVisibility() == View.GONE) {
			FlurryTracker.track("shortcuts", "shown");
			
			arrow.setSelected(true);
			shortcutsLayout.setAnimation(fadeAnimationIn);
		    shortcutsLayout.startAnimation(fadeAnimationIn);
		    shortcutsLayout.setVisibility(View.VISIBLE);
			
			// if a different menu is currently shown, close it
			// Read once: the weak reference may be cleared between reads.
			View previous = getPreviousGuy();
			// Skipped when the row being opened is the one remembered, so a panel is never shown
			// and hidden in the same click.
			if (previous != null && previous != layout) {
				RelativeLayout otherGuysShortcutsLayout = (RelativeLayout) previous.findViewById(R.id.searchresult_shortcuts_layout);
				ImageView otherGuyArrow = (ImageView) previous.findViewById(R.id.searchresult_arrow);
				
				otherGuyArrow.setSelected(false);
				otherGuysShortcutsLayout.setAnimation(fadeAnimationOut);
				otherGuysShortcutsLayout.startAnimation(fadeAnimationOut);
				otherGuysShortcutsLayout.setVisibility(View.GONE);
			}
			
		} else {
			arrow.setSelected(false);
			shortcutsLayout.setAnimation(fadeAnimationOut);
		    shortcutsLayout.setVisibility(View.GONE);
		}
		
		// Recorded after both showing and hiding, so the remembered row is always the one last
		// clicked.
		setPreviousGuy(layout);
    }
	private void setPreviousGuy(View previousGuy) {
		this.previousGuy = new WeakReference<View>(previousGuy);
	}
	private View getPreviousGuy() {
		return previousGuy == null ? null : previousGuy.get();
	}
}
