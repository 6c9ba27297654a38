/*
 * Drives a step-by-step onboarding flow: it loads the session user, picks the first onboarding
 * view that should be shown, and moves back and forth through a linked chain of views with the
 * Back and Continue buttons. The current view is held in one field, and setActiveView redraws the
 * screen from it. Continue checks the view's input on the UI thread, then saves it on a background
 * thread behind a progress dialog, and returns to the UI thread to advance. After the last view it
 * marks onboarding complete and opens HomeActivity. The match-by-mail step is skipped in either
 * direction when mbmDisplayed is false.
 */
package com.solnoza.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.user.UserManager;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaActivity;
import com.solnoza.android.widgets.views.NonStretchableFrameLayout;
import com.solnoza.android.widgets.views.onboarding.AbstractOnboardingView;
import com.solnoza.android.widgets.views.onboarding.FirstNameOnboardingView;
import com.solnoza.android.widgets.views.onboarding.MatchByMailOnboardingView;
import com.solnoza.android.widgets.views.onboarding.ProfilePictureOnboardingView;

import java.util.Iterator;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;

public class OnboardingActivity extends SolnozaActivity
{

   /**
    * When false, the chain steps over any MatchByMailOnboardingView in both directions.
    */
   private boolean                   mbmDisplayed;

   /**
    * Shared by the Continue flow: it is created on the UI thread and dismissed from whichever
    * thread finishes the submit.
    */
   private ProgressDialog            submitDialog;
   /**
    * Receiver and filter pairs that are registered in onCreate and unregistered in onDestroy.
    * Because the list is public through getReceivers, other code can add pairs before registration
    * happens.
    */
   private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

   private static final String TAG = "OnboardingActivity";

   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      setContentView( R.layout.onboarding_activity );

      // The views must be built before the loop below, so any pairs added to getReceivers while
      // they are built are registered too.
      populateOnboardingArray();
      initializeViews();

