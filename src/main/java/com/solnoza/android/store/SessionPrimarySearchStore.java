/*
 * Saves and loads one SavedSearch through the AndroidMakoStore base class; load reads the object
 * stored under the saved-search key and casts it to SavedSearch.
 */
package com.solnoza.android.store;

import android.content.Context;

import com.solnoza.android.model.search.SavedSearch;

import org.obtebex.mobile.persistence.UID;
import org.obtebex.mobile.rt.android.persistence.mako.AndroidMakoStore;

public class SessionPrimarySearchStore extends AndroidMakoStore
{
   private static final String SAVED_SEARCH_PERSISTENCE_KEY = "savedSearchObject";

   private static SessionPrimarySearchStore myself;

   private static final UID UID = new UID(
            "com.solnoza.android.store.SessionPrimarySearchStore");

   /**
    * Built from the first Context passed in; later calls return that same instance and ignore
    * their Context.
    */
   public final static synchronized SessionPrimarySearchStore instance(
            final Context context)
   {
      if (myself == null)
      {
         myself = new SessionPrimarySearchStore(context);
      }

      return myself;
   }

   private SessionPrimarySearchStore(final Context context)
   {
      super(UID, context);
   }

   public final SavedSearch load()
   {
      return (SavedSearch) super.loadObject(SAVED_SEARCH_PERSISTENCE_KEY);
   }

   public final void persist(SavedSearch savedSearch)
   {
      persistObject(savedSearch);
   }

}
