/*
 * Renders one mailbox row for a conversation: a photo or gender placeholder, the name, the
 * subject, the first message body, an unread marker and an optional deletion checkbox. initialize
 * fills the inflated layout and starts an asynchronous thumbnail download. The download's result
 * is applied only if the row still shows the same correspondent.
 */
package com.solnoza.android.widgets.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.model.comm.Conversation;
import com.solnoza.android.model.comm.Message;
import com.solnoza.android.model.image.ImageTypeEnum;
import com.solnoza.android.model.image.PhotoData;
import com.solnoza.android.model.image.PhotoTaskParams;
import com.solnoza.android.model.user.BasicUser;
import com.solnoza.android.service.search.SearchResponseParser;
import com.solnoza.android.store.MailboxDataHandler;
import com.solnoza.android.utilities.PhotoTask;

import org.obtebex.mobile.util.text.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailView extends RelativeLayout {
	private static final Logger log = LoggerFactory.getLogger(EmailView.class);
	/**
	 * Replaced on each initialize call; DownloadThumbTask compares against it when its download
	 * finishes.
	 */
	private BasicUser correspondent;

	private class DownloadThumbTask extends PhotoTask {
		String userId;

		public DownloadThumbTask(Context context, String userIdParam) {
			super(context, userIdParam, false);
			userId = userIdParam;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			BasicUser current = getCorrespondent();
			// The id check drops a thumbnail that arrives after initialize has moved the row to
			// someone else. For example, a download for user A that finishes once the row shows
			// user B is discarded.
			if ((result != null) && (current != null) && (userId.equals(current.getUserId()))) {
				ImageView image = (ImageView) findViewById(R.id.email_picture);
				image.setImageBitmap(result);

			}
		}
	}

	public EmailView(Context context, Conversation conversation, boolean isEditable, int mailboxId) {
		super(context);
		LayoutInflater li = LayoutInflater.from(context);
		View emailInterface = li.inflate(R.layout.mailbox_email, null);
		addView(emailInterface);
		initialize(conversation, isEditable, mailboxId);
	}

	public void initialize(Conversation conversation, boolean isEditable, int mailboxId) {
		CheckBox deletionCheckBox = (CheckBox) findViewById(R.id.email_checkbox);
		ImageView imageView = (ImageView) findViewById(R.id.email_picture);
		TextView nameView = (TextView) findViewById(R.id.email_name);
		TextView textView = (TextView) findViewById(R.id.email_subject);
		TextView messageView = (TextView) findViewById(R.id.email_message);
		TextView newView = (TextView) findViewById(R.id.email_new);

		// Parsed on every initialize; when the result is null, the picture and the name are left
		// untouched.
		BasicUser conversant = SearchResponseParser.parseBasicUser(conversation.getCorrespondent());
		setCorrespondent(conversant);
		BasicUser correspondent = getCorrespondent();

		// The first element of the message list supplies both the body preview and the unread
		// status.
		Message message = (Message) conversation.getMessages().elementAt(0);

		if (correspondent != null) {
			PhotoData primary = correspondent.getPrimaryPhoto();
			if (primary != null) {
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Clears any earlier picture so it does not stay visible while the new thumbnail
				// downloads.
				imageView.setImageBitmap(null);
				new DownloadThumbTask(getContext(), correspondent.getUserId()).execute(new PhotoTaskParams(primary, ImageTypeEnum.THUMB));

			} else {
				// Without a photo, the placeholder depends on gender; when Text.isNull reports no
				// gender, no image is set at all.
				String gender = correspondent.getGender();
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (!Text.isNull(gender)) {
					if (correspondent.isMale(getContext())) {
						imageView.setImageResource(R.drawable.man_results);
					} else {
						imageView.setImageResource(R.drawable.woman_results);
					}
				}
			}

			String name = correspondent.getFirstName();
			// An empty first name is shown as "Solnoza User".
			if (Text.equals("", name)) {
				name = "Solnoza User";
			}

			nameView.setText(name);
		}

		// colors the subject depending on whether it is suppressed
		if (conversation.isSubjectSuppressed()) {
			textView.setTextColor(getResources().getColor(R.color.lavender));
		} else {
			textView.setTextColor(getResources().getColor(R.color.white));
		}

		textView.setText(conversation.getSubject());

		if (message != null) {
			messageView.setText(message.getBody());
			// The sent box never shows the new marker.
			if (Text.equals(message.getStatus(), "unread") && mailboxId != MailboxDataHandler.SENT_CONSTANT) {
				newView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the marker's space in the row layout.
				newView.setVisibility(View.INVISIBLE);
			}
		}

		if (isEditable) {
			deletionCheckBox.setChecked(conversation.isChecked());
			deletionCheckBox.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the checkbox from the layout entirely when deletion is not offered.
			deletionCheckBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the on-screen checkbox; the conversation's checked state is not updated here.
	 */
	public void setChecked(boolean isChecked) {
		CheckBox deletionCheckBox = (CheckBox) findViewById(R.id.email_checkbox);
		deletionCheckBox.setChecked(isChecked);
	}

	private void setCorrespondent(BasicUser correspondent) {
		this.correspondent = correspondent;
	}

	private BasicUser getCorrespondent() {
		return correspondent;
	}

}
