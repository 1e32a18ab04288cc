/*
 * Keeps Action objects in a private list and runs them from the last index down to zero.
 */
package app.core;

import java.util.ArrayList;

import util.ListUtils;

final class ActionList {
   
   public ActionList() {}

   // Runs the actions in reverse order.
   public final void runAll() { 
      for (int it = ListUtils.size(items) - 1; -1 < it; it--) {
         items.get(it).run();
      }
   }

   private final ArrayList<Action> items = new ArrayList<>();
}
