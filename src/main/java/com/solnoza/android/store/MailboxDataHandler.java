/*
 * Keeps an in-memory copy of three mail folders (inbox, sent, trash) and pages their conversations
 * down from CommunicationService. Each folder id from 1 to 3 maps to a key in the Mailbox's folder
 * table and to its own start offset and page size. The download methods ask for count items from
 * start, merge the results into the stored list without duplicates, then move start on by count. A
 * queryInProgress flag makes a download called while another is running return without a request.
 * Deletion removes a conversation from all three lists once the server confirms it.
 */
package com.solnoza.android.store;

import android.content.Context;

import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.model.comm.Mailbox;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.communication.CommunicationService;
import com.solnoza.android.service.communication.ConversationsVectorResponse;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.obtebex.android.util.text.Text;

public class MailboxDataHandler
{

   /**
    * Folder ids used by every public method; getFolderKeyFromId maps 1, 2 and 3 to "inbox", "sent"
    * and "trash", and any other id gives a null key, a null folder, and a start and count of 0.
    */
   public final static int INBOX_CONSTANT = 1;
   public final static int SENT_CONSTANT = 2;
   public final static int TRASH_CONSTANT = 3;

   /**
    * START_DEFAULT is the offset a folder's first page is asked from and COUNT_DEFAULT is the page
    * size, so a first request asks for items 0 to 19.
    */
   private final static int START_DEFAULT = 0;
   private final static int COUNT_DEFAULT = 20;

   // start
   private int inboxStart = START_DEFAULT;
   /**
    * Each start is the offset of the next page to ask for in its folder; downloads raise it by the
    * page size and a deletion lowers the current folder's start by one.
    */
   private int sentStart = START_DEFAULT;
   private int trashStart = START_DEFAULT;

   // how many results to bring down on a request
   private int inboxCount = COUNT_DEFAULT;
   private int sentCount = COUNT_DEFAULT;
   private int trashCount = COUNT_DEFAULT;

   /**
    * Set for the length of a download and checked on entry, so a download begun while another is
    * running returns without making a request; it is a plain field, not a lock.
    */
   private boolean queryInProgress;

   // Mailbox stuff
   private Mailbox mailbox;
   /**
    * Id of the folder that the current-folder methods act on; it stays 0 until setCurrentBox is
    * called, and 0 matches none of the three folders.
    */
   private int currentBox;

   private static MailboxDataHandler myself;

   private MailboxDataHandler()
   {
      // reset builds the mailbox with its three empty lists, so getFolder and the download methods
      // can read the folder table straight away.
      reset();
   }

   /**
    * Creates the handler on the first call and returns the same one afterwards, so all folder
    * state is shared by every caller.
    */
   public static MailboxDataHandler instance()
   {
      if (myself == null)
      {
         myself = new MailboxDataHandler();
      }

      return myself;
   }

   public boolean deleteConversation(int folderId, int position, Context context)
   {
      // position indexes the folder's list as last loaded; an unknown folderId gives a null folder
      // here.
      Vector<Conversation> folder = getFolder(folderId);

      Conversation convo = folder.get(position);

      return deleteConversation(convo, context);
   }

   public boolean deleteConversation(Conversation conversation, Context context)
   {
      // The local lists change only after the server answers with success; a null response or a
      // failure returns false and leaves them as they are.
      NoContentResponse deleteResponse = CommunicationService.instance().deleteConversations(
               context, conversation.getConversationId());

      if ((deleteResponse != null) && (deleteResponse.isSuccess()))
      {
         Hashtable<String, Vector<Conversation>> folders = getMailbox().getFolders();
         Vector<Conversation> inbox = folders.get("inbox");
         Vector<Conversation> sent = folders.get("sent");
         Vector<Conversation> trash = folders.get("trash");

         // Ids are compared ignoring case. The inbox, sent and trash lists are searched, and the
         // break stops after the first match, so index i never skips an element.
         for (int i = 0; i < inbox.size(); i++)
         {
            Conversation inboxConvo = inbox.get(i);

            if (inboxConvo.getConversationId().equalsIgnoreCase(conversation.getConversationId()))
            {
               inbox.remove(i);

               break;
            }
         }

         for (int i = 0; i < sent.size(); i++)
         {
            Conversation sentconvo = sent.get(i);

            if (sentconvo.getConversationId().equalsIgnoreCase(conversation.getConversationId()))
            {
               sent.remove(i);

               break;
            }
         }

         for (int i = 0; i < trash.size(); i++)
         {
            Conversation trashConvo = trash.get(i);

            if (trashConvo.getConversationId().equalsIgnoreCase(conversation.getConversationId()))
            {
               trash.remove(i);

               break;
            }
         }

         // The server's folder is one shorter, so the current folder's next page starts one earlier.
         setMailboxStart(getCurrentBox(), getCurrentBoxStart() - 1);

         return true;
      }

      return false;
   }

