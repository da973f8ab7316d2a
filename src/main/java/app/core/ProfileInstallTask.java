/*
 * A Runnable that defers one callback. Kinds 0 and 1 pass code and data to ProfileInstaller.a or b
 * with target as a DiagnosticsCallback, and any other kind passes them to DeviceProfileWriter.a
 * with target as the writer. The constructor takes kind last, even though kind is stored first.
 */
package app.core;

import androidx.profileinstaller.DeviceProfileWriter;
import androidx.profileinstaller.ProfileInstaller;

public final class ProfileInstallTask implements Runnable {

  // Selects which callback run() dispatches to
  public final int kind;
  public final Object target;
  public final int code;
  public final Object data;

  public ProfileInstallTask(Object target, int code, Object data, int kind) {
    this.kind = kind;
    this.target = target;
    this.code = code;
    this.data = data;
  }

  @Override
  public final void run() {
    int kind = this.kind;
    Object data = this.data;
    int code = this.code;
    Object target = this.target;
    switch (kind) {
      case 0:
        ProfileInstaller.a((ProfileInstaller.DiagnosticsCallback) target, code, data);
        return;
      case 1:
        ProfileInstaller.b((ProfileInstaller.DiagnosticsCallback) target, code, data);
        return;
      default:
        DeviceProfileWriter.a((DeviceProfileWriter) target, code, data);
        return;
    }
  }
}
