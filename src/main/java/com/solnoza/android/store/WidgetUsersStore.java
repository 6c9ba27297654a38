/*
 * Stores BasicUser entries keyed by an integer position in a database-backed object store named
 * after this class, at version 1; instance() builds it once with one INTEGER key column,
 * userPosition.
 */
package com.solnoza.android.store;

import android.content.Context;

import com.solnoza.android.model.user.BasicUser;

import java.util.HashSet;
import java.util.Set;

import org.obtebex.android.persistence.AbstractObjectStore;
import org.obtebex.android.persistence.ColumnDefintion;
import org.obtebex.android.persistence.ColumnType;

public class WidgetUsersStore extends AbstractObjectStore<BasicUser>
{
   private static final String USER_POSITION = "userPosition";

   private static WidgetUsersStore myself;

   private WidgetUsersStore(final Set<ColumnDefintion> keyNames)
   {
      super(keyNames);
   }

   public static WidgetUsersStore instance()
   {
      if (myself == null)
      {
         Set<ColumnDefintion> keyNames = new HashSet<ColumnDefintion>();
         keyNames.add(new ColumnDefintion(USER_POSITION, ColumnType.INTEGER));

         myself = new WidgetUsersStore(keyNames);
      }

      return myself;
   }

   @Override
   protected String getDatabaseName()
   {
      return WidgetUsersStore.class.getSimpleName();
   }

   @Override
   protected int getDatabaseVersion()
   {
      return 1;
   }

   public void persistUser(int userPosition, BasicUser user, Context context)
   {
      // The position is passed as an int when writing; the base class stores the user under that
      // value in the userPosition column.
      super.persist(USER_POSITION, userPosition, user, context);
   }

   public BasicUser loadUser(int userPosition, Context context)
   {
      // The lookup passes the position as its decimal string, so position 3 is looked up as "3" in
      // the same column it was written to.
      return super.get(USER_POSITION, ""+userPosition, context);
   }

}
