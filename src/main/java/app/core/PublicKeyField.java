/*
 * presents a public key as an Encodable field named key, writing its encoded bytes into a separate
 * ByteEncoder and passing the result on.
 */
package app.core;

import java.io.IOException;
import java.security.PublicKey;

public final class PublicKeyField implements Encodable {
   public PublicKey publicKey;

   @Override
   public final String getName() {
      return "key";
   }

   @Override
   public final String toString() {
      // an unset key prints as an empty string here, but writeTo needs it set.
      return this.publicKey == null ? "" : this.publicKey.toString();
   }

   @Override
   public final void writeTo(ByteEncoder encoder) throws IOException {
      ByteEncoder keyEncoder = new ByteEncoder();
      byte[] encoded = this.publicKey.getEncoded();
      keyEncoder.write(encoded);
      byte[] bytes = keyEncoder.toByteArray();
      encoder.write(bytes);
   }
}
