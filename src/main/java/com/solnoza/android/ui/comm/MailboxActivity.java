/*
 * Shows the user's conversations in a list and lets them switch between inbox, sent and trash,
 * view only certain message types, view the conversations with one correspondent, open a thread,
 * and delete conversations in an edit mode. Conversation data lives in the shared
 * MailboxDataHandler singleton: background threads download into it, then post to the UI thread to
 * point the MailboxAdapter at handler.getFolder() and call notifyDataSetChanged. The filtered and
 * correspondantSpecific flags, set once by the path onCreate takes, decide which download the
 * refresh button and scroll paging use later. checkIfNoMessages decides whether the list or the
 * no-messages panel is visible. A broadcast receiver, registered at the end of onCreate and
 * unregistered in onDestroy, marks conversations read.
 */
package com.solnoza.android.ui.comm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.adapters.MailboxAdapter;
import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.model.comm.DisplayedNewCounts;
import com.solnoza.android.model.comm.Mailbox;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.search.SearchResponseParser;
import com.solnoza.android.store.DisplayedNewCountsStore;
import com.solnoza.android.store.MailboxDataHandler;
import com.solnoza.android.ui.HomeActivity;
import com.solnoza.android.ui.profile.ProfileActivity;
import com.solnoza.android.ui.profile.ReportUserActivity;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;
import com.solnoza.android.widgets.views.ActionBarView;
import com.solnoza.android.widgets.views.EmailView;
import com.solnoza.android.widgets.views.SolnozaProgressBar;

