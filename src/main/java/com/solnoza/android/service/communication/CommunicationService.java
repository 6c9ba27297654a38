/*
 * Builds authorized HTTP requests for the mailbox and messaging API and hands each one to a
 * response handler that turns the JSON reply into a typed response. Every URL starts from
 * Settings.getCorrectUrl(context) plus Settings.USERS_URL or ICEBREAKER_URL. Several URLs then
 * insert the session user id from SessionPreferenceService, while markMessagesRead and hideProfile
 * use the literal "me" segment instead. GET and PUT requests go through makeAuthorizedRequest, and
 * requests with a JSON body go through makeAuthorizedJSONRequest, both inherited from
 * AbstractBaseService. Callers get the single shared service from instance().
 */
package com.solnoza.android.service.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.solnoza.android.Settings;
import com.solnoza.android.model.comm.ConversationJSONArray;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.service.AbstractBaseService;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.NoContentResponse;
import com.solnoza.android.service.NoContentResponseHandler;
import com.solnoza.android.service.SessionPreferenceService;
import com.solnoza.android.ui.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class for handling the communication API requests.
 *
 */
public class CommunicationService extends AbstractBaseService {
    private static final Logger log = LoggerFactory.getLogger(HomeActivity.class);

    /**
     * Folder names. MailboxParser uses them as keys into the reply's folders object and as keys of
     * the parsed folder Hashtable, and KEY_INBOX also marks the folder whose unread statistics are
     * read.
     */
    public static final String KEY_INBOX = "inbox";
    public static final String KEY_SENT = "sent";
    public static final String KEY_TRASH = "trash";

    /**
     * Message type values. sendMessage compares message.getType() against these to pick the
     * tracking event, and a type that matches none of them records no event.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_ICEBREAKER = "icebreaker";
    public static final String TYPE_NUDGE = "nudge";

    /**
     * Lazily created shared instance, assigned only inside instance() while the class lock is
     * held.
     */
    private static CommunicationService instance;

    /**
     * Returns the one shared service and creates it on the first call. The class-level lock stops
     * two threads that call at the same moment from each building an instance.
     */
    public static CommunicationService instance() {
        synchronized (CommunicationService.class) {
            if (null == instance) {
                instance = new CommunicationService();
            }
        }
        return instance;
    }

    /**
     * Private, so the service can only be obtained through instance().
     */
    private CommunicationService() {
        super();
    }

    /**
     * Posts the given ids to me/mailbox/readmessages as {"messages":[{"id":"a"},{"id":"b"}]} for
     * ids a and b, and an empty vector still sends an empty array. Returns what
     * NoContentResponseHandler produced, or null when the JSON cannot be built or the encoding is
     * unsupported; deleteConversations returns an empty NoContentResponse in the same cases.
     */
    public NoContentResponse markMessagesRead(Vector<String> toBeMarked, Context context) {
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + "me/mailbox/readmessages";
        JSONObject jsonObject = new JSONObject();
        try {
            ConversationJSONArray jsonArray = new ConversationJSONArray();
            for (String currentID : toBeMarked) {
                JSONObject messageObject = new JSONObject();
                messageObject.put("id",currentID);
                jsonArray.put(messageObject);
            }

            jsonObject.put("messages", jsonArray);
            StringEntity se = new StringEntity(jsonObject.toString());

            HttpPost request = new HttpPost(url);
            request.setEntity(se);
            return (NoContentResponse)makeAuthorizedJSONRequest(request, new NoContentResponseHandler(context), context);
        } catch (JSONException e) {
            log.error("Error adding strings to jsonarray", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            log.error("Error marking messages as read", e);
            NoContentResponse toReturn = null;
            return toReturn;
        }
    }

    /**
     * Fetches the session user's whole mailbox page, so start 0 and count 20 give
     * ...mailbox?start=0&count=20. MailboxResponseHandler parses the reply into a Mailbox, and no
     * runnable is passed for the no-content case.
     */
    public MailboxResponse retrieveFullContent(int start, int count, Context context) {
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox";
        List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("start", Integer.toString(start)));
        parameterList.add(new BasicNameValuePair("count", Integer.toString(count)));

        String query = URLEncodedUtils.format(parameterList, "UTF-8");
        url = url + '?' + query;

        HttpGet request = new HttpGet(url);

        return (MailboxResponse) makeAuthorizedRequest(request, new MailboxResponseHandler(context), null, context);
    }