   public String getConversationId(int folderId, int position)
   {
      Vector<Conversation> folder = getFolder(folderId);

      return folder.get(position).getConversationId();
   }

   /******************************************************************************************* 
    ********************************** Loading And Merging Methods ****************************
    *******************************************************************************************/

   public int getFolderSize(int folderId)
   {
      Vector<Conversation> folder = getFolder(folderId);

      // An unknown id gives a null folder and so a size of 0.
      return (folder != null ? folder.size() : 0);
   }

   public void refreshFolder(Runnable noConnectionRunnable, Context context)
   {
      refreshFolder(this.getCurrentBox(), noConnectionRunnable, context);
   }

   public void refreshFolder(int folderId, Runnable noConnectionRunnable, Context context)
   {
      String folderKey = getFolderKeyFromId(folderId);

      // While nothing has been paged in for the current folder, a refresh is the same as a first
      // download.
      if (getCurrentBoxStart() == 0)
      {
         downloadMailbox(folderId, noConnectionRunnable, context);
      }
      else
      {
         // Otherwise it asks again from offset 0 for as many items as the current folder's start,
         // that is everything paged so far: with start 40 that is items 0 to 39. Conversations not
         // already held are appended to the stored list, which mergeFolder changes in place.
         ConversationsVectorResponse resultsVector = CommunicationService.instance()
                  .retrieveFolderContent(folderKey, 0, getCurrentBoxStart(), noConnectionRunnable,
                           context);

         if ((resultsVector != null) && (resultsVector.getConversations() != null))
         {
            Vector<Conversation> currentFolder = getMailbox().getFolders().get(folderKey);

            mergeFolder(currentFolder, resultsVector.getConversations());
         }
      }

   }

   public boolean isFolderFullyLoaded(int folderId)
   {
      // A folder counts as fully loaded once a page came back short. After one request of 20,
      // start is 20: with 20 items stored, 20 < 20 is false and more can be fetched; with 15
      // stored, 15 < 20 is true. Before any request, 0 < 0 is false.
      return getFolderSize(folderId) < getMailboxStart(folderId);
   }

   public boolean isCurrentFolderFullyLoaded()
   {
      return isFolderFullyLoaded(getCurrentBox());
   }

   private int getMailboxStart(int folderId)
   {
      int start;

      switch (folderId)
      {
         case INBOX_CONSTANT:
            start = getInboxStart();
            break;

         case SENT_CONSTANT:
            start = getSentStart();
            break;

         case TRASH_CONSTANT:
            start = getTrashStart();
            break;

         default:
            start = 0;
      }

      return start;
   }

   private int getCurrentBoxStart()
   {
      return getMailboxStart(getCurrentBox());
   }

   /**
    * An id other than the three constants falls through the switch and changes nothing.
    */
   private void setMailboxStart(int folderId, int start)
   {
      switch (folderId)
      {
         case INBOX_CONSTANT:
            setInboxStart(start);
            break;

         case SENT_CONSTANT:
            setSentStart(start);
            break;

         case TRASH_CONSTANT:
            setTrashStart(start);
            break;

      }

   }

   private int getCurrentBoxCount()
   {
      return getMailboxCount(getCurrentBox());
   }

