/*
 * Immutable pair of strings; the constructor takes the key first.
 */
package app.core;

public final class StringPair {
   public final String value;
   public final String key;

   public StringPair(String k, String s) {
      this.key = k;
      this.value = s;
   }
}
