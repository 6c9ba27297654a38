/*
 * Response wrapper for a parsed Mailbox, filled by MailboxParser.parse. The mailbox stays null
 * until setMailbox is called.
 */
package com.solnoza.android.service.communication;

import com.solnoza.android.model.comm.Mailbox;
import com.solnoza.android.service.Response;

public class MailboxResponse extends Response {
    private Mailbox mailbox;

    public void setMailbox(Mailbox mailboxResponse) {
        this.mailbox = mailboxResponse;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }
}