   private int getMailboxCount(int folderId)
   {
      int count;

      switch (folderId)
      {
         case INBOX_CONSTANT:
            count = getInboxCount();
            break;

         case SENT_CONSTANT:
            count = getSentCount();
            break;

         case TRASH_CONSTANT:
            count = getTrashCount();
            break;

         default:
            count = 0;
      }

      return count;
   }

   /**
    * Only the start offsets go back to 0; the page sizes and the current folder keep their values.
    * A new Mailbox with all three keys replaces the old one, so code still holding the earlier
    * lists no longer sees updates.
    */
   public void reset()
   {
      setInboxStart(START_DEFAULT);
      setSentStart(START_DEFAULT);
      setTrashStart(START_DEFAULT);

      // Don't set mailbox to null.
      Mailbox mb = new Mailbox();

      Hashtable<String, Vector<Conversation>> folders = new Hashtable<String, Vector<Conversation>>();
      folders.put("inbox", new Vector<Conversation>());
      folders.put("sent", new Vector<Conversation>());
      folders.put("trash", new Vector<Conversation>());

      mb.setFolders(folders);
      setMailbox(mb);
   }

   public void resetCurrentFolder()
   {
      reset(getCurrentBox());
   }

   /**
    * Clears one folder: its start goes to 0 and its key gets a new empty list. An unknown id has
    * no key, so the table is left alone.
    */
   private void reset(int folderId)
   {
      this.setMailboxStart(folderId, START_DEFAULT);

      Hashtable<String, Vector<Conversation>> folders = this.getMailbox().getFolders();

      if (folders != null)
      {
         String folderKeyFromId = getFolderKeyFromId(folderId);

         if (!Text.isNull(folderKeyFromId))
         {
            folders.put(folderKeyFromId, new Vector<Conversation>());
         }
      }

   }

   /**
    * Runs the three downloads one after another; each takes and releases the in-progress flag in
    * turn, so each fetches the next page of its own folder.
    */
   public void downloadAllMailboxes(Runnable noConnectionRunnable, Context context)
   {
      downloadMailbox(MailboxDataHandler.INBOX_CONSTANT, noConnectionRunnable, context);
      downloadMailbox(MailboxDataHandler.SENT_CONSTANT, noConnectionRunnable, context);
      downloadMailbox(MailboxDataHandler.TRASH_CONSTANT, noConnectionRunnable, context);

   }

   public void downloadMailbox(Runnable noConnectionRunnable, Context context)
   {
      downloadMailbox(this.getCurrentBox(), noConnectionRunnable, context);
   }

   public void downloadMailbox(int folderId, Runnable noConnectionRunnable, Context context)
   {
      // When another download holds the flag, the call returns at once without a request.
      if (!isQueryInProgress())
      {
         // Flag that a server request is in progress
         this.setQueryInProgress(true);

         String folderKey = getFolderKeyFromId(folderId);

         // A fully loaded folder skips the request, though the flag is still set and cleared.
         if (!isFolderFullyLoaded(folderId))
         {
            int currentStart = getMailboxStart(folderId);
            int currentCount = getMailboxCount(folderId);

            // Retrieve the conversations for the current displayed content
            ConversationsVectorResponse resultsVector = CommunicationService.instance()
                     .retrieveFolderContent(folderKey, currentStart, currentCount,
                              noConnectionRunnable, context);

            // A null response or a null list leaves both the folder and its start unchanged, so
            // the same page is asked for next time.
            if ((resultsVector != null) && (resultsVector.getConversations() != null))
            {
               Vector<Conversation> currentFolder = getMailbox().getFolders()
                        .get(folderKey);

               Vector<Conversation> mergedFolder = mergeFolder(currentFolder,
                        resultsVector.getConversations());

               // The merged list is the stored list itself, so this put stores the same Vector.
               // Start then moves by the page size, not by the number returned: 0 becomes 20 even
               // if 15 came back, which is what lets isFolderFullyLoaded see the short page.
               getMailbox().getFolders().put(folderKey, mergedFolder);

               // Increase the start so that it doesn't try
               // update with the same results

               setMailboxStart(folderId, currentStart + currentCount);
            }
         }

         // Flag that the server request has completed
         this.setQueryInProgress(false);
      }
   }

