/*
 * Stores the session User in a database-backed object store named after this class, at version 1.
 * instance() builds the store once with a single BLOB key column, and persistSessionUser and
 * loadSessionUser both address that column with one fixed item name, so they read and write the
 * same entry.
 */
package com.solnoza.android.store;

import android.content.Context;

import com.solnoza.android.model.user.User;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;
import org.obtebex.android.persistence.ColumnDefintion;
import org.obtebex.android.persistence.ColumnType;

public class UserStore extends AbstractObjectStore<User>
{
   private static final String SESSIONUSERINFO = "SESSIONUSERINFO";
   private static final String SESSIONUSERINFO_COLUMN_ITEM = "userInfoColumn";

   private static UserStore myself;

   private UserStore(final Set<ColumnDefintion> keyNames)
   {
      super(keyNames);
   }

   /**
    * Created lazily on the first call; the column set is built only then.
    */
   public static UserStore instance()
   {
      if (myself == null)
      {
         Set<ColumnDefintion> keyNames = new HashSet<ColumnDefintion>();
         keyNames.add(new ColumnDefintion(SESSIONUSERINFO, ColumnType.BLOB));

         myself = new UserStore(keyNames);
      }

      return myself;
   }

   @Override
   protected String getDatabaseName()
   {
      return UserStore.class.getSimpleName();
   }

   @Override
   protected int getDatabaseVersion()
   {
      // Version 1 is handed to the base class along with the name "UserStore" from getSimpleName.
      return 1;
   }

   public void persistSessionUser(User user, Context context)
   {
      super.persist(SESSIONUSERINFO, SESSIONUSERINFO_COLUMN_ITEM, user, context);
   }

   public User loadSessionUser(Context context)
   {
      return super.get(SESSIONUSERINFO, SESSIONUSERINFO_COLUMN_ITEM, context);
   }

}
