/*
 * Singleton encoder that writes two fields of a value to the encoding context under the keys
 * "networkType" and "mobileSubtype".
 */
package app.core;

import java.io.IOException;

public final class NetworkStateEncoder implements p9 {
  public static final NetworkStateEncoder INSTANCE = new NetworkStateEncoder();

  public static final x5 networkTypeKey;
  public static final x5 mobileSubtypeKey;

  static {
	  networkTypeKey = x5.a("networkType");
	  mobileSubtypeKey = x5.a("mobileSubtype");
  }

  @Override
  public final void a(Object value, Object context) throws IOException {
    // value must be a Q0 and context a q9, or the casts throw ClassCastException.
    b9 info = (b9)value;
    q9 encoderContext = (q9)context;
    Q0 infoImpl = (Q0)info;
    encoderContext.a(networkTypeKey, infoImpl.a);
    encoderContext.a(mobileSubtypeKey, infoImpl.b);
  }
}
