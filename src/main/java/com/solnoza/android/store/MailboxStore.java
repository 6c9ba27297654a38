/*
 * Persists a Mailbox through the AndroidMakoStore base class under this store's UID.
 */
package com.solnoza.android.store;

import com.solnoza.android.model.comm.Mailbox;

import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.rt.android.persistence.mako.AndroidMakoStore;

/**
 * The single instance is built when the class is initialised; load reads the object saved under
 * the mailbox key and casts it to Mailbox, and persist passes a mailbox to the base class.
 */
public class MailboxStore extends AndroidMakoStore
{
   private static final MailboxStore myself;

   private static final String MAlBOX_PERSISTENCE = "solnozaMailboxObject";

   private static final UID UID = new UID("com.solnoza.android.store.MailboxStore");

   static
   {
      myself = new MailboxStore();
   }

   public final static synchronized MailboxStore instance()
   {
      return myself;
   }

   private MailboxStore()
   {
      super(UID);
   }

   public final Mailbox load()
   {
      return (Mailbox) super.loadObject(MAlBOX_PERSISTENCE);
   }

   public final void persist(Mailbox mailbox)
   {
      persistObject(mailbox);
   }

}
