/*
 * Shows one conversation from the current mailbox folder as chat bubbles, and lets the user step
 * to neighbouring conversations, reply, or move the conversation to trash. conversationIndex picks
 * the conversation inside getFolder(). loadConversation fetches it on a worker thread, stores it
 * with setConversation, then has initializeViews rebuild the screen on the UI thread and queue
 * unread message ids for a background mark-read call. The two broadcast receivers registered in
 * onCreate react to subscription completion or cancellation. Which branch each receiver takes
 * depends on loadedAndShown, which is set after the first successful display.
 */
package com.solnoza.android.ui.comm;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.service.communication.ConversationsVectorResponse;
import com.solnoza.android.service.search.SearchResponseParser;
import com.solnoza.android.service.subscribe.SubscribeService;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.store.MailboxDataHandler;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.utilities.DateUtility;
import com.solnoza.android.utilities.ImageUtility;
import com.solnoza.android.utilities.NotificationUtility;
import com.solnoza.android.utilities.PhotoTask;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.SolnozaProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageThreadActivity extends SolnozaContentActivity
{
    
    private final static Logger log = LoggerFactory.getLogger(MessageThreadActivity.class);
    /**
     * Id of the single trash options item; onPrepareOptionsMenu adds it and onOptionsItemSelected
     * matches it, so both rely on this one value.
     */
    private final int MENU_ITEM_1 = 700;
    /**
     * Receiver and filter pairs registered in onCreate and unregistered in onDestroy; keeping them
     * in one list means each receiver unregistered is the same instance that was registered.
     */
    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

    private ActionBarView actionBarView;
    /**
     * Position of the shown conversation in getFolder(); every load indexes the folder with it
     * directly, so it has to stay within 0..size-1.
     */
    private int conversationIndex;
    /**
     * Ids of messages found unread while building the bubbles; handed to markMessagesRead once the
     * views are built.
     */
    private Vector<String> readMessages = new Vector<String>();
    /**
     * Progress dialog shown while a trash request runs; kept here so the worker thread can dismiss
     * it when the delete call returns.
     */
    private ProgressDialog activityDialog;
    /**
     * Latest conversation fetched; written on the worker thread before the UI runnable that reads
     * it through initializeViews is posted.
     */
    private Conversation conversation;
    /**
     * False until a conversation has been fetched and drawn; the subscription receivers use it to
     * choose between sending a reply and loading the screen.
     */
    private boolean loadedAndShown = false;

    /**
     * Receivers are registered in onCreate before the folder check, so they are unregistered here
     * even when onCreate finished early.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	for(RecieverFilterPair pair : getReceivers())
    		this.unregisterReceiver(pair.getBroadcastReceiver());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_thread_activity);
        
        // With no extra the index defaults to 0, the first conversation in the folder.
        setConversationIndex(getIntent().getIntExtra(Settings.CONVERSATION_INDEX, 0));
        
        getReceivers().add(new RecieverFilterPair(new CompleteOrderListener(), new IntentFilter(Settings.SUBSCRIPTION_COMPLETE)));
        getReceivers().add(new RecieverFilterPair(new CancelOrderListener(), new IntentFilter(Settings.SUBSCRIPTION_CANCELED)));
        for(RecieverFilterPair pair : getReceivers())
        	this.registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
        
        // Guards the direct folder indexing done by init; e.g. a folder of 3 with index 3 fails 3
        // < 3, so the activity logs and finishes instead of loading.
        if(getFolder() != null && getConversationIndex() < getFolder().size())
        {
            init();
            FlurryTracker.track("communication", "thread");
        }
        else
        {
            log.warn("Folder was null or index will cause OutOfBounds error");
            finish();
        }
    }
    
    /**
     * Wires the retry, previous and next buttons, then loads the current conversation; it can also
     * run again from CompleteOrderListener, which replaces the listeners.
     */
    private void init()
    {
    	setActionBarView((ActionBarView) findViewById(R.id.messagethread_actionbar));
    	
    	Button noContentButton = (Button) findViewById(R.id.no_messages_button);
    	// Retry button on the no-content layout reloads the same conversation and allows badge
    	// updates.
    	noContentButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
                loadConversation(getFolder().get(getConversationIndex()).getConversationURI(), true);
			}
		});
    	
        Button previousButton = (Button)findViewById(R.id.messagethread_previous_button);
        previousButton.setOnClickListener(new View.OnClickListener()
        {       
            @Override
            public void onClick(View v)
            {
                // Moves back one and disables previous at the start; e.g. index 1 becomes 0, so 0
                // > 0 is false and the button greys out, while initializeViews re-enables next
                // after the load.
                setConversationIndex(getConversationIndex() - 1);
                
                // Update the buttons
                Button previousButton = (Button)findViewById(R.id.messagethread_previous_button);
                previousButton.setEnabled(getConversationIndex() > 0);
                
                loadConversation(getFolder().get(getConversationIndex()).getConversationURI(), true);
            }
        });
        // Initial state: no earlier conversation exists at index 0.
        if(getConversationIndex() == 0)
            previousButton.setEnabled(false);
            
        Button nextButton = (Button)findViewById(R.id.messagethread_next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {       
            @Override
            public void onClick(View v)
            {
                setConversationIndex(getConversationIndex() + 1);
                
                // Update the buttons
                Button nextButton = (Button)findViewById(R.id.messagethread_next_button);
                // E.g. with 4 conversations, index 2 becomes 3 and 3 < 3 is false, so next is
                // disabled at the last entry.
                nextButton.setEnabled(getConversationIndex() < getFolder().size() - 1);
                
                loadConversation(getFolder().get(getConversationIndex()).getConversationURI(), true);
            }
        });
        if(getConversationIndex() == getFolder().size() - 1)
            nextButton.setEnabled(false);
        
        // The first load passes false, so initializeViews leaves the new-count badges alone; retry
        // and navigation pass true.
        loadConversation(getFolder().get(getConversationIndex()).getConversationURI(), false);
        
    }
    
    /**
     * Hides the content and no-content layouts and shows both progress indicators, then fetches on
     * a new thread; the service also receives a callback that shows the no-connection layout.
     */
    private void loadConversation(final String conversationURL, final boolean updateBadges)
    {
        final SolnozaProgressBar progressBar = (SolnozaProgressBar)findViewById(R.id.messagethread_progressbar);
        progressBar.setVisibility(View.VISIBLE);
        findViewById(R.id.messagethread_nocontent_layout).setVisibility(View.GONE);
        ScrollView scrollView = (ScrollView)findViewById(R.id.messagethread_scrollview);
        scrollView.setVisibility(View.GONE);
        
    	getActionBarView().showProgress();
    	
    	new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ConversationsVectorResponse vectorResponse = CommunicationService.instance().getConversationByURI(conversationURL, new Runnable()
                	{
                		@Override
                		public void run()
                		{
                			showNoConnectionLayout(true);
                		}
                	}, MessageThreadActivity.this);
                    
                    // Returning here still runs the finally block, so the spinner is removed while
                    // the content stays hidden.
                    if(vectorResponse == null || vectorResponse.hasErrors())
                        return;
                    
                    // Only the first conversation in the response is used.
                    Conversation convo = vectorResponse.getConversations().elementAt(0);
                    if(convo != null)
                    {
                        // Stored before posting to the UI thread, because initializeViews reads it
                        // through getConversation.
                        setConversation(convo);
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            	// Hides any no-connection view left by an earlier failed attempt
                            	// and reveals the scroll view.
                            	showNoConnectionLayout(false);
                                initializeViews(updateBadges);
                                getActionBarView().setCounts();
                                // From here on, a subscription-complete broadcast sends the typed
                                // reply instead of calling init.
                                MessageThreadActivity.this.setLoadedAndShown(true);
            
                                // Runs after initializeViews because that method fills
                                // readMessages; the network call stays off the UI thread.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(!getReadMessages().isEmpty())
                                            CommunicationService.instance().markMessagesRead(getReadMessages(), MessageThreadActivity.this);
                                    }
                                }).start();
                            }
                        });
                    }
                }
                finally
                {
                    // Runs whether the fetch succeeded, returned early or threw; the progress bar
                    // is changed through the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    getActionBarView().hideProgress();
                }
            }
        }).start();
    }
    
    /**
     * Can be called from any thread because it posts to the UI thread; it always shows exactly one
     * of the no-content layout and the scroll view.
     */
    private void showNoConnectionLayout(final boolean show)
    {
    	runOnUiThread(new Runnable()
		{	
			@Override
			public void run()
			{
		    	findViewById(R.id.messagethread_nocontent_layout).setVisibility(show ? View.VISIBLE : View.GONE);
		    	findViewById(R.id.messagethread_scrollview).setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});
    }

    /**
     * Rebuilds the whole screen from getConversation(); if the correspondent cannot be parsed,
     * nothing changes. It sets navigation, header, reply controls, bubbles, scroll focus, reply
     * permission and badge counts.
     */
    private void initializeViews(final boolean updateBadges)
    {
        final Conversation convo = getConversation();
        
        final BasicUser correspondent = SearchResponseParser.parseBasicUser(convo.getCorrespondent());
        if(correspondent != null)
        {
            // Set the previous button
            Button previousButton = (Button)findViewById(R.id.messagethread_previous_button);
            // Both buttons are recomputed after every load, because the click handlers each update
            // only their own button.
            previousButton.setEnabled(getConversationIndex() > 0);
            
            // Set the next button
            Button nextButton = (Button)findViewById(R.id.messagethread_next_button);
            nextButton.setEnabled(getConversationIndex() < getFolder().size() - 1);
            
            // Set the first name
            TextView nameTextView = (TextView)findViewById(R.id.messagethread_name);
            nameTextView.setText(correspondent.getFirstName());
            
            // Set the picture
            final ImageView pictureImageView = (ImageView)findViewById(R.id.messagethread_picture);
            // Uses MEDIUM images on hi-DPI screens and THUMB images otherwise.
            PhotoData primaryPhoto = correspondent.getPrimaryPhoto();
            ImageTypeEnum imageSizeInt = ImageTypeEnum.MEDIUM;
            if(!ImageUtility.dertermineIsHiDPI(getApplicationContext()))
                imageSizeInt = ImageTypeEnum.THUMB;
            if(primaryPhoto != null)
            {
                PhotoTask task = new PhotoTask(this, correspondent.getUserId(), false)
                {
                    @Override
                    protected void onPostExecute(Bitmap result)
                    {
                        // A null bitmap leaves whatever image the view already had.
                        if(result != null)
                            pictureImageView.setImageBitmap(result);
                    }
                };
                task.execute(new PhotoTaskParams(primaryPhoto, imageSizeInt));
            }
            else
            {
                // With no primary photo, a gender-based placeholder drawable is shown.
                if(correspondent.isMale(MessageThreadActivity.this))
                    pictureImageView.setImageResource(R.drawable.man_profile);
                else
                    pictureImageView.setImageResource(R.drawable.woman_profile);
            }
            
            // Picture clicklistener
            pictureImageView.setOnClickListener(new View.OnClickListener()
            {   
                @Override
                public void onClick(View v)
                {
                	// Taps are ignored unless the correspondent's profile can be viewed.
                	if(correspondent.canBeViewed())
                	{
	                    Intent intent = new Intent(MessageThreadActivity.this, ProfileActivity.class);
	                    intent.putExtra(Settings.SHOW_PROFILE_BAR, false);
	                    intent.putExtra(Settings.USER_ID, correspondent.getUserId());
	                    startActivity(intent);
                	}
                }
            });
            
            // Set the subject line
            TextView subjectTextView = (TextView)findViewById(R.id.messagethread_subject);
            subjectTextView.setText(convo.getSubject());
            
            // Reply hint
            StringBuilder sb = new StringBuilder();
            // Builds the hint, e.g. "Reply to her message" when isMale is false.
            sb.append("Reply to ");
            if(correspondent.isMale(MessageThreadActivity.this))
                sb.append("his");
            else
                sb.append("her");
            sb.append(" message");
            
            // Set reply hint
            final EditText replyEditText = (EditText)findViewById(R.id.messagethread_reply);
            replyEditText.setHint(sb.toString());
            // The watcher shows the send and discard bar only while the field holds text.
            replyEditText.addTextChangedListener(new ReplyTextWatcher(findViewById(R.id.messagethread_bottombar)));
        
            
            // Chat Bubbles
            final LinearLayout messagesLayout = (LinearLayout)findViewById(R.id.messagethread_message_layout);
            // Clears the bubbles of the previously shown conversation before adding this one's.
            messagesLayout.removeAllViews();
            
            Button sendButton = (Button)findViewById(R.id.messagethread_send);
            // Sends the reply on a worker thread; on success it shows a toast, appends the new
            // bubble and clears the field, and on failure nothing changes.
            sendButton.setOnClickListener(new View.OnClickListener()
            {   
                @Override
                public void onClick(View v)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The reply reuses the subject of the conversation's first message.
                            Message message = Message.createTextMessage(correspondent.getUserId(), convo.getConversationId(), convo.getMessages().firstElement().getSubject(), replyEditText.getText().toString(), MessageThreadActivity.this);
                            NoContentResponse response = CommunicationService.instance().sendMessage(message, MessageThreadActivity.this);
                            if(response != null && response.isSuccess())
                            {
                                FlurryTracker.track("communication", "replied");
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        NotificationUtility.showCustomToast("Message sent to "+correspondent.getFirstName()+".", MessageThreadActivity.this);
                                        displayMessage(messagesLayout, message, correspondent);
                                        
                                        clearReplyField();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
            
            Button discardButton = (Button)findViewById(R.id.messagethread_discard);
            discardButton.setOnClickListener(new View.OnClickListener()
            {   
                @Override
                public void onClick(View v)
                {
                    // Emptying the field also hides the bottom bar through ReplyTextWatcher.
                    replyEditText.setText("");
                }
            });
            

            // scrollTracker counts the read messages before the first unread one, so it ends up as
            // the index of the first unread bubble.
            int scrollTracker = 0;
            boolean focusPointFound = false;
            for(Message message : convo.getMessages())
            {
            	displayMessage(messagesLayout, message, correspondent);
            	
            	// Every unread message id is queued for marking read, not only the first.
            	boolean unread = message.getStatus().equals("unread");
                if(unread)
                    getReadMessages().add(message.getId());
                if(!unread && !focusPointFound)
                {
                	scrollTracker++;
                }
                else
                	focusPointFound = true;
            }
            // E.g. statuses read, read, unread give tracker 2, so bubble 2 gets focus; a first
            // message that is unread gives 0, and all read gives a tracker equal to the count,
            // whose child is null, so both of those scroll to the bottom.
            View childAt = messagesLayout.getChildAt(scrollTracker);
            if(childAt != null && scrollTracker > 0)
            	childAt.requestFocus();
            else
            	scrollToBottom();
            
            // Decides whether the reply field or an error notice is shown.
            checkCanRespond(correspondent);
            
            // Badges change only on navigation or retry loads of a conversation marked unread.
            if(Text.equals(convo.getStatus(), "unread") && updateBadges) // only update the badges if we should
            {
            	Message message = convo.getMessages().get(0);
                // Checks only the first message, and skips the sent box.
                if(Text.equals(message.getStatus(), "unread") && MailboxDataHandler.instance().getCurrentBox() != MailboxDataHandler.SENT_CONSTANT)
                {
                    String messageType = message.getType();
                    DisplayedNewCounts counts = DisplayedNewCountsStore.instance(this).load();
                    int textCount = counts.getTextCount();
                    int likesCount = counts.getLikesCount();
                    int icebreakerCount = counts.getIcebreakerCount();
                    int nudgeCount = counts.getNudgeCount();
                    // Decrements only the count matching the message type and never below zero;
                    // e.g. a "text" message with textCount 0 leaves it at 0. An unknown type
                    // changes no count but is still persisted and broadcast.
                    if(Text.equals(messageType, "text") && textCount > 0)
                        counts.setTextCount(textCount - 1);
                    else if(Text.equals(messageType, "like") && likesCount > 0)
                        counts.setLikesCount(likesCount - 1);
                    else if(Text.equals(messageType, "icebreaker") && icebreakerCount > 0)
                        counts.setIcebreakerCount(icebreakerCount - 1);
                    else if(Text.equals(messageType, "nudge") && nudgeCount > 0)
                    	counts.setNudgeCount(nudgeCount - 1);
                    DisplayedNewCountsStore.instance(this).persist(counts, this);
                    
                    // remove the new badge in the action bar
                    Intent intent = new Intent(Settings.REMOVE_NEW_BADGE);
                    // Other screens receive this broadcast with the conversation id and remove its
                    // new badge.
                    intent.putExtra("convoID", convo.getConversationId());
                    sendBroadcast(intent);
                }
            }
            
        }
    }
    
    /**
     * The reply field is shown only when the correspondent's status is exactly "OPEN" and
     * canCommWith() is true; otherwise the error icon and text take its place.
     */
    private void checkCanRespond(BasicUser correspondent)
    {
        EditText replyEditText = (EditText)findViewById(R.id.messagethread_reply);
        ImageView errorIcon = (ImageView) findViewById(R.id.messagethread_errorIcon);
        TextView errorTextview = (TextView) findViewById(R.id.messagethread_errorTextview);
       
        if(correspondent.getStatus().equals("OPEN") && correspondent.canCommWith())
        {
            replyEditText.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
            errorTextview.setVisibility(View.GONE);
        }
        else
        {	
        	replyEditText.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
            errorTextview.setVisibility(View.VISIBLE);
        }
    }
    
    private void clearReplyField()
    {
        EditText replyEditText = (EditText)findViewById(R.id.messagethread_reply);
        // Resetting the text also hides the bottom bar through ReplyTextWatcher.
        replyEditText.setText("");

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Compares the author id with the session user id to choose the bubble side and pronoun, then
     * appends the bubble and scrolls to the bottom.
     */
    private void displayMessage(LinearLayout messagesLayout, Message message, BasicUser correspondent)
    {
        String messageAuthor = message.getFrom();
        boolean isSessionUser = false;
        boolean isMale;
        
        if(messageAuthor.equals(SessionPreferenceService.getSessionUserId(getApplicationContext())))
        {
        	// The session user's gender comes from UserStore; for other authors it comes from the
        	// correspondent.
        	isMale = UserStore.instance().loadSessionUser(MessageThreadActivity.this).isMale(MessageThreadActivity.this);
            isSessionUser = true;
        }
        else
            isMale = correspondent.isMale(MessageThreadActivity.this);
        messagesLayout.addView(createChatBubble(isSessionUser, isMale, message.getSentAt(), message.getBody()));
        scrollToBottom();
    }
    
    /**
     * Inflated without a parent, so layout params are set here; the margins are raw pixels.
     */
    private View createChatBubble(boolean isSessionUser, boolean isMale, String timestamp, String body)
    {
        
        LayoutInflater inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
        View chatBubbleView = inflater.inflate(R.layout.chat_bubble_layout, null);

        // Layout Params
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(5, 5, 5, 5);
        chatBubbleView.setLayoutParams(layoutParams);
                
        // The text views
        TextView authorTextView = (TextView)chatBubbleView.findViewById(R.id.chat_bubble_author);
        TextView timestampTextView = (TextView)chatBubbleView.findViewById(R.id.chat_bubble_timestamp);
        TextView bodyTextView = (TextView)chatBubbleView.findViewById(R.id.chat_bubble_body);
        
        // Populate the data
        String author;
        // Session-user bubbles are orange and labelled "You"; the correspondent's are purple and
        // labelled "He" or "She".
        if(isSessionUser)
        {
            bodyTextView.setBackgroundResource(R.drawable.bubble_orange_patch);
            author = "You";
        }
        else
        {
            bodyTextView.setBackgroundResource(R.drawable.bubble_purple_patch);
            
            if(isMale)
                author = "He";
            else
                author = "She";
        }
        
        authorTextView.setText(author + " wrote:");
        
        // An unparseable timestamp leaves the label empty; otherwise it shows month/day/year and a
        // 12-hour time with AM/PM marker and zone.
        Date date = DateUtility.getHumanDate(timestamp);
        if(date != null)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy h:mma z");
            timestampTextView.setText(dateFormat.format(date));
        }
        else
            timestampTextView.setText("");

        bodyTextView.setText(body);
        
        return chatBubbleView;
    }
    
    /**
     * Can be called from any thread; posting to the ScrollView queues the scroll until after the
     * pending layout, so a bubble added just before is included.
     */
    private void scrollToBottom() 
    {
        runOnUiThread(new Runnable() 
        {
            @Override
            public void run()
            {
                final ScrollView scrollView = (ScrollView)findViewById(R.id.messagethread_scrollview);
                scrollView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt each time it is prepared, so clearing it first avoids duplicate
        // trash items.
        menu.clear();
        menu.add(Menu.NONE, MENU_ITEM_1, Menu.NONE, "Move to Trash").setIcon(R.drawable.trash_icon);
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case MENU_ITEM_1:
            	// Already on the UI thread here, so the dialog appears at once, before the worker
            	// starts.
            	runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setActivityDialog(ProgressDialog.show(MessageThreadActivity.this, "", "Deleting conversation...", true, false));
                    }
                });
        		new Thread(new Runnable()
        		{
					@Override
					public void run()
					{
						// The delete call blocks, so it runs on the worker thread.
						final boolean success = MailboxDataHandler.instance().deleteConversation(getConversation(), MessageThreadActivity.this);
						getActivityDialog().dismiss();
						runOnUiThread(new Runnable()
		                {
		                    @Override
		                    public void run()
		                    {
		                    	if(success)
		                    	{
		                    		Vector<Conversation> folder = getFolder();
		                    		if(!folder.isEmpty())
		                            {
		                    			// Clamps the index to the last entry; e.g. index 4 with 4
		                    			// conversations in the folder gives 4 >= 3, so the index
		                    			// becomes 3, while a smaller index is kept and loads
		                    			// whatever now occupies it.
		                    			if(getConversationIndex() >= folder.size() - 1)
		        	                    	setConversationIndex(folder.size() - 1);
		        	                    // Reloads without badge updates; an empty folder closes
		        	                    // the activity instead.
		        	                    loadConversation(MailboxDataHandler.instance().getFolder().get(getConversationIndex()).getConversationURI(), false);
		                            }
		                            else
		                                finish();
		                    	}
		                    	else
		                    	{
		                    		// On failure, a non-cancelable alert offers only OK, and the
		                    		// current conversation stays on screen.
		                    		final AlertDialog.Builder builder = new AlertDialog.Builder(MessageThreadActivity.this);
		                            builder.setMessage("There was a problem deleting this conversation.");
		                            builder.setCancelable(false);
		                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		                            {
		                                public void onClick(DialogInterface dialog, int id)
		                                {
		                                    dialog.dismiss();
		                                }
		                            });
		                            runOnUiThread(new Runnable()
		                            {
		                                @Override
		                                public void run()
		                                {
		                                	AlertDialog alert = builder.create();
		                                	alert.show();
		                                }
		                            });
		                    	}
		                	}
		            	});
					}
				}).start();
        		// Returning true marks the trash selection as handled.
        		return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        
       
    }
    
    public void setConversationIndex(int conversationIndex)
    {
		this.conversationIndex = conversationIndex;
	}
    
    public int getConversationIndex()
    {
		return conversationIndex;
	}
    
	/**
	 * Reads the current box's folder from the MailboxDataHandler singleton on every call, so
	 * conversationIndex always refers to whatever that folder holds now.
	 */
	public Vector<Conversation> getFolder()
    {
        return MailboxDataHandler.instance().getFolder(MailboxDataHandler.instance().getCurrentBox());
    }
    
	public void setActionBarView(ActionBarView actionBarView)
	{
		this.actionBarView = actionBarView;
	}
	
	public ActionBarView getActionBarView()
	{
		return actionBarView;
	}
	
	private void setReadMessages(Vector<String> readMessages)
    {
		this.readMessages = readMessages;
	}
	
	private Vector<String> getReadMessages()
    {
		return readMessages;
	}
	
	public void setConversation(Conversation conversation)
	{
		this.conversation = conversation;
	}

	public Conversation getConversation()
	{
		return conversation;
	}
	
	private void setActivityDialog(ProgressDialog activityDialog)
	{
		this.activityDialog = activityDialog;
	}

	private ProgressDialog getActivityDialog()
	{
		return activityDialog;
	}
	
	private Vector<RecieverFilterPair> getReceivers()
	{
		return this.receivers;
	}
	
	void setLoadedAndShown(boolean loadedAndShown)
	{
		this.loadedAndShown = loadedAndShown;
	}

	boolean isLoadedAndShown()
	{
		return loadedAndShown;
	}

	/**
	 * After a subscription completes: if a conversation is shown, clears SubscribeService's cached
	 * handler and activity class and sends the typed reply as the send button does; otherwise
	 * loads the screen through init.
	 */
	private class CompleteOrderListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(MessageThreadActivity.this.isLoadedAndShown())
			{
				SubscribeService instance = SubscribeService.instance();
				instance.setCachedResponseHandler(null);
				instance.setActivityClass(null);
				
				final Conversation convo = getConversation();
		        final BasicUser correspondent = SearchResponseParser.parseBasicUser(convo.getCorrespondent());
				final LinearLayout messagesLayout = (LinearLayout)findViewById(R.id.messagethread_message_layout);
				final EditText replyEditText = (EditText)findViewById(R.id.messagethread_reply);
				
				new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Message message = Message.createTextMessage(correspondent.getUserId(), convo.getConversationId(), convo.getMessages().firstElement().getSubject(), replyEditText.getText().toString(), MessageThreadActivity.this);
                        NoContentResponse response = CommunicationService.instance().sendMessage(message, MessageThreadActivity.this);
                        if(response != null && response.isSuccess())
                        {
                            FlurryTracker.track("communication", "replied");
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    NotificationUtility.showCustomToast("Message sent to "+correspondent.getFirstName()+".", MessageThreadActivity.this);
                                    displayMessage(messagesLayout, message, correspondent);
                                    
                                    clearReplyField();
                                }
                            });
                        }
                    }
                }).start();
			}
			else
			{
				init();
		        FlurryTracker.track("communication", "thread");
			}
		}	
	}
	
	/**
	 * A canceled subscription closes the activity only when nothing has been displayed yet; once
	 * shown, the screen stays.
	 */
	private class CancelOrderListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(!isLoadedAndShown())
				finish();
		}
	}
	
    /**
     * Shows the bottom bar while the reply holds any text and hides it when the text is empty.
     */
    public class ReplyTextWatcher implements TextWatcher
    {
        private View bottomBar;

        public ReplyTextWatcher(View bottomBar)
        {   
            this.bottomBar = bottomBar;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // E.g. after discard sets the text to "", the length is 0, so the bar is set to GONE.
            if(s.length() > 0)
                bottomBar.setVisibility(View.VISIBLE);
            else
                bottomBar.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}  
    }
	
}
