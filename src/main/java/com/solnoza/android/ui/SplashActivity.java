package com.solnoza.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnoza.android.R;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.SessionPreferenceService;

import org.obtebex.android.util.text.Text;

/**
 * Plays the heart animation and then opens LoginActivity, unless a recent session lets it open at
 * once.
 */
public class SplashActivity extends Activity {
	
	private final static int LOGOUT_NUM_DAYS = 7;
	
	/** Called when the activity is first created. */
    @Override    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
 
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        
        this.setContentView (R.layout.login_activity);
        
        // Seven days is 604,800,000 ms, which fits in an int. The long cast keeps the product
        // correct from 25 days up, where it passes 2,147,483,647.
        long logoutMillis = (((long)LOGOUT_NUM_DAYS) * 24 * 60 * 60 * 1000);
    	// Holds the stored session token. Empty or null means no session.
    	String password = SessionPreferenceService.getSessionToken(this.getApplicationContext());
    	
    	//If a network connection exists and a recent session token is stored on the device, go straight to the login activity without the splash animation
    	if (AbstractBaseService.isNetworkAvailable(this.getApplicationContext()) && !Text.isNull(password)
    			&& SessionPreferenceService.getSessionLogonTime(this.getApplicationContext()) > (System.currentTimeMillis() - logoutMillis))
    	{
    		Intent intent = new Intent(this, LoginActivity.class);
    		
    		this.startActivity(intent);
    		
    		// No transition, so the splash screen is not seen. Finishing inside onCreate means
    		// onStart, and with it the animation, does not run.
    		this.overridePendingTransition(0,0);
    		
    		this.finish();
    	}
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();

    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	
    	final RelativeLayout heartLayout = (RelativeLayout) findViewById(R.id.hearts_Layout);
        // Posted so it runs after layout, when getLocationOnScreen returns laid-out positions.
        heartLayout.post(new Runnable()
        {

			@Override
			public void run()
			{
				final ImageView animHeartImageView1 = (ImageView) findViewById(R.id.anim_heart1_ImageView);
				
				final ImageView animHeartImageView2 = (ImageView) findViewById(R.id.anim_heart2_ImageView);
				
				//Set heart images visible
				animHeartImageView1.setVisibility(View.VISIBLE);
				animHeartImageView2.setVisibility(View.VISIBLE);
				
				//Get the Y coordinate where the status bar ends so the top margins can be adjusted for it
				Rect rect = new Rect();
		        Window window = getWindow();
		        window.getDecorView().getWindowVisibleDisplayFrame(rect);
		        // Screen positions include the status bar, and the margins are relative to the
		        // content below it, so its height is taken off.
		        int statusBarHeight = rect.top;
				
				//Get the left heart image view and assign it's coordinates to the animation view
				//Places starting heart left of center of screen
				final ImageView leftHeartImageView = (ImageView) findViewById(R.id.heart1_ImageView);
		        int[] location1 = new int[2];
		        leftHeartImageView.getLocationOnScreen(location1);
		        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) animHeartImageView1.getLayoutParams();
		        params1.topMargin = location1[1] - statusBarHeight;
		        params1.leftMargin = location1[0];
		        
		        //Get the right heart image view and assign it's coordinates to the animation view
				//Places starting heart right of center of screen
		        final ImageView rightHeartImageView = (ImageView) findViewById(R.id.heart2_ImageView);
		        int[] location2 = new int[2];
		        rightHeartImageView.getLocationOnScreen(location2);
		        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) animHeartImageView2.getLayoutParams();
		        params2.topMargin = location2[1] - statusBarHeight;
		        params2.leftMargin = location2[0];
		        
		        // Shift from the left heart's spot to the meeting point. For a width of 480, a
		        // left margin of 100 and a 40 px drawable, this is 240 - 100 - 30 = 110.
		        int animHeart1XDestCoord = (display.getWidth()/2) - params1.leftMargin 
		        		- (animHeartImageView1.getDrawable().getMinimumWidth() * 3/4);
		        
		        // For a height of 800, a top margin of 200 and a 40 px drawable, this is 400 - 200
		        // - 20 = 180.
		        int animHeart1YDestCoord = (display.getHeight()/2) - params1.topMargin 
		        		- (animHeartImageView1.getDrawable().getMinimumHeight()/2);
		        
		        //Starts on the left side and ends in the center of the screen
		        TranslateAnimation anim1 = new TranslateAnimation(animHeart1XDestCoord - (display.getWidth()/2), animHeart1XDestCoord, animHeart1YDestCoord, animHeart1YDestCoord);
			    anim1.setDuration(800);
			    anim1.setFillEnabled(true);
			    anim1.setFillAfter(true);
			    animHeartImageView1.setAnimation(anim1);
		        
		        //Starts on the right side and ends in the center of the screen
			    TranslateAnimation anim2 = new TranslateAnimation((display.getWidth()/2) + animHeart1XDestCoord, animHeart1XDestCoord, animHeart1YDestCoord, animHeart1YDestCoord);
			    anim2.setDuration(800);
			    anim2.setFillEnabled(true);
			    anim2.setFillAfter(true);
			    animHeartImageView2.setAnimation(anim2);

			    //Starts at center position and moves the hearts back to where they sit in the Login activity layout, then opens the Login activity
			    TranslateAnimation anim3 = new TranslateAnimation(0, -animHeart1XDestCoord, 0, -animHeart1YDestCoord);
			    anim3.setDuration(800);
			    anim3.setStartOffset(800);
			    anim3.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						// Fill after keeps the layout at its final place until the login screen
						// covers it.
						animation.setFillEnabled(true);
						animation.setFillAfter(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
						SplashActivity.this.startActivity(intent); 
						SplashActivity.this.overridePendingTransition(0,R.anim.splashfadeout);
						SplashActivity.this.finish();					
					} 
			    });
			    heartLayout.setAnimation(anim3);
			    
			    //Logo fades in once the hearts meet in the center
			    ImageView logoImageView = (ImageView) findViewById(R.id.logo_ImageView);
			    Animation anim4 = AnimationUtils.loadAnimation(SplashActivity.this, android.R.anim.fade_in);
			    anim4.setDuration(800);
			    anim4.setStartOffset(800);
			    logoImageView.setAnimation(anim4);
			    
			    //Sets up all the animations to begin simultaneously
			    AnimationSet animationSet = new AnimationSet(true);
			    animationSet.addAnimation(anim1);
			    animationSet.addAnimation(anim2);
			    animationSet.addAnimation(anim3);
			    animationSet.addAnimation(anim4);
			    animationSet.startNow();
			}
        });
        
    }
}