    /**
     * Lists conversations with one correspondent and is always limited to the inbox by the fixed
     * folder=inbox parameter. The correspondent id is appended to the path as given, and the reply
     * must hold a conversations array for ConversationVectorHandler to read.
     */
    public ConversationsVectorResponse getConversationsBetweenCorrespondent(String correspondent, int start, int count, Context context) {
        List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("start", Integer.toString(start)));
        parameterList.add(new BasicNameValuePair("count", Integer.toString(count)));
        parameterList.add(new BasicNameValuePair("folder", "inbox"));

        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox/conversations/correspondent/" + correspondent;
        HttpGet request = new HttpGet(url + '?' + URLEncodedUtils.format(parameterList, "UTF-8"));

        return (ConversationsVectorResponse) makeAuthorizedRequest(request,new ConversationVectorHandler(context), null, context);
    }

    /**
     * Loads one conversation from an absolute URI and asks for every message with start=0 and
     * count=2147483647 (Integer.MAX_VALUE). ConversationResponseHandler parses the whole body as a
     * single conversation wrapped in a one-element vector, and noContentRunnable is passed on to
     * makeAuthorizedRequest.
     */
    public ConversationsVectorResponse getConversationByURI(String uri, Runnable noContentRunnable, Context context) {
        List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("start", Integer.toString(0)));
        parameterList.add(new BasicNameValuePair("count", Integer.toString(Integer.MAX_VALUE)));

        String query = URLEncodedUtils.format(parameterList, "UTF-8");
        String s = uri + '?' + query;

        HttpGet request = new HttpGet(s);
        return (ConversationsVectorResponse) makeAuthorizedRequest(request,new ConversationResponseHandler(context), noContentRunnable, context);
    }

    /**
     * Builds the conversation URI from the session user id and conversationId, then calls
     * getConversationByURI, so both entry points share the same paging and parsing.
     */
    public ConversationsVectorResponse getConversationById(String conversationId,Runnable noContentRunnable, Context context) {
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox/conversations/"+conversationId;
        return getConversationByURI(url,noContentRunnable, context);
    }

    /**
     * Passes a null listener, so the OK button of any error dialog only dismisses it.
     */
    public NoContentResponse sendMessage(Message message, Context context) {
        return sendMessage(message, null, context);
    }

    /**
     * Posts the message's toString() output, encoded as UTF-8, to the session user's postbox. A
     * successful response records a tracking event for the message type, and a failed one shows an
     * error dialog unless it is suppressed. A null response is returned as is, and a fresh
     * NoContentResponse is returned only when the charset is rejected.
     */
    public NoContentResponse sendMessage(Message message, DialogInterface.OnClickListener errorOKClickListener, Context context){
        final String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox/postbox";
        try{
            final StringEntity se = new StringEntity(message.toString(), "UTF-8");

            final HttpPost request = new HttpPost(url);
            request.setEntity(se);
            NoContentResponse response = (NoContentResponse) makeAuthorizedJSONRequest(request, new NoContentResponseHandler(context), context);
            if (response!=null && response.isSuccess()){
                //Submit the flurry message if we sent something
                String type = message.getType();
                if (type.equals(TYPE_TEXT)){
                    FlurryTracker.track("communication", "email");
                } else if (type.equals(TYPE_ICEBREAKER)) {
                    FlurryTracker.track("communication", "icebreakersent");
                } else if (type.equals(TYPE_LIKE)) {
                    FlurryTracker.track("communication", "liked");
                } else if (type.equals(TYPE_NUDGE)) {
                    FlurryTracker.track("communication", "nudged");
                }
            } else if (response != null && (!response.isSuccess() || response.getResponseCode() == 403)) { // error from api
                String badResponseString = "Message can not be sent at this time";

                List<ErrorResponse> errorsList = response.getErrors();
                ErrorResponse errorResponse = null;
                if(errorsList != null && !errorsList.isEmpty()) {
                    errorResponse = errorsList.get(0);
                    if(errorResponse != null)
                        badResponseString = errorResponse.getMessage();
                }

                // An error coded subscription.required shows no dialog, but the response is still
                // returned to the caller.
                boolean shouldShow = true;

                if(errorResponse != null) {
                    String code = errorResponse.getCode();
                    if(code.equals("subscription.required")) {
                        shouldShow = false;
                    }
                }

                if (shouldShow) {
                    // The builder is filled on the calling thread, but create() and show() are
                    // posted to the context's main looper. Dialogs must be created and shown on
                    // the UI thread, and this method does network work, so it runs away from that
                    // thread.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(badResponseString)
                            .setCancelable(false)
                            .setPositiveButton("OK", errorOKClickListener);

                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
            }
            return response;
        }
        catch(UnsupportedCharsetException e){
            e.printStackTrace();
        }
        return new NoContentResponse();
    }

    /**
     * Moves the given conversations to the trash folder by posting {"conversations": ...}, with
     * the array built by ConversationJSONArray from the ids. JSON or encoding failures are
     * printed, and an empty NoContentResponse is returned instead of null.
     */
    public NoContentResponse deleteConversations(Context context, String... conversationId){
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox/folders/trash";
        try {
            JSONObject jsonObject = new JSONObject();
            ConversationJSONArray jsonArray = new ConversationJSONArray(conversationId);
            jsonObject.put("conversations", jsonArray);
            StringEntity se = new StringEntity(jsonObject.toString());

            HttpPost request = new HttpPost(url);
            request.setEntity(se);
            return (NoContentResponse)makeAuthorizedJSONRequest(request, new NoContentResponseHandler(context), context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new NoContentResponse();
    }

    /**
     * Overload with no type filter and no unread filter. The (String[]) cast passes null as the
     * whole varargs array, which the full overload checks for, rather than an array that holds one
     * null.
     */
    public ConversationsVectorResponse retrieveFolderContent(String folderToRetrieve, int start, int count, Runnable runnable, Context context) {
        return retrieveFolderContent(context, folderToRetrieve, start, count, runnable, false, (String[])null );
    }
    /**
     * Pages through one mailbox folder. Each type adds its own types parameter and unreadOnly adds
     * status=unread, so inbox, start 0, count 20, unreadOnly true with types text and like gives
     * folders/inbox?start=0&count=20&types=text&types=like&status=unread. FolderResponseHandler
     * reads that folder from the reply.
     */
    public ConversationsVectorResponse retrieveFolderContent(Context context,String folderToRetrieve, int start, int count, Runnable runOnNoContent, boolean unreadOnly, String... type ) {
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + SessionPreferenceService.getSessionUserId(context) + "/mailbox/folders/" + folderToRetrieve;

        List<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
        parameterList.add(new BasicNameValuePair("start", Integer.toString(start)));
        parameterList.add(new BasicNameValuePair("count", Integer.toString(count)));

        if (null != type) {
            for (int i = 0; i < type.length; i++){
              parameterList.add(new BasicNameValuePair("types", type[i]));
            }
        }

        if(unreadOnly) {
            parameterList.add(new BasicNameValuePair("status", "unread"));
        }

        String query = URLEncodedUtils.format(parameterList, "UTF-8");
        url = url + '?' + query;


        HttpGet request = new HttpGet(url);
        return (ConversationsVectorResponse) makeAuthorizedRequest(request,new FolderResponseHandler(folderToRetrieve, context), runOnNoContent, context);
    }

    /**
     * Hides the member from the session user: they leave the user's search results and can no
     * longer write to the user.
     */
    public HideProfileResponse hideProfile(String userId, Context context) {
        // Sends a PUT with no body to me/hidden-users/{userId}, using the makeAuthorizedRequest
        // overload that takes no no-content runnable.
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + "me/hidden-users/" + userId;
        return (HideProfileResponse) makeAuthorizedRequest(new HttpPut(url), new HideProfileResponseHandler(context), context);
    }

    /**
     * Reports the member with the typed reason, details and phone number. Returns a fresh
     * NoContentResponse when the body cannot be built.
     */
    public NoContentResponse reportUser(String userId, String reason, String details, String areaCode, String prefix, String lineNumber, Context context) {
        // The report goes to the reported member's own reports path, not the session user's. The
        // body takes the form
        // {"reason":r,"details":d,"phoneNumber":{"areaCode":a,"prefix":p,"lineNumber":n}}, and
        // org.json's put drops the key for any null argument.
        String url = Settings.getCorrectUrl(context) + Settings.USERS_URL + userId + "/reports";
        try {
            JSONObject phoneNumber = new JSONObject();
            phoneNumber.put("areaCode", areaCode);
            phoneNumber.put("prefix", prefix);
            phoneNumber.put("lineNumber", lineNumber);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("reason", reason);
            jsonObject.put("details", details);
            jsonObject.put("phoneNumber", phoneNumber);
            StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");

            HttpPost request = new HttpPost(url);
            request.setEntity(se);
            return (NoContentResponse)makeAuthorizedJSONRequest(request, new NoContentResponseHandler(context), context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        return new NoContentResponse();
    }

    public IcebreakersVectorResponse retrieveIcebreakerQuestions(Context context) {
        // Fetches the icebreaker question list from the icebreaker base URL, and
        // IcebreakerResponseHandler expects the reply to be a top-level JSON array.
        String url = Settings.getCorrectUrl(context) + Settings.ICEBREAKER_URL + "/questions";

        HttpGet request = new HttpGet(url);
        return (IcebreakersVectorResponse) makeAuthorizedRequest(request, new IcebreakerResponseHandler(context), null, context);

    }
}
