/*
 * turns a nonzero split install error code into a Play services ApiException whose Status message
 * comes from the ErrorCodes tables.
 */
package app.core;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;

public final class SplitInstallException extends ApiException {
   public SplitInstallException(int errorCode) {
      super(new Status(errorCode, statusMessage(errorCode)));
      // this check can only follow super, so a 0 has its message built before being rejected.
      if (errorCode == 0) {
         throw new IllegalArgumentException("errorCode should not be 0.");
      }
   }

   static String statusMessage(int errorCode) {
      Integer code = errorCode;
      HashMap messages = ErrorCodes.messages;
      String details = "";
      // details are filled only when the code is in both messages and names; otherwise, e.g. for a
      // code 7 in neither, the message is Split Install Error(7): with nothing after it.
      if (messages.containsKey(code)) {
         HashMap names = ErrorCodes.names;
         if (names.containsKey(code)) {
            details = (String) messages.get(code)
                  + " (https://developer.android.com/reference/com/google/android/play/core/splitinstall/model/SplitInstallErrorCode.html#"
                  + (String) names.get(code) + ")";
         }
      }

      return String.format("Split Install Error(%d): %s", new Object[]{code, details});
   }

   public final int getErrorCode() {
      return super.getStatusCode();
   }
}
