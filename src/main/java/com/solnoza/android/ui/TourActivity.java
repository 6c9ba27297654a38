/*
 * Shows a twelve-slide walkthrough in a swipe gallery, with a row of twelve dot images kept in
 * step with the selected slide. When a slide is selected, every dot is reset to gray, the dot at
 * that position is turned orange and a label for that slide is sent to FlurryTracker under "tour".
 * The adapter builds slides 0 to 10 from drawables and replaces the last slide with an inflated
 * layout whose button opens RegisterActivity and ends the tour. The X image ends the tour
 * directly, and tapping a dot moves the gallery one slide toward that dot.
 */
package com.solnoza.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnoza.android.R;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.views.SwipeGallery;

import org.obtebex.android.util.text.Text;

public class TourActivity extends SolnozaActivity {
    /**
     * Shared with ImageAdapter, which uses it to inflate the registration slide; it is set in
     * onCreate before the adapter is attached, so it is ready when the gallery first asks for
     * views.
     */
    private LayoutInflater mInflater;
    /**
     * Indexed the same way as gallery positions 0 to 11. The selection listener calls
     * setImageResource on every entry, so the array length must match the number of dots filled in
     * onCreate.
     */
    private ImageView[] dot = new ImageView[12];

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);

        mInflater = LayoutInflater.from(this);

        // Each dot gets its own listener holding its index, which DotClickListener compares with
        // the gallery's current position on each tap.
        dot[0] = (ImageView) findViewById(R.id.tour_dot1_imageView);
        dot[0].setOnClickListener(new DotClickListener(0));

        dot[1] = (ImageView) findViewById(R.id.tour_dot2_imageView);
        dot[1].setOnClickListener(new DotClickListener(1));

        dot[2] = (ImageView) findViewById(R.id.tour_dot3_imageView);
        dot[2].setOnClickListener(new DotClickListener(2));

        dot[3] = (ImageView) findViewById(R.id.tour_dot4_imageView);
        dot[3].setOnClickListener(new DotClickListener(3));

        dot[4] = (ImageView) findViewById(R.id.tour_dot5_imageView);
        dot[4].setOnClickListener(new DotClickListener(4));

        dot[5] = (ImageView) findViewById(R.id.tour_dot6_imageView);
        dot[5].setOnClickListener(new DotClickListener(5));

        dot[6] = (ImageView) findViewById(R.id.tour_dot7_imageView);
        dot[6].setOnClickListener(new DotClickListener(6));

        dot[7] = (ImageView) findViewById(R.id.tour_dot8_imageView);
        dot[7].setOnClickListener(new DotClickListener(7));

        dot[8] = (ImageView) findViewById(R.id.tour_dot9_imageView);
        dot[8].setOnClickListener(new DotClickListener(8));

        dot[9] = (ImageView) findViewById(R.id.tour_dot10_imageView);
        dot[9].setOnClickListener(new DotClickListener(9));

        dot[10] = (ImageView) findViewById(R.id.tour_dot11_imageView);
        dot[10].setOnClickListener(new DotClickListener(10));

        dot[11] = (ImageView) findViewById(R.id.tour_dot12_imageView);
        dot[11].setOnClickListener(new DotClickListener(11));

        ImageView closeButton = (ImageView) findViewById(R.id.tour_X_imageView);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SwipeGallery tourGallery = (SwipeGallery) findViewById(R.id.tour_gallery);

        tourGallery.setAdapter(new ImageAdapter(this));

        // With zero spacing and no fading edge, slides sit edge to edge as full pages.
        tourGallery.setSpacing(0);
        tourGallery.setFadingEdgeLength(0);

        tourGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every dot is cleared first, so only the selected slide's dot stays orange after
                // each selection.
                for (int count = 0; count < dot.length; count++) {
                    dot[count].setImageResource(R.drawable.graydot);
                }

                // Keeps the array index in range; a position outside 0 to 11 leaves all dots gray.
                if (position >= 0 && position <= 11) {
                    dot[position].setImageResource(R.drawable.orangedot);
                }
                
                // Maps each slide position to its tracking label, e.g. position 6 gives
                // "dashboard"; a position with no case keeps the initial value, and the check
                // below decides whether anything is tracked.
                String flurrytring = "";
                switch(position){
                case 0:
                    flurrytring = "intro";
                    break;
                case 1:
                    flurrytring = "ali";
                    break;
                case 2:
                    flurrytring = "login";
                    break;
                case 3:
                    flurrytring = "onboarding";
                    break;
                case 4:
                    flurrytring = "headline";
                    break;
                case 5:
                    flurrytring = "photoupload";
                    break;
                case 6:
                    flurrytring = "dashboard";
                    break;
                case 7:
                    flurrytring = "search";
                    break;
                case 8:
                    flurrytring = "searchresults";
                    break;
                case 9:
                    flurrytring = "scottprofile";
                    break;
                case 10:
                    flurrytring = "comm";
                    break;
                case 11:
                    flurrytring = "end";
                    break;
                }
                
                if(!Text.isNull(flurrytring)){
                    FlurryTracker.track("tour", flurrytring);
                }
                

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * Positions 0 to 10 return a new ImageView showing the matching drawable, and position 11
     * returns the inflated registration layout. getItem and getItemId both just return the
     * position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        /**
         * getCount returns this array's length, so the twelve entries set the number of slides.
         * The twelfth drawable is never displayed, because position 11 uses the registration
         * layout instead.
         */
        private Integer[] mImageIds = { R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3, R.drawable.slide_4, R.drawable.slide_5, R.drawable.slide_6, R.drawable.slide_7,
                R.drawable.slide_8, R.drawable.slide_9, R.drawable.slide_10, R.drawable.slide_11, R.drawable.slide_12 };

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	// convertView is not reused; every call builds a new view.
        	View registerView;
        	if(position == 11){
        		registerView = mInflater.inflate(R.layout.tour_activity_register_slide, null);
        		Button tour_register_button =  (Button) registerView.findViewById(R.id.tour_register_button);
        		tour_register_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens registration and finishes this activity, so the tour is not left
						// behind in the back stack.
						Intent intent = new Intent(TourActivity.this, RegisterActivity.class);
						startActivity(intent);
						finish();
					}
        		});
        		
        		// The button area's top margin is one fifth of the display height; e.g. on an
        		// 800-pixel-high display the margin is 160 pixels. Copying the existing layout
        		// params keeps their width and height and replaces only the margins.
        		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        		Display d = w.getDefaultDisplay();
        		
        		LinearLayout buttonLayout = (LinearLayout) registerView.findViewById(R.id.button_extra_layout);
        		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonLayout.getLayoutParams());
        		layoutParams.setMargins(0, d.getHeight()/5, 0, 0);
        		buttonLayout.setLayoutParams(layoutParams);
        		
        	}
        	else{
	            ImageView i = new ImageView(mContext);
	            i.setImageResource(mImageIds[position]);
	            registerView = i;
        	}
            return registerView;
        }
    }

    /**
     * Moves the gallery one slide toward the tapped dot instead of jumping to it: with the gallery
     * at 3, tapping dot 7 selects 4, tapping dot 1 selects 2, and tapping dot 3 changes nothing.
     * The new selection then fires the listener that repaints the dots and sends the tracking
     * label.
     */
    public class DotClickListener implements View.OnClickListener {

        private int myDotPosition = 0;

        public DotClickListener(int dotPosition) {
            myDotPosition = dotPosition;
        }

        @Override
        public void onClick(View v) {
            // The gallery is looked up on each tap, not held in a field.
            SwipeGallery tourGallery = (SwipeGallery) findViewById(R.id.tour_gallery);
            int galleryPosition = tourGallery.getSelectedItemPosition();
            if (myDotPosition < galleryPosition) {
                tourGallery.setSelection(galleryPosition - 1);
            } else if (myDotPosition > galleryPosition) {
                tourGallery.setSelection(galleryPosition + 1);
            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}