      // Register all broadcast Receivers from onbaording views
      Iterator<RecieverFilterPair> iter = getReceivers().iterator();
      while ( iter.hasNext() )
      {
         RecieverFilterPair pair = iter.next();
         registerReceiver( pair.getBroadcastReceiver(), pair.getIntentFilter() );
      }

   }

   /**
    * Picks the starting view and sets the match-by-mail flag. If there is no session user, it only
    * logs a warning and finishes the activity.
    */
   private void populateOnboardingArray()
   {
      User user = UserStore.instance().loadSessionUser( this );
      if( user != null )
      {
         String mbmFrequency = user.getMbmFrequency();
         // The default is to show match-by-mail when the user has no frequency or it is "NONE"
         // (any case). An EMAIL_UPDATES intent extra overrides this default.
         boolean showMBM = ( mbmFrequency == null || mbmFrequency.equalsIgnoreCase( "NONE" ) );
         setMbmDisplayed( getIntent().getBooleanExtra( Settings.EMAIL_UPDATES, showMBM ) );

         AbstractOnboardingView onboardingView = new FirstNameOnboardingView( this );

         // if the current view should not be shown, we skip to the next. Continue checking for next to be sure. If no more views, go with it to allow onContinue to return false and show error
         while( onboardingView.hasNextView() && !onboardingView.shouldContinueOnboardingHere() )
         {
            // This walks forward from the first-name view. If no view wants to continue here, it
            // stops on the last view.
            onboardingView = onboardingView.getNextView();
         }
         setCurrentView( onboardingView );
         setActiveView();
      }
      else
      {
         Log.w( TAG, "User object null when populating onboarding array" );
         finish();
      }
   }

   /**
    * Sets the error font and wires the two buttons. Continue delegates to the same runnable that
    * the no-connection retry uses.
    */
   private void initializeViews()
   {

      TextView errorTextView = (TextView) findViewById( R.id.error_TextView2 );
      errorTextView.setTypeface( Typeface.createFromAsset( getApplicationContext().getAssets(), "fonts/desyrel.ttf" ) );

      Button nextButton = (Button) findViewById( R.id.onboarding_continue_button );
      Button backButton = (Button) findViewById( R.id.onboarding_back_button );

      nextButton.setOnClickListener( new OnClickListener()
      {

         public void onClick( View v )
         {
            getNextbuttonRunnable().run();
         }
      } );

      backButton.setOnClickListener( new OnClickListener()
      {

         public void onClick( View v )
         {

            if( getCurrentView().hasPreviousView() )
            {
               AbstractOnboardingView previousView = getCurrentView().getPreviousView();

               // If MBM is not to be displayed; and Moving one view backwards should show MBM. We instead go one further
               // to skip over
               if( previousView instanceof MatchByMailOnboardingView && !isMbmDisplayed() )
               {
                  // This skips exactly one match-by-mail step; it does not check whether the view
                  // before it exists.
                  previousView = previousView.getPreviousView();
               }
               setCurrentView( previousView );
               setActiveView();
            }

         }
      } );

   }

   /**
    * Rebuilds the screen from getCurrentView(): the content, the tracker event, the note, the
    * progress, the button labels and Back visibility. It must run after each setCurrentView call.
    */
   protected void setActiveView()
   {

      LinearLayout onboardingContentLayout = (LinearLayout) findViewById( R.id.onboarding_content );
      Button nextButton = (Button) findViewById( R.id.onboarding_continue_button );
      Button backButton = (Button) findViewById( R.id.onboarding_back_button );
      TextView progressTextView = (TextView) findViewById( R.id.onboarding_progress_text );
      ImageView progressImageView = (ImageView) findViewById( R.id.onboarding_progress_image );

      final AbstractOnboardingView view = getCurrentView();

      // Only the current view is kept in the content layout, so earlier views are detached rather
      // than stacked.
      onboardingContentLayout.removeAllViews();
      onboardingContentLayout.addView( view );
      view.sendTracker();

      final TextView noteView = (TextView) findViewById( R.id.onboarding_note_image );
      int noteId = view.getNoteId();
      if( noteId > 0 )
      {
         noteView.setText( noteId );
         noteView.setVisibility( View.VISIBLE );
         // The line count is read in a posted runnable, because before layout getLineCount returns
         // 0. For example, a note that wraps to 2 lines gets paper_graphic_2, while 4 or more
         // lines (or 0) fall back to paper_graphic.
         noteView.post( new Runnable()
         {
            public void run()
            {
               NonStretchableFrameLayout noteLayout = (NonStretchableFrameLayout) findViewById( R.id.onboarding_note_graphic );
               int count = noteView.getLineCount();
               switch( count )
               {
                  case 1:
                     noteLayout.setBackgroundResource( R.drawable.paper_graphic_1 );
                     break;
                  case 2:
                     noteLayout.setBackgroundResource( R.drawable.paper_graphic_2 );
                     break;
                  case 3:
                     noteLayout.setBackgroundResource( R.drawable.paper_graphic_3 );
                     break;
                  default:
                     noteLayout.setBackgroundResource( R.drawable.paper_graphic );
               }
            }
         } );
      }
      else
      {
         noteView.setVisibility( View.GONE );
      }
      // For example, a percentage of 40 shows "40% complete".
      progressTextView.setText( view.getPercentage() + "% complete" );
      progressImageView.setImageResource( view.getProgressImageId() );

      // Do we want to show the Continue button, or the I'll tell you later button
      if( view.isRequired() || view.isSelectionMade() )
      {
         // An optional view with a selection already made also shows Continue.
         setNextButton( 1 );
      }
      else
      {
         // Label 2 means an optional view with nothing chosen, so it offers to defer instead of
         // continue.
         setNextButton( 2 );
      }

      nextButton.setVisibility( View.VISIBLE );
      if( !getCurrentView().hasPreviousView() )
      {
         backButton.setVisibility( View.INVISIBLE );
      }
      else
      {
         backButton.setVisibility( View.VISIBLE );
      }

   }

   public void setNextButton( final int id )
   {
      runOnUiThread( new Runnable()
      {
         public void run()
         {
            Button continueButton = (Button) findViewById( R.id.onboarding_continue_button );
            if( id == 1 )
            {
               continueButton.setText( "Continue" );
            }
            else
            {
               if( getCurrentView() instanceof ProfilePictureOnboardingView )
               {
                  continueButton.setText( " Skip this " );
               }
               else
               {
                  continueButton.setText( " I'll tell you later " );
               }
            }
         }
      } );
   }

   /**
    * Results from activities started by a view reach the activity, so they are passed on to the
    * current view.
    */
   @Override
   protected void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      // Forward the result to the active onboarding view
      super.onActivityResult( requestCode, resultCode, data );
      AbstractOnboardingView activeView = getCurrentView();
      if( activeView != null )
      {
         activeView.onActivityResult( requestCode, resultCode, data );
      }

   }

   @Override
   protected Dialog onCreateDialog( int id )
   {
      // Dialog ids belong to the onboarding views, so creation is delegated to the current view.
      // It returns null when there is none.
      AbstractOnboardingView activeView = getCurrentView();
      return activeView != null ? activeView.onCreateDialog( id ) : null;
   }

   /**
    * Builds a fresh runnable on each call. It is used by the Continue button and the no-connection
    * retry, and so it may run on the UI thread or be re-run after a failed submit.
    */
   public Runnable getNextbuttonRunnable()
   {
      return new Runnable()
      {
         public void run()
         {
            final AbstractOnboardingView activeView = getCurrentView();
            InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
            // The keyboard is hidden before validation, so an error banner or the next view is not
            // covered.
            imm.hideSoftInputFromWindow( getCurrentView().getApplicationWindowToken(), 0 );
            // onContinue validates the input. Only when it passes does the save start; otherwise
            // the error message path runs.
            if( activeView.onContinue() )
            {
               runOnUiThread( new Runnable()
               {
                  public void run()
                  {
                     setSubmitDialog( ProgressDialog.show( OnboardingActivity.this, "", "Sending response..." ) );
                  }
               } );
               new Thread( new Runnable()
               {
                  public void run()
                  {
                     // updateUserOnContinue runs off the UI thread. On failure only the dialog is
                     // dismissed, and the user stays on the same view.
                     if( activeView.updateUserOnContinue() )
                     {
                        runOnUiThread( new Runnable()
                        {
                           public void run()
                           {
                              if( activeView.hasNextView() )
                              {
                                 AbstractOnboardingView nextView = activeView.getNextView();

                                 // If MBM is not to be displayed; and Moving one view forward should show MBM. We instead go one further
                                 // to skip over
                                 if( nextView instanceof MatchByMailOnboardingView && !isMbmDisplayed() )
                                 {
                                    // Like Back, this skips exactly one match-by-mail view.
                                    nextView = nextView.getNextView();
                                 }

                                 setCurrentView( nextView );
                                 setActiveView();
                                 getSubmitDialog().dismiss();
                              }
                              else
                              {
                                 // The last view has no next view, so completion runs on another
                                 // thread. The dialog is dismissed only after finishOnboarding
                                 // returns.
                                 new Thread( new Runnable()
                                 {
                                    public void run()
                                    {
                                       finishOnboarding();
                                       getSubmitDialog().dismiss();
                                    }
                                 } ).start();
                              }
                           }
                        } );
                     }
                     else
                     {
                        getSubmitDialog().dismiss();
                     }
                  }
               } ).start();
            }
            else
            {
               // Invalid profile attributes
               String errorMessage = activeView.getErrorMessage();
               // Blank or null messages produce no banner, so validation can fail without any
               // visible error.
               if( !Text.isNullOrWhiteSpace( errorMessage ) )
               {
                  handleInvalidRegistrationData( activeView.getErrorMessage() );
               }

            }

            // Scrolls to the top after every Continue press, so that a new view or a banner is
            // seen from its start.
            ScrollView scrollview = (ScrollView) findViewById( R.id.onboarding_scrollview );
            scrollview.fullScroll( ScrollView.FOCUS_UP );
         }
      };
   }

   /**
    * Sets the banner text. If the banner is hidden, it slides in from one banner height above over
    * 500 ms, stays for 3 seconds, then slides out and becomes GONE.
    */
   public void handleInvalidRegistrationData( String message )
   {
      final RelativeLayout errorBanner = (RelativeLayout) findViewById( R.id.onboarding_error_banner );
      TextView errorTextView = (TextView) findViewById( R.id.error_TextView2 );
      errorTextView.setText( message );

      // If the banner is already showing, only the text changes; no second hide timer is started.
      if( errorBanner.getVisibility() != View.VISIBLE )
      {
         TranslateAnimation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                  -1.0f, Animation.RELATIVE_TO_SELF, -0.0f );
         animation.setDuration( 500 );
         errorBanner.setAnimation( animation );

         errorBanner.setVisibility( View.VISIBLE );

         // The wait runs on a worker thread, and the hide animation is posted back to the UI
         // thread.
         new Thread( new Runnable()
         {

            public void run()
            {
               try
               {
                  Thread.sleep( 3000 );// let it show for 3 seconds
                  final TranslateAnimation animation2 = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                           Animation.RELATIVE_TO_SELF, -0.0f, Animation.RELATIVE_TO_SELF, -1.0f );
                  animation2.setDuration( 500 );

                  runOnUiThread( new Runnable()
                  {
                     public void run()
                     {
                        errorBanner.setAnimation( animation2 );
                        errorBanner.setVisibility( View.GONE );
                     }
                  } );
               }
               catch( InterruptedException e )
               {
                  Log.e( TAG, "Error animation interrupted" + e );
               }
            }
         } ).start();

      }

   }

   /**
    * Asks UserManager to mark onboarding complete, passing this activity and a runnable that shows
    * the no-connection screen. That screen's retry button calls this method again on a new thread.
    * On success it tracks the completion event, opens HomeActivity with the HOME_INTENT extra and
    * finishes this activity. On failure it only logs.
    */
   private void finishOnboarding()
   {

      boolean markedSuccessful = UserManager.instance().markOnboardingComplete( new Runnable()
      {

         public void run()
         {
            final TextView noContentTextview = (TextView) findViewById( R.id.no_connection_text );
            final Button button = (Button) findViewById( R.id.onboarding_noconnection_button );
            final ScrollView scrollView = (ScrollView) findViewById( R.id.onboarding_scrollview );
            final LinearLayout noConnectionLayout = (LinearLayout) findViewById( R.id.onboarding_noConnection_layout );

            runOnUiThread( new Runnable()
            {

               public void run()
               {
                  // Swaps the scroll content for the no-connection panel, which holds its own
                  // retry button.
                  noConnectionLayout.setVisibility( View.VISIBLE );
                  scrollView.setVisibility( View.GONE );
                  noContentTextview.setText( "No network connection. Please connect your phone and try again." );

               }
            } );

            button.setOnClickListener( new OnClickListener()
            {

               public void onClick( View v )
               {
                  noConnectionLayout.setVisibility( View.GONE );
                  scrollView.setVisibility( View.VISIBLE );
                  new Thread( new Runnable()
                  {
                     public void run()
                     {
                        finishOnboarding();
                     }
                  } ).start();
               }
            } );

         }
      }, this );

      if( !markedSuccessful )
      {
         Log.e( TAG, "Unable to finish onboarding" );
      }
      else
      {
         FlurryTracker.track( "onboarding", "pqcomplete" );
         Intent intent = new Intent( this, HomeActivity.class );
         intent.putExtra( Settings.HOME_INTENT, true );
         startActivity( intent );
         finish();
      }

   }

   /**
    * The same no-connection screen as in finishOnboarding, except that retry repeats the whole
    * Continue step for the current view, validation included.
    */
   public Runnable getNoConnectionRunnable()
   {
      return new Runnable()
      {

         public void run()
         {
            final TextView noContentTextview = (TextView) findViewById( R.id.no_connection_text );
            final Button button = (Button) findViewById( R.id.onboarding_noconnection_button );
            final ScrollView scrollView = (ScrollView) findViewById( R.id.onboarding_scrollview );
            final LinearLayout noConnectionLayout = (LinearLayout) findViewById( R.id.onboarding_noConnection_layout );

            runOnUiThread( new Runnable()
            {

               public void run()
               {
                  noConnectionLayout.setVisibility( View.VISIBLE );
                  scrollView.setVisibility( View.GONE );
                  noContentTextview.setText( "No network connection. Please connect your phone and try again." );

               }
            } );

            button.setOnClickListener( new OnClickListener()
            {

               public void onClick( View v )
               {
                  noConnectionLayout.setVisibility( View.GONE );
                  scrollView.setVisibility( View.VISIBLE );
                  // Runs the Continue runnable directly from the click, like the Continue button
                  // itself.
                  getNextbuttonRunnable().run();
               }
            } );

         }
      };
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      // Unregister all broadcast Receivers from onbaording views
      Iterator<RecieverFilterPair> iter = getReceivers().iterator();
      while( iter.hasNext() )
      {
         RecieverFilterPair pair = iter.next();
         unregisterReceiver( pair.getBroadcastReceiver() );
      }
   }

   // Private instance members
   private AbstractOnboardingView currentView;

   /**
    * Null until populateOnboardingArray finds a session user.
    */
   public AbstractOnboardingView getCurrentView()
   {
      return currentView;
   }

   /**
    * Gives each view a fresh no-connection runnable as it becomes current, so its network failures
    * can show the retry screen. It does not redraw the screen; setActiveView must follow.
    */
   private void setCurrentView( AbstractOnboardingView current )
   {
      current.setNoConnectionRunnable( getNoConnectionRunnable() );
      currentView = current;
   }

   public void setMbmDisplayed( boolean mbmDisplayed )
   {
      this.mbmDisplayed = mbmDisplayed;
   }

   public boolean isMbmDisplayed()
   {
      return mbmDisplayed;
   }

   private void setSubmitDialog( ProgressDialog submitDialog )
   {
      this.submitDialog = submitDialog;
   }

   /**
    * Null until the first successful validation on Continue.
    */
   private ProgressDialog getSubmitDialog()
   {
      return submitDialog;
   }

   public Vector<RecieverFilterPair> getReceivers()
   {
      return receivers;
   }

}
