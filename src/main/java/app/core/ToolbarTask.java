/*
 * Runnable that applies one action to a toolbar when run: action 0 collapses its expanded action
 * view, and any other value invalidates its menu.
 */
package app.core;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTask implements Runnable {
   public final int action;
   public final Toolbar toolbar;

   public ToolbarTask(Toolbar toolbar, int i) {
      this.action = i;
      this.toolbar = toolbar;
   }

   public final void run() {
      switch (this.action) {
         case 0:
            this.toolbar.collapseActionView();
            return;
         default:
            this.toolbar.invalidateMenu();
            return;
      }
   }
}
