/*
 * Holder for the module names and languages of a split-install request; kind records which
 * constructor built it.
 */
package app.core;

import java.util.ArrayList;

public final class SplitInstallRequest {
   public final int kind;
   public final ArrayList languages;
   public final ArrayList moduleNames;

   public SplitInstallRequest() {
      this.kind = 0;
      this.moduleNames = new ArrayList();
      this.languages = new ArrayList();
   }

   public SplitInstallRequest(SplitInstallRequest other) {
      this.kind = 1;
      // new ArrayList copies both lists, so later changes to the source request do not reach this
      // one; kind 1 selects the detailed toString.
      this.moduleNames = new ArrayList(other.moduleNames);
      this.languages = new ArrayList(other.languages);
   }

   @Override
   public final String toString() {
      switch (this.kind) {
         case 1:
            return String.format("SplitInstallRequest{modulesNames=%s,languages=%s}", this.moduleNames, this.languages);
         default:
            // For kind 0 this falls back to Object's default class-and-hash string.
            return super.toString();
      }
   }
}
