/*
 * Value object naming an encoding. A null name is rejected at construction, and equality, hashing
 * and toString all depend only on the name.
 */
package app.core;

public final class Encoding {
   public final String name;

   public Encoding(String name) {
      if (name == null) {
         throw new NullPointerException("name is null");
      } else {
         this.name = name;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Encoding)) {
         return false;
      } else {
         String otherName = ((Encoding)other).name;
         return this.name.equals(otherName);
      }
   }

   @Override
   public final int hashCode() {
      // XOR with 1000003 still maps equal names to equal hashes, so hashCode stays consistent with
      // equals.
      return this.name.hashCode() ^ 1000003;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Encoding{name=\"");
      builder.append(this.name);
      builder.append("\"}");
      // Example: new Encoding("utf8") prints as Encoding{name="utf8"}.
      return builder.toString();
   }
}