   /**
    * Always fetches the first page from offset 0 and replaces the folder's list outright. The
    * folder's start offset then follows that first page, so paging goes on after it.
    */
   public void directDownloadMailbox(int folderId, Runnable noConnectionRunnable, Context context)
   {

      if (!isQueryInProgress())
      {
         // Flag that a server request is in progress
         this.setQueryInProgress(true);

         String folderKey = getFolderKeyFromId(folderId);

         int currentStart = 0;
         int currentCount = getMailboxCount(folderId);

         // Retrieve the conversations for the current displayed content
         ConversationsVectorResponse resultsVector = CommunicationService.instance()
                  .retrieveFolderContent(folderKey, currentStart, currentCount, noConnectionRunnable,
                           context);

         // Besides a response with a list, the replacement needs a mailbox and a known folder key;
         // otherwise nothing changes.
         if ((resultsVector != null) && (resultsVector.getConversations() != null)
                  && getMailbox() != null && !Text.isNull(folderKey))
         {

            getMailbox().getFolders().put(folderKey, resultsVector.getConversations());
            // Earlier pages are dropped along with the old list; with the default size, start
            // becomes 20, so the next downloadMailbox asks from item 20.
            setMailboxStart(folderId, currentCount);

         }

         // Flag that the server request has completed
         this.setQueryInProgress(false);
      }
   }

   /**
    * Pages the inbox only, with the inbox's start and page size, and passes onlyNew and the filter
    * strings to the server; results go into the same inbox list and offset that unfiltered
    * downloads use.
    */
   public void downloadFilteredMailbox(boolean onlyNew, List<String> msgFilter,
            Runnable noConnectionRunnable, Context context)
   {
      if (!isQueryInProgress())
      {
         // Flag that a server request is in progress
         this.setQueryInProgress(true);

         int currentStart = getInboxStart();
         int currentCount = getInboxCount();

         // msgFilter must be non-null; it is copied into an array for the service call.
         String[] array = msgFilter.toArray(new String[msgFilter.size()]);

         // Retrieve the conversations for the current displayed content
         ConversationsVectorResponse resultsVector = CommunicationService.instance()
                  .retrieveFolderContent(context, "inbox", getInboxStart(),
                           getInboxCount(), noConnectionRunnable, onlyNew, array);

         if ((resultsVector != null) && (resultsVector.getConversations() != null))
         {
            Vector<Conversation> currentFolder = getMailbox().getFolders().get("inbox");

            Vector<Conversation> mergedFolder = mergeFolder(currentFolder,
                     resultsVector.getConversations());

            getMailbox().getFolders().put("inbox", mergedFolder);

            // Increase the start so that it doesn't try
            // update with the same results
            setInboxStart(currentStart + currentCount);
         }

         // Flag that the server request has completed
         this.setQueryInProgress(false);
      }
   }

   /**
    * Fetches the next inbox page of conversations with one correspondent and merges it into the
    * inbox list.
    */
   public void downloadCorrespondantBox(String correspondantId, Context context)
   {
      if (!isQueryInProgress())
      {
         // Flag that a server request is in progress
         this.setQueryInProgress(true);

         int currentStart = getInboxStart();
         int currentCount = getInboxCount();

         ConversationsVectorResponse resultsVector = CommunicationService.instance()
                  .getConversationsBetweenCorrespondent(correspondantId, getInboxStart(),
                           getInboxCount(), context);

         Vector<Conversation> currentFolder = getMailbox().getFolders().get("inbox");

         Vector<Conversation> mergedFolder = null;

         int returnCode = (resultsVector != null) ? resultsVector.getResponseCode() : 0;

         // A null response yields code 0, so this branch runs when resultsVector is null or holds
         // an error code. Merging an empty vector leaves the inbox unchanged.
         if ((resultsVector == null) || (returnCode < 200 || returnCode >= 400))
         {
            mergedFolder = mergeFolder(currentFolder, new Vector<Conversation>());
         }
         else
         {
            mergedFolder = mergeFolder(currentFolder, resultsVector.getConversations());
         }

         // The inbox start moves on by the page size whatever the outcome, so after a failed
         // request start 20 still becomes 40 and the next call asks from there.
         getMailbox().getFolders().put("inbox", mergedFolder);

         // Increase the start so that it doesn't try
         // update with the same results
         setInboxStart(currentStart + currentCount);

         // Flag that the server request has completed
         this.setQueryInProgress(false);
      }
   }