import java.util.Arrays;
import java.util.Vector;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailboxActivity extends SolnozaContentActivity {
    private static final Logger log = LoggerFactory.getLogger(MailboxActivity.class);

    /**
     * Ids for the three long-press menu items, matched in onContextItemSelected; they only need to
     * differ from each other.
     */
    private static final int PROFILE_CONTEXT_ITEM_ID = 0xdead;
    private static final int READ_CONTEXT_ITEM_ID = 0xbeef;
    private static final int TRASH_CONTEXT_ITEM_ID = 0xface;
    /**
     * Options menu ids, each one more than the previous; onPrepareOptionsMenu adds only
     * MENU_ITEM_1 to the menu it builds.
     */
    private final int MENU_ITEM_1 = 0x2bc;
    private final int MENU_ITEM_2 = MENU_ITEM_1 + 1;
    private final int MENU_ITEM_3 = MENU_ITEM_2 + 1;
    /**
     * When true, tapping a row toggles its check mark instead of opening the thread; only
     * toggleEditMode changes it.
     */
    private boolean editModeEnabled;
    private MailboxAdapter mailboxAdapter;
    /**
     * Whether the filtered download asks for new messages only; kept so the refresh button and
     * scroll paging repeat the same request.
     */
    private boolean onlyNew;
    /**
     * Message type strings such as "like" and "nudge", set by showSpecificEmailTypes and reused by
     * refresh and paging.
     */
    private Vector<String> msgFilter;
    /**
     * Receiver and filter pairs, registered at the end of onCreate and unregistered in onDestroy,
     * so every entry must be added before that registration loop runs.
     */
    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();
    /**
     * True when the screen shows one set of message types; checked before correspondantSpecific
     * wherever a download is chosen.
     */
    private boolean filtered;
    /**
     * True when the screen shows the conversations with the user in correspondantId.
     */
    private boolean correspondantSpecific;
    private String correspondantId;
    private String dialogAndMessageDescriptor;
    private ActionBarView actionBarView;
    
    
    @Override
    protected void onDestroy() {
        // Unregisters each pair in receivers; the list is filled only in onCreate before its
        // registration loop, so each pair here was registered once.
        super.onDestroy();
        for (RecieverFilterPair pair : getReceivers()) {
            unregisterReceiver(pair.getBroadcastReceiver());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailbox_activity);
        
        // MAIL_TYPE defaults to 0 when absent; loadMailbox treats 0 or less as the full mailbox
        // and any positive value as a type filter.
        int msgFilter = getIntent().getIntExtra(Settings.MAIL_TYPE, 0);
        // USER_ID selects the correspondent mode below when Text.isNull does not report it as
        // null.
        setCorrespondantId(getIntent().getStringExtra(Settings.USER_ID));
        
        ActionBarView actionBarView = (ActionBarView)findViewById(R.id.mailbox_actionbar);
        setActionBarView(actionBarView);
        actionBarView.setSelected(R.id.actionbar_email_button, true);
        
        // Added before the registration loop at the end of onCreate, which registers everything in
        // receivers.
        getReceivers().add(new RecieverFilterPair(new RemoveBadgeBroadcastReceiver(), new IntentFilter(Settings.REMOVE_NEW_BADGE)));

        // registerEvents creates the MailboxAdapter, so it must run before loadMailbox or
        // showCorrespondantConversations, which call getMailboxAdapter on it.
        initializeViews();
        registerEvents();
        
        if (!Text.isNull(getCorrespondantId())) {
            // USER_NAME becomes the descriptor in the "No messages with ..." text, and the folder
            // buttons are hidden because this view has no folders.
            setDialogAndMessageDescriptor(getIntent().getStringExtra(Settings.USER_NAME));
            findViewById(R.id.mailbox_buttons_layout).setVisibility(View.INVISIBLE);
            showCorrespondantConversations();
        }
        else {
            loadMailbox(msgFilter);
        }
        
        // Registration happens after loading has started; a broadcast sent before this point is
        // not received.
        for (RecieverFilterPair pair : getReceivers()) {
            registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
        }
    }

    /**
     * Resets the shared handler, then either shows a type filter or downloads every mailbox and
     * shows the inbox.
     */
    private void loadMailbox(int msgFilter) {
        MailboxDataHandler.instance().reset();
                
        // A positive value goes to filterMessages, which acts only on the three Settings mailbox
        // constants; the folder buttons are hidden since the filtered view has no folders.
        if (msgFilter > 0) {
            setFiltered(true);
            findViewById(R.id.mailbox_buttons_layout).setVisibility(View.INVISIBLE);
            filterMessages(msgFilter);
        }
        else {
            getActionBarView().showProgress();
            
            // The download blocks, so it runs on its own thread and every view change is posted
            // back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        MailboxDataHandler.instance().downloadAllMailboxes(new NoConnectionRunnable(), MailboxActivity.this);
                        // The current box is set to inbox before getFolder is read, matching the
                        // inbox button selected in initializeViews.
                        MailboxDataHandler.instance().setCurrentBox(MailboxDataHandler.INBOX_CONSTANT);
                        
                        runOnUiThread(new Runnable() {
                            public void run() {
                                getMailboxAdapter().setActiveFolder(MailboxDataHandler.instance().getFolder());
                                getMailboxAdapter().notifyDataSetChanged();
                                checkIfNoMessages();
                                // The scroll listener is attached only after the first page is
                                // bound: with an empty list onScroll gets 0 + 0 == 0 and would
                                // start paging at once.
                                registerListViewScrollListener();
                            }
                        });
                    } finally {
                        // The finally post hides both progress indicators even if the download
                        // throws; it is queued after the success post, so it runs after it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.mailbox_progressbar).setVisibility(View.GONE);
                                getActionBarView().hideProgress();
                            }
                        });
                    }
                }
            }).start();
        }
    }
    
    private void filterMessages(int msgFilter) {
        // Each case shows only new messages when the stored new count for its types is above 0 and
        // adds a "View all" row; otherwise it shows all of them. Example: likes 0 and nudges 2
        // gives 2 > 0, so only new likes and nudges are shown.
        DisplayedNewCounts counts = DisplayedNewCountsStore.instance(this).load();
        switch (msgFilter) {
        case Settings.MAILBOX_TEXT:
            FlurryTracker.track("dashboard", "emails");
            setDialogAndMessageDescriptor("Messages");
            boolean showNew = counts.getTextCount() > 0;
            showSpecificEmailTypes("Messages", "View all messages", showNew, "text");
            break;
        case Settings.MAILBOX_ICEBREAKER:
            FlurryTracker.track("dashboard", "icebreakers");
            setDialogAndMessageDescriptor("Icebreakers");
            // showNew declared in the first case is reused here, because all cases of a Java
            // switch share one scope.
            showNew = counts.getIcebreakerCount() > 0;
            showSpecificEmailTypes("Icebreakers", "View all icebreakers", showNew, "icebreaker");
            break;
        case Settings.MAILBOX_LIKENUDGE:
            FlurryTracker.track("dashboard", "nudges");
            setDialogAndMessageDescriptor("Likes/Nudges");
            showNew = counts.getLikesCount() + counts.getNudgeCount() > 0;
            showSpecificEmailTypes("Likes/Nudges", "View all likes/nudges", showNew, "like", "nudge");
            break;
        default:
            break;
        }
    }
    
    /**
     * Highlights the inbox button, the folder shown by the default load path.
     */
    private void initializeViews() {
        Button inboxButton = (Button)findViewById(R.id.mailbox_inbox_button);
        selectButton(inboxButton);
    }
    
    /**
     * Creates the adapter and attaches the list, folder, edit-mode and refresh handlers.
     */
    private void registerEvents() {
        ListView mailboxListView = (ListView)findViewById(R.id.mailbox_listview);
                
        MailboxAdapter mailboxAdapter = new MailboxAdapter(this);
        setMailboxAdapter(mailboxAdapter);
        
        mailboxListView.setAdapter(mailboxAdapter);
        mailboxListView.setOnItemClickListener(new OnMessageClickListener());
        // Long presses on list rows build the menu in onCreateContextMenu.
        registerForContextMenu(mailboxListView);
        
        // This inbox event is tracked at setup in every mode, including the filtered and
        // correspondent views.
        FlurryTracker.track("mailbox", "inbox");
        Button inboxButton = (Button)findViewById(R.id.mailbox_inbox_button);
        // Each folder button gets a listener bound to its own box constant.
        inboxButton.setOnClickListener(new OnMailboxClickListener(MailboxDataHandler.INBOX_CONSTANT));
        
        Button sentButton = (Button)findViewById(R.id.mailbox_sent_button);
        sentButton.setOnClickListener(new OnMailboxClickListener(MailboxDataHandler.SENT_CONSTANT));
        
        Button trashButton = (Button)findViewById(R.id.mailbox_trash_button);
        trashButton.setOnClickListener(new OnMailboxClickListener(MailboxDataHandler.TRASH_CONSTANT));
        
        Button deleteButton = (Button)findViewById(R.id.mailbox_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Works on the Mailbox folder vector of the handler's current box, taken from
                // getMailboxById, not on the adapter's list.
                removeCheckedEmailsById(MailboxDataHandler.instance().getCurrentBox());
            }
        });
        
        Button cancelButton = (Button)findViewById(R.id.mailbox_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toggleEditMode, when leaving edit mode, clears the check marks in the current
                // box and slides the button layout out.
                toggleEditMode();
            }
        });
        
        Button noMessagesButton = (Button)findViewById(R.id.no_messages_button);
        // Refresh button of the no-messages panel: hides the panel, shows both progress
        // indicators, downloads again using the current mode, then rebinds the list.
        noMessagesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((LinearLayout)findViewById(R.id.no_messages_layout)).setVisibility(View.GONE);
                final SolnozaProgressBar progressBar =  (SolnozaProgressBar) findViewById(R.id.mailbox_progressbar);
                //show the content loading progress bar
                progressBar.setVisibility(View.VISIBLE);
                
                getActionBarView().showProgress();
                
                new Thread(new Runnable() {
                    public void run() {
                        // The current folder is reset before any of the three download calls.
                        MailboxDataHandler.instance().resetCurrentFolder();
    
                        try {
                            // filtered is checked before correspondantSpecific, so the filtered
                            // download wins if both flags were set.
                            if (isFiltered()) {
                                MailboxDataHandler.instance().downloadFilteredMailbox(isOnlyNew(), getMsgFilter(), new NoConnectionRunnable(), MailboxActivity.this);
                            }
                            else if (isCorrespondantSpecific()) {
                                MailboxDataHandler.instance().downloadCorrespondantBox(getCorrespondantId(), MailboxActivity.this);
                            }
                            else {
                                MailboxDataHandler.instance().refreshFolder(new NoConnectionRunnable(), MailboxActivity.this);
                            }
                            
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Rebinds through OnMailboxClickListener for the current box;
                                    // the null view skips selectButton, so the highlighted button
                                    // does not change, and onClick starts one more direct
                                    // download.
                                    new OnMailboxClickListener(MailboxDataHandler.instance().getCurrentBox()).onClick(null);
                                }
                            });
                        } catch (Exception e) {
                            // Failures are logged and the empty state is checked again. The
                            // finally block still hides both progress indicators.
                            log.error("Error retrieving " + getActiveFolderString() + " for folder", e);
                            // checkIfNoMessages posts its work to the UI thread, so it can be
                            // called from this worker thread.
                            checkIfNoMessages();
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    getActionBarView().hideProgress();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }
    
    /**
     * Adds paging: when the last row comes into view, the next batch for the current mode is
     * downloaded.
     */
    private void registerListViewScrollListener() {
        ListView lv = (ListView)findViewById(R.id.mailbox_listview);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // onScroll fires many times per gesture; returning while a query runs keeps one
                // page request at a time.
                if (MailboxDataHandler.instance().isQueryInProgress()) {
                    return;
                }
                // No more requests once the handler reports the current folder fully loaded.
                if (MailboxDataHandler.instance().isCurrentFolderFullyLoaded()) {
                    return;
                }   
                
                //we're at the bottom, grab more conversations
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    
        
                    // Without a network no thread is started and checkIfNoMessages shows the
                    // no-network panel instead.
                    if (AbstractBaseService.isNetworkAvailable(getApplicationContext())) {
                        getActionBarView().showProgress();
                        
                        new Thread(new Runnable() {
                            public void run() {
                                if (isFiltered()) {
                                    MailboxDataHandler.instance().downloadFilteredMailbox(isOnlyNew(), getMsgFilter(), new NoConnectionRunnable(), MailboxActivity.this);
                                }
                                else if (isCorrespondantSpecific()) {
                                    MailboxDataHandler.instance().downloadCorrespondantBox(getCorrespondantId(), MailboxActivity.this);
                                }
                                else {
                                    // Plain folder paging uses downloadMailbox, while the refresh
                                    // button uses refreshFolder.
                                    MailboxDataHandler.instance().downloadMailbox(new NoConnectionRunnable(), MailboxActivity.this);
                                }
                                
                                // Only notifyDataSetChanged runs here; the adapter keeps the
                                // folder set earlier, so new conversations appear only when the
                                // download adds them to that folder.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        getMailboxAdapter().notifyDataSetChanged();
                                        getActionBarView().hideProgress();
                                    }
                                });
                            }
                        }).start();
                    }
                    else {
                        checkIfNoMessages();
                    }
                  }
            }
        });
    }
    
    /**
     * Passed to the download calls; run only calls checkIfNoMessages, which posts to the UI
     * thread, so it can run on any thread.
     */
    public class NoConnectionRunnable implements Runnable
    {
        public void run()
        {
            checkIfNoMessages();
        }
    }
    
    /**
     * Turns the handler's current box into the word used in labels and the log message; any other
     * box gives "", so the label reads "Refresh " and "No messages in your  right now.".
     */
    private String getActiveFolderString()
    {
        int activeFolder = MailboxDataHandler.instance().getCurrentBox();
        String folderType = "";
        if (activeFolder == MailboxDataHandler.INBOX_CONSTANT) {
            folderType = "inbox";
        }
        else if (activeFolder == MailboxDataHandler.SENT_CONSTANT) {
            folderType = "sent";
        }
        else if (activeFolder == MailboxDataHandler.TRASH_CONSTANT) {
            folderType = "trash";
        }
        return folderType;
    }
    
    private void showSpecificEmailTypes(final String title, String showAllButtonText,
            final boolean onlyNew, final String... msgFilter) {
        // The varargs array is copied into a Vector and stored with onlyNew, so refresh and paging
        // repeat this same query.
        setOnlyNew(onlyNew);
        setMsgFilter(new Vector<String>(Arrays.asList(msgFilter)));
        
        TextView titleTextView = (TextView)findViewById(R.id.mailbox_title);
        titleTextView.setText(title);
        
        // The "View all" row appears only in new-only mode.
        getMailboxAdapter().showViewAllButton(onlyNew);

        if (onlyNew) {
            getMailboxAdapter().setShowAllButtonText(showAllButtonText);
            
            // The click resets the current folder and calls this method again with onlyNew false;
            // that call neither uses the null button text nor replaces this listener. Example:
            // new-only "Messages" becomes every "text" message under the same title.
            getMailboxAdapter().setOnViewAllClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MailboxDataHandler.instance().resetCurrentFolder();
                    showSpecificEmailTypes(title, null, false, msgFilter);
                }
            });
        }
        
        getActionBarView().showProgress();
        
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The varargs array goes to the download as a list; the stored msgFilter
                    // vector is what later refresh and paging calls pass.
                    MailboxDataHandler.instance().downloadFilteredMailbox(onlyNew, Arrays.asList(msgFilter), new NoConnectionRunnable(), MailboxActivity.this);
                    
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getActionBarView().hideProgress();
                            
                            // The current box is set to inbox before getFolder is read, as in
                            // loadMailbox.
                            MailboxDataHandler.instance().setCurrentBox(MailboxDataHandler.INBOX_CONSTANT);
                            getMailboxAdapter().setActiveFolder(MailboxDataHandler.instance().getFolder());
                            getMailboxAdapter().notifyDataSetChanged();
                            checkIfNoMessages();
                            registerListViewScrollListener();
                        }
                    });
                } finally {
                    // Whether or not the download throws, the central progress bar is hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.mailbox_progressbar).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * Shows the conversations with the user in correspondantId; the list stays hidden until
     * checkIfNoMessages finds conversations to show.
     */
    private void showCorrespondantConversations() {
        
        
        findViewById(R.id.mailbox_progressbar).setVisibility(View.VISIBLE);
        findViewById(R.id.mailbox_listview).setVisibility(View.GONE);

        MailboxDataHandler.instance().resetCurrentFolder();
        setOnlyNew(false);
        setFiltered(false);
        // filtered is cleared here because refresh and paging check it before
        // correspondantSpecific.
        setCorrespondantSpecific(true);

        TextView titleTextView = (TextView)findViewById(R.id.mailbox_title);
        titleTextView.setText("Conversations");
        
        getMailboxAdapter().showViewAllButton(false);

        getActionBarView().showProgress();
        
        new Thread(new Runnable() {
            public void run() {
                // This download takes no NoConnectionRunnable; the posted checkIfNoMessages below
                // still shows the no-network panel when offline.
                MailboxDataHandler.instance().downloadCorrespondantBox(getCorrespondantId(), MailboxActivity.this);
                runOnUiThread(new Runnable() {
                    public void run() {
                        getActionBarView().hideProgress();
                        
                        MailboxDataHandler.instance().setCurrentBox(MailboxDataHandler.INBOX_CONSTANT);
                        getMailboxAdapter().setActiveFolder(MailboxDataHandler.instance().getFolder());
                        getMailboxAdapter().notifyDataSetChanged();
                        checkIfNoMessages();
                        findViewById(R.id.mailbox_progressbar).setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }
    
    /**
     * Deletes the checked conversations of the folder vector that getMailboxById maps this box id
     * to.
     */
    private void removeCheckedEmailsById(int mailboxId) {
        removeCheckedEmailsByVector(getMailboxById(mailboxId));
    }
    
    /**
     * Takes the checked conversations out of the given folder and redraws the list on the UI
     * thread, then deletes them on a background thread.
     */
    private void removeCheckedEmailsByVector(final Vector<Conversation> mailbox) {
        // Collected first so the folder vector is not changed while it is walked.
        final Vector<Conversation> deletedConversations = new Vector<Conversation>();
        // Walks the folder from the last conversation to the first.
        for (int i = mailbox.size() - 1; i >= 0; i--) {
            Conversation email = mailbox.get(i);
            if (email.isChecked()) {
                // The conversation is unchecked and collected, and taken out of the folder vector
                // before the list is told.
                email.setChecked(false);
                deletedConversations.add(email);
            }
        }
        // Takes every collected conversation out of the folder before the list redraws, so the
        // rows disappear at once.
        mailbox.removeAll(deletedConversations);
        getMailboxAdapter().notifyDataSetChanged();

        // The delete calls run on a background thread after the list has already been updated; the
        // list does not wait for them.
        new Thread(new Runnable() {
            public void run()
            {
                // The delete call is made one conversation at a time.
                for (Conversation convo : deletedConversations) {
                    MailboxDataHandler.instance().deleteConversation(convo, MailboxActivity.this);
                }
            }
        }).start();
    }
    
    /**
     * Clears the checked flags of the current box's conversations; the list is not redrawn here.
     */
    public void clearCheckedCurrent() {
        clearCheckedByVector(getMailboxById(MailboxDataHandler.instance().getCurrentBox()));
    }
    
    private void clearCheckedById(int mailboxId) {
        clearCheckedByVector(getMailboxById(mailboxId));	
    }
    
    /**
     * Resets the checked flag on each conversation in the given folder vector.
     */
    private void clearCheckedByVector(Vector<Conversation> mailbox) {
        for (Conversation conversation : mailbox) {
            conversation.setChecked(false);
        }
    }
    
    /**
     * Deselects the three folder buttons, then selects v, so one highlight remains when v is one
     * of them.
     */
    public void selectButton(View v) {
        Button inboxButton = (Button)findViewById(R.id.mailbox_inbox_button);
        inboxButton.setSelected(false);
        Button sentButton = (Button)findViewById(R.id.mailbox_sent_button);
        sentButton.setSelected(false);
        Button trashButton = (Button)findViewById(R.id.mailbox_trash_button);
        trashButton.setSelected(false);
        
        v.setSelected(true);
    }
    
    /**
     * Maps a box constant to the "inbox", "sent" or "trash" key of the Mailbox folder map; any
     * other id returns null.
     */
    private Vector<Conversation> getMailboxById(int mailboxId) {
        Mailbox mailbox = MailboxDataHandler.instance().getMailbox();
        
        Vector<Conversation> conversations = null;
        if (mailboxId == MailboxDataHandler.INBOX_CONSTANT) {
            conversations = mailbox.getFolders().get("inbox");
        }
        else if (mailboxId == MailboxDataHandler.SENT_CONSTANT) {
            conversations = mailbox.getFolders().get("sent");
        }
        else if (mailboxId == MailboxDataHandler.TRASH_CONSTANT) {
            conversations = mailbox.getFolders().get("trash");
        }
        
        return conversations;
    }
    
    /**
     * Flips the model flag and the row's check box together so the row matches the conversation;
     * view must be an EmailView.
     */
    private void checkListViewItem(Conversation email, View view) {
        EmailView emailView = (EmailView)view;
        boolean checked = !email.isChecked();
        email.setChecked(checked);
        emailView.setChecked(checked);
    }
    
    /**
     * Posts to the UI thread. No network wins over everything, then a non-empty list is shown,
     * otherwise the message is chosen by mode. Example: filtered with descriptor "Icebreakers"
     * gives "No Icebreakers are in your inbox right now."; the plain sent folder gives button
     * "Refresh sent".
     */
    private void checkIfNoMessages() {
        runOnUiThread(new Runnable() {
            public void run() {
                if(!AbstractBaseService.isNetworkAvailable(getApplicationContext())) {
                    showNoMessagesLayout("Refresh", "No network connection. Please connect your phone and try again.");
                }
                else if (getMailboxAdapter() != null && getMailboxAdapter().getCount() != 0
                        || (MailboxDataHandler.instance().getFolder() != null && !MailboxDataHandler.instance().getFolder().isEmpty())) {
                    findViewById(R.id.no_messages_layout).setVisibility(View.GONE);
                    findViewById(R.id.mailbox_listview).setVisibility(View.VISIBLE);
                }
                else {
                    String currentFolderString = getActiveFolderString();
                    if (isFiltered()) {
                        showNoMessagesLayout("Refresh", "No " + getDialogAndMessageDescriptor() + " are in your inbox right now.");
                    }
                    else if (isCorrespondantSpecific()) {
                        showNoMessagesLayout("Refresh", "No messages with " + getDialogAndMessageDescriptor() +".");
                    }
                    else {
                        showNoMessagesLayout("Refresh " + currentFolderString, "No messages in your " + currentFolderString + " right now.");
                    }
                }
            }
        });
    }
    
    /**
     * Hides the list, shows the panel, and sets its text and the refresh button label.
     */
    private void showNoMessagesLayout(String buttonText, String messageText) {
        findViewById(R.id.no_messages_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.mailbox_listview).setVisibility(View.GONE);
        
        TextView noMessagesTextView = (TextView)findViewById(R.id.no_messages_text);
        Button noMessagesButton = (Button)findViewById(R.id.no_messages_button);
        
        noMessagesTextView.setText(messageText);
        noMessagesButton.setText(buttonText);
    }
    
    private void loadProfile(BasicUser user) {
        // Opens the profile only when canBeViewed allows it; otherwise nothing happens.
        if (user.canBeViewed()) {
            Intent intent = new Intent(this, ProfileActivity.class);
            intent.putExtra(Settings.SHOW_PROFILE_BAR, false);
            intent.putExtra(Settings.USER_ID, user.getUserId());
            startActivity(intent);
        }
    }
    
    /**
     * Opens the thread by passing only the list position as CONVERSATION_INDEX, then marks the
     * first message read locally and lowers the stored new count.
     */
    private void loadMessageThread(View view, Conversation convo, int position) {
        Intent intent = new Intent(this, MessageThreadActivity.class);
        intent.putExtra(Settings.CONVERSATION_INDEX, position);
        startActivity(intent);
        
        //mark the conversation as read
        Message message = convo.getMessages().get(0);
        // Only the first message is checked, and only outside the sent box when the subject is not
        // suppressed.
        if (Text.equals(message.getStatus(), "unread")
                && MailboxDataHandler.instance().getCurrentBox() != MailboxDataHandler.SENT_CONSTANT
                && !convo.isSubjectSuppressed()) {
            message.setStatus("read");
        
            String messageType = message.getType(); //grab message type
            DisplayedNewCounts counts = DisplayedNewCountsStore.instance(this).load();
            
            int textCount = counts.getTextCount();
            int likesCount = counts.getLikesCount();
            int icebreakerCount = counts.getIcebreakerCount();
            int nudgeCount = counts.getNudgeCount();
            
            // One counter, picked by the message type, drops by one and never below 0. Example:
            // type "nudge" with nudge count 2 stores 1; with count 0 it stays 0, and counts are
            // persisted either way.
            if(Text.equals(messageType, "text") && textCount > 0) {
                counts.setTextCount(textCount - 1);
            }
            else if(Text.equals(messageType, "like") && likesCount > 0) {
                counts.setLikesCount(likesCount - 1);
            }
            else if(Text.equals(messageType, "icebreaker") && icebreakerCount > 0) {
                counts.setIcebreakerCount(icebreakerCount - 1);
            }
            else if(Text.equals(messageType, "nudge") && nudgeCount > 0) {
                counts.setNudgeCount(nudgeCount - 1);
            }
            
            DisplayedNewCountsStore.instance(this).persist(counts, this);
        }
    }
    
    /**
     * Every row gets the same three items; the order argument puts Read, View Profile, Delete top
     * to bottom.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, READ_CONTEXT_ITEM_ID, 1, "Read");
        menu.add(0, PROFILE_CONTEXT_ITEM_ID, 2, "View Profile");
        menu.add(0, TRASH_CONTEXT_ITEM_ID, 3, "Delete");
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // info.position indexes the MailboxAdapter, whose item is cast to Conversation.
        Conversation email = (Conversation)getMailboxAdapter().getItem(info.position);
        
        boolean handled;
        switch (item.getItemId()) {
        case READ_CONTEXT_ITEM_ID:
            loadMessageThread(info.targetView, email, info.position);
            handled = true;
            break;
        case PROFILE_CONTEXT_ITEM_ID:
            // The correspondent is parsed into a BasicUser for loadProfile's canBeViewed check.
            BasicUser user = SearchResponseParser.parseBasicUser(email.getCorrespondent());            
            loadProfile(user);
            handled = true;
            break;
        case TRASH_CONTEXT_ITEM_ID:
            // toggleEditMode returns the new state, so the row is checked only when this call
            // turned edit mode on; if edit mode was already on, the call turns it off and clears
            // the checks.
            if (toggleEditMode()) {
                checkListViewItem(email, info.targetView);
            }
            handled = true;
            break;
        default:
            handled = super.onContextItemSelected(item);
            break;
        }
        
        return handled;
    }
    
    /**
     * Switches to one folder: the cached conversations show at once, then a fresh download for
     * that box runs and the list is bound again.
     */
    public class OnMailboxClickListener implements View.OnClickListener {
        private int activeMailboxIdToPass;
        
        public OnMailboxClickListener(int activeMailboxId) {
            activeMailboxIdToPass = activeMailboxId;
        }
        
        public void onClick(View v) {
            switch (activeMailboxIdToPass) {
            case MailboxDataHandler.INBOX_CONSTANT:
                FlurryTracker.track("mailbox", "inbox");
                break;
            case MailboxDataHandler.SENT_CONSTANT:
                FlurryTracker.track("mailbox", "sent");
                break;
            case MailboxDataHandler.TRASH_CONSTANT:
                FlurryTracker.track("mailbox", "trash");
                break;
            default:
                break;
            }
            
            findViewById(R.id.no_messages_layout).setVisibility(View.GONE);
            findViewById(R.id.mailbox_listview).setVisibility(View.VISIBLE);
            
            // getFolder is read after setCurrentBox, the same order used by every load path here.
            MailboxDataHandler.instance().setCurrentBox(activeMailboxIdToPass);
            Vector<Conversation> emails = MailboxDataHandler.instance().getFolder();
            getMailboxAdapter().setActiveFolder(emails);
            // onClick runs on the UI thread, so this post runs only after onClick has returned.
            runOnUiThread(new Runnable() {
                public void run()
                {
                    getMailboxAdapter().notifyDataSetChanged();
                }
            });
            
            checkIfNoMessages();
            
            new Thread(new Runnable() {
                public void run() {
                    // Passes null where the other downloads pass a NoConnectionRunnable; the
                    // posted checkIfNoMessages still reports no network.
                    MailboxDataHandler.instance().directDownloadMailbox(activeMailboxIdToPass, null, MailboxActivity.this);
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            // getFolder is read when the post runs, so if another folder button
                            // was pressed during the download, that folder is what gets bound.
                            Vector<Conversation> emails = MailboxDataHandler.instance().getFolder();
                            getMailboxAdapter().setActiveFolder(emails);
                            getMailboxAdapter().notifyDataSetChanged();
                            checkIfNoMessages();
                        }
                    });
                }
            }).start();
            
            // Edit mode is turned off on each folder switch, after the new current box is set.
            if (isEditModeEnabled()) {
                toggleEditMode();
            }
            
            // The refresh path passes null, which leaves the button highlight as it was.
            if (v != null) {
                selectButton(v);
            }
        }
    }
    
    public class OnMessageClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When the "View all" row is visible it is the last row, so a tap there opens nothing
            // from this listener.
            if (getMailboxAdapter().isShowAllButtonVisible() && (position == parent.getCount() - 1)) {
                //if we click on the "view all" button
            }
            else {
                Conversation currentConvo = (Conversation)parent.getItemAtPosition(position);
                
                // In edit mode a tap only toggles the check mark.
                if (isEditModeEnabled()) {
                    checkListViewItem(currentConvo, view);
                }
                else {
                    Vector<String> conversationIds = new Vector<String>();
                    
                    Adapter adapter = parent.getAdapter();
                    int count = adapter.getCount();
                    
                    //if trying to view conversations filtered by "view new" remove the last item in the listview (which is just the "view all" button)
                    if (getMailboxAdapter().isShowAllButtonVisible()) {
                        count--;
                    }
                    
                    for (int i = 0; i < count; i++) {
                        Conversation convo = (Conversation)adapter.getItem(i);
                        conversationIds.add(convo.getConversationId());
                    }
                    
                    //open the selected conversation
                    loadMessageThread(view, currentConvo, position);
                }
            }
        }
    }
    
    /**
     * Flips edit mode, shows or hides the row check boxes, and slides mailbutton_Layout in or out;
     * returns the new state.
     */
    private boolean toggleEditMode() {
        boolean enabled = !isEditModeEnabled();
        setEditModeEnabled(enabled);
        getMailboxAdapter().setCheckboxDisplayed(enabled);
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.mailbutton_Layout);
        
        if (enabled) {
            // Slides up from one own height below its place to its place over 500 ms.
            TranslateAnimation fillAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            
            fillAnimation.setDuration(500);
            buttonLayout.setAnimation(fillAnimation);
            
            buttonLayout.setVisibility(View.VISIBLE);
        }
        else {
            // Leaving edit mode clears the current box's check marks before the layout slides down
            // by one own height and hides.
            clearCheckedById(MailboxDataHandler.instance().getCurrentBox());
            TranslateAnimation fillAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            fillAnimation.setDuration(500);
            buttonLayout.setAnimation(fillAnimation);
            
            buttonLayout.setVisibility(View.GONE);
        }
        
        return enabled;
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it is shown, leaving a single Home item.
        menu.clear();
        menu.add(0, MENU_ITEM_1, 0, "Home").setIcon(R.drawable.homepage_icon);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        AlertDialog.Builder builder;
        AlertDialog alert;
        switch (item.getItemId()) {
        case MENU_ITEM_1:
            Intent intent = new Intent(this, HomeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing HomeActivity in the
            // task, and finish closes this screen too.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            handled = true;
            break;
        case MENU_ITEM_2:
            builder = new AlertDialog.Builder(this);
            builder.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_more));
            builder.setTitle("Hide Profile");
            builder.setMessage("This user will not appear in your search results and will no longer be able to communicate with you.");
            builder.setPositiveButton("Cancel", null);
            builder.setNegativeButton("Hide Profile", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    
                }
            });

            alert = builder.create();
            alert.show();
            handled = true;
            break;
        case MENU_ITEM_3:
            // Opens the report screen and finishes this one.
            Intent reportIntent = new Intent(this, ReportUserActivity.class);
            startActivity(reportIntent);
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // onResume runs on the UI thread, so the post runs soon after; it redraws rows whose read
        // state changed while the thread screen was open and refreshes the action bar counts.
        runOnUiThread(new Runnable() {
            public void run() {
                getMailboxAdapter().notifyDataSetChanged();
                getActionBarView().setCounts();
            }
        });
    }
    
    public void setMailboxAdapter(MailboxAdapter mailboxAdapter) {
        this.mailboxAdapter = mailboxAdapter;
    }
    
    public MailboxAdapter getMailboxAdapter() {
        return mailboxAdapter;
    }
    
    public void setEditModeEnabled(boolean editModeEnabled) {
        this.editModeEnabled = editModeEnabled;
    }
    
    public boolean isEditModeEnabled() {
        return editModeEnabled;
    }
    
    public boolean isOnlyNew() {
        return onlyNew;
    }
    
    public void setOnlyNew(boolean onlyNew) {
        this.onlyNew = onlyNew;
    }
    
    public Vector<String> getMsgFilter() {
        return msgFilter;
    }

    public void setMsgFilter(Vector<String> msgFilter) {
        this.msgFilter = msgFilter;
    }
    
    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }
    
    public boolean isFiltered() {
        return filtered;
    }
    
    private void setCorrespondantSpecific(boolean correspondantSpecific) {
        this.correspondantSpecific = correspondantSpecific;
    }
    
    private boolean isCorrespondantSpecific() {
        return correspondantSpecific;
    }
    
    private void setCorrespondantId(String correspondantId) {
        this.correspondantId = correspondantId;
    }
    
    private String getCorrespondantId() {
        return correspondantId;
    }
    
    /**
     * This is the name of the user or the type of messages currently being displayed.
     * It is used in the labels shown when the list has no messages.
     */
    private void setDialogAndMessageDescriptor(String dialogAndMessageDescriptor) {
        this.dialogAndMessageDescriptor = dialogAndMessageDescriptor;
    }
    
    private String getDialogAndMessageDescriptor() {
        return dialogAndMessageDescriptor;
    }
    
    public ActionBarView getActionBarView() {
        return actionBarView;
    }

    public void setActionBarView(ActionBarView actionBarView) {
        this.actionBarView = actionBarView;
    }
    
    private Vector<RecieverFilterPair> getReceivers() {
        return receivers;
    }

    /**
     * On a REMOVE_NEW_BADGE broadcast, marks the first message of each conversation in the
     * adapter's active folder whose id equals the "convoID" extra as read.
     */
    private class RemoveBadgeBroadcastReceiver extends BroadcastReceiver {
        @Override        
        public void onReceive(Context context, Intent intent) {
            MailboxAdapter localMailboxAdapter = getMailboxAdapter();          
            String sentID = intent.getStringExtra("convoID");
            
                
            // The list is not redrawn here; the change shows on the next redraw, such as the one
            // in onResume.
            for (Conversation currentConvo : localMailboxAdapter.getActiveFolder()) {
                if (Text.equals(currentConvo.getConversationId(), sentID)) {
                    currentConvo.getMessages().get(0).setStatus("read");  //set message read status in convo
                }
            }
        }
    }
}
