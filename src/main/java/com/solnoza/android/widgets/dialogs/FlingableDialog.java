/*
 * A LinearLayout shown as its own floating window through WindowManager, which the user can drag
 * and fling and which dismisses itself once dragged mostly off screen. show() must run before any
 * touch: it creates the window parameters and records the display size that dragging and dismissal
 * depend on. Touch events feed a GestureDetector. Its scroll callback moves the window directly,
 * and its fling callback starts a timed animation that posts the same moves to the UI thread.
 * Subclasses supply the content in inflateView.
 */
package com.solnoza.android.widgets.dialogs;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public abstract class FlingableDialog extends LinearLayout {
	
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
	/**
	 * Display size in pixels, recorded in show() and used to test whether the window has left the
	 * screen.
	 */
	private int deviceX;
	private int deviceY;
    /**
     * Window offset when the current gesture began; scroll and fling movements are added to it as
     * deltas.
     */
    private int startX;
    private int startY;
    private boolean dismissed;

    public interface OnDismissListener {
    	public void onDismiss(View v);
    }
    private OnDismissListener onDismissListener;

    private GestureDetector gestureDetector;
    
	public FlingableDialog(Context context, String promptText) {
		super(context);
	    
		gestureDetector = new GestureDetector(context, new GestureListener());
		
		// Runs inside this constructor, before any subclass field initializers, so implementations
		// may rely only on their arguments.
		inflateView(context, promptText);
	}

	protected abstract void inflateView(Context context, String promptText);

	// A RateUsDialog is dismissed by any key event
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    boolean ret = false;
	    if (this instanceof RateUsDialog) {
	        dismiss();
	        ret = true;
	    } else {
	        ret = super.dispatchKeyEvent(event);
	    }
	    return ret;
	}
    @Override
    public boolean onTouchEvent(MotionEvent ev) {   	

        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
            // Recorded before the detector sees the UP event, so a fling raised by this same event
            // animates from where the drag left the window.
            startX = windowParams.x;
            startY = windowParams.y;
            break;
	    }

        return gestureDetector.onTouchEvent(ev);
    }
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	// Deltas run from the gesture's DOWN event, not from the previous scroll step, so they
        	// are added to the position saved at the last UP.
        	dragView((int) e1.getRawX(), (int) e1.getRawY(), (int) e2.getRawX(), (int) e2.getRawY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
        	onAnimateMove(e1.getRawX(), e1.getRawY(), velocityX, velocityY, 1000);
            return true;
        }

    }
	private void animationStart() {
		// WARNING THIS FUNCTION IS CURRENTLY NOT USED!!!
    	TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
    			TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, -0.0f); 
    	animation.setDuration(1000);
    	animation.setStartOffset(0);
        this.post(new Runnable() {
                @Override
                public void run() {
                    FlingableDialog.this.invalidate();
                    FlingableDialog.this.setAnimation(animation);
                    return;
                }
            });
    	
    }
    private void dragView(int x1, int y1, int x2, int y2) {
        if (!isDismissed()) {
            windowParams.x = startX + x2 - x1;
            windowParams.y = startY + y2 - y1;

            windowManager.updateViewLayout(this, windowParams);

            // With CENTER gravity the window offsets are measured from the screen centre; this
            // converts them to the left and top edges, so on a 480 px display a 400 px view at x =
            // -500 gives -500 + 240 - 200 = -460.
            int xPos = windowParams.x + deviceX/2 - this.getWidth()/2;
            int yPos = windowParams.y + deviceY/2 - this.getHeight()/2;

            // Dismisses once three quarters of the view is past any edge; -460 is below -0.75 *
            // 400 = -300, so the example above dismisses.
            if (xPos < -(this.getWidth()*0.75f) || xPos > deviceX - (this.getWidth()*0.25f) || 
                yPos < -(this.getHeight()*0.75f) || yPos > deviceY - (this.getHeight()*0.25f)) {
                    dismiss();
            } 
        } 
    }

    public FlingableDialog show() {
        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        if (this instanceof RateUsDialog) {
        	// RateUsDialog gets a fixed height of display width minus 44 px, so a 480 px wide
        	// display gives 436.
        	windowParams.height = windowManager.getDefaultDisplay().getWidth() - 44;
        }
        else {
        	windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        windowParams.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.gravity = Gravity.CENTER;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowManager.addView(this, windowParams);

        deviceX = windowManager.getDefaultDisplay().getWidth();
        deviceY = windowManager.getDefaultDisplay().getHeight();

        return this;
    }

    public void onAnimateMove(final float x, final float y, final float velocityX, final float velocityY, final long duration) {
        new Thread(new Runnable() {
            public void run() {
                Interpolator animateInterpolator = new DecelerateInterpolator();
                long startTime = System.currentTimeMillis();
                long endTime = startTime + duration;
                float percentTime = 0.0f;
                // duration/1000 is long division; with 1000 ms the factor is 1, so a velocity of
                // 1200 px/s moves the window 1200 px.
                final float xDestination = x + (velocityX * (duration/1000));
                final float yDestination = y + (velocityY * (duration/1000));

                // Steps about every 5 ms, with decelerating progress so early steps cover most of
                // the distance; the loop ends when elapsed time reaches the duration or the dialog
                // is dismissed.
                while (percentTime < 1.0) {
                    long currentTime = System.currentTimeMillis();
                    percentTime = (float)(currentTime - startTime)
                            / (float)(endTime - startTime);
                    float progress = animateInterpolator.getInterpolation(percentTime);

                    final float dX = x + ((xDestination - x) * progress);
                    final float dY = y + ((yDestination - y) * progress);

                    // Each step passes the fling start as origin, so dragView places the window at
                    // startX plus the interpolated offset, on the UI thread.
                    FlingableDialog.this.post(new Runnable() {
                        public void run() {
                            dragView((int)x, (int)y, (int)dX, (int)dY);
                        }
                    });

                    try { Thread.sleep(5); } catch(InterruptedException e) {
                    	e.printStackTrace();
                    }
                    
                    if (isDismissed()) {
                        percentTime = 1;
                    }
                }

                // Keeps the final position as the base for the next drag.
                FlingableDialog.this.post(new Runnable() {
                    public void run() {
                        startX = windowParams.x;
                        startY = windowParams.y;
                    }
                });
            }
        }).start();
    }

    public void dismiss() {
        // Set first so a running fling loop and later drags stop moving a window that is being
        // removed.
        setDismissed(true);
        windowManager.removeView(this);
        if (getOnDismissListener() != null) {
            getOnDismissListener().onDismiss(FlingableDialog.this);
        } 
    }

    private void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    private boolean isDismissed() {
        return dismissed;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }
}