   /* *************************** Query Support methods **************************************** */

   private Vector<Conversation> mergeFolder(Vector<Conversation> currentFolder,
            Vector<Conversation> resultsVector)
   {
      // Appends to currentFolder in place and returns it. An empty list takes every result as
      // given; otherwise each result is added only if contains, which relies on
      // Conversation.equals, finds no match, so existing order is kept and new items go at the
      // end.
      if ((currentFolder == null) || (currentFolder.isEmpty()))
      {
         currentFolder.addAll(resultsVector);
      }
      else
      {
         for (Conversation conversation : resultsVector)
         {
            if (!currentFolder.contains(conversation))
            {
               currentFolder.add(conversation);
            }
         }
      }

      return currentFolder;
   }

   public Vector<Conversation> getFolder()
   {
      return getFolder(this.getCurrentBox());
   }

   /**
    * Uses the same id-to-key mapping as getFolderKeyFromId; an unknown key returns null.
    */
   public Vector<Conversation> getFolder(int key)
   {
      Hashtable<String, Vector<Conversation>> folders = this.getMailbox().getFolders();

      Vector<Conversation> folder = null;

      switch (key)
      {
         case INBOX_CONSTANT:
            folder = folders.get("inbox");
            break;

         case SENT_CONSTANT:
            folder = folders.get("sent");
            break;

         case TRASH_CONSTANT:
            folder = folders.get("trash");
            break;

         default:
            break;
      }

      return folder;
   }

   /**
    * Returns null for any id other than the three folder constants.
    */
   private String getFolderKeyFromId(int id)
   {
      String folderKey = null;

      switch (id)
      {
         case INBOX_CONSTANT:
            folderKey = "inbox";
            break;

         case SENT_CONSTANT:
            folderKey = "sent";
            break;

         case TRASH_CONSTANT:
            folderKey = "trash";
            break;

         default:
            break;
      }

      return folderKey;
   }

   /* **************** GETTERS ***************************************************** */

   private void setMailbox(Mailbox mailbox)
   {
      this.mailbox = mailbox;
   }

   public Mailbox getMailbox()
   {
      return this.mailbox;
   }

   private int getInboxStart()
   {
      return inboxStart;
   }

   private void setInboxStart(int inboxStart)
   {
      this.inboxStart = inboxStart;
   }

   private int getInboxCount()
   {
      return inboxCount;
   }

   private void setInboxCount(int inboxCount)
   {
      this.inboxCount = inboxCount;
   }

   /**
    * Chooses which folder refreshFolder, downloadMailbox, resetCurrentFolder and getFolder() act
    * on, and whose start a deletion lowers.
    */
   public void setCurrentBox(int currentBox)
   {
      this.currentBox = currentBox;
   }

   public int getCurrentBox()
   {
      return this.currentBox;
   }

   private void setQueryInProgress(boolean queryInProgress)
   {
      this.queryInProgress = queryInProgress;
   }

   public boolean isQueryInProgress()
   {
      return queryInProgress;
   }

   private int getSentStart()
   {
      return sentStart;
   }

   private void setSentStart(int sentStart)
   {
      this.sentStart = sentStart;
   }

   private int getSentCount()
   {
      return sentCount;
   }

   private void setSentCount(int sentCount)
   {
      this.sentCount = sentCount;
   }

   private int getTrashStart()
   {
      return trashStart;
   }

   private void setTrashStart(int trashStart)
   {
      this.trashStart = trashStart;
   }

   private int getTrashCount()
   {
      return trashCount;
   }

   private void setTrashCount(int trashCount)
   {
      this.trashCount = trashCount;
   }

}
