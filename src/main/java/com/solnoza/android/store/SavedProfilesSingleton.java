/*
 * Holds the saved profiles as one shared Vector of BasicUser and adds lookup and removal by user
 * id; instance() creates it lazily, checking for null again inside a lock on the class.
 */
package com.solnoza.android.store;

import com.solnoza.android.model.user.BasicUser;

import java.util.Vector;

public class SavedProfilesSingleton extends Vector<BasicUser>
{

   private static final long serialVersionUID = 1L;

   private static SavedProfilesSingleton instance;

   private SavedProfilesSingleton()
   {}

   public static SavedProfilesSingleton instance()
   {
      if (instance == null)
      {
         synchronized (SavedProfilesSingleton.class)
         {
            if (instance == null)
            {
               instance = new SavedProfilesSingleton();
            }
         }
      }

      return instance;
   }

   /**
    * Overloads Vector.contains for String arguments; it is true when any user's id equals userId
    * exactly, with case counted.
    */
   public boolean contains(String userId)
   {
      boolean result = false;

      for (BasicUser user : this)
      {
         if (user.getUserId().equals(userId))
         {
            result = true;
            break;
         }
      }

      return result;
   }

   /**
    * Removes only the first user whose id matches; this.remove(i) is Vector's removal by index,
    * and breaking straight after keeps the index loop valid.
    */
   public void remove(String userId)
   {
      for (int i = 0; i < this.size(); i++)
      {
         BasicUser user = this.get(i);

         if (user.getUserId().equals(userId))
         {
            this.remove(i);

            break;
         }
      }

   }

}
