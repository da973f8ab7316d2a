/*
 * Dispatches incoming binder transactions by code. handleRequest serves two asset-pack requests:
 * updating the extraction service's foreground state (code 2) and clearing stored pack files (code
 * 3). handleCallback turns split-install callback codes 2 to 13 into log lines and, for two of
 * them, results on a completion source. Both methods read the arguments, check the interface
 * token, then cast this to the concrete service or callback type, so the running object must be
 * that type. Requests are served only when the caller passes the context check and its UID owns
 * com.android.vending; otherwise the callback gets an empty Bundle. Unhandled codes return false.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

import java.util.Arrays;

public abstract class AssetPackServiceStub extends BinderStub {
    public AssetPackServiceStub(String descriptor, int version) {
        super(descriptor, version);
    }

    @Override // app.core.BinderStub
    public boolean handleRequest(int code, Parcel data) throws RemoteException {
        AssetPackService service;
        // stub stays null when the caller sends a null binder; both request branches fill it the
        // same way.
        IAssetPackExtractionServiceCallback stub = null;
        if (code == 2) {
            Bundle bundle = (Bundle) ParcelHelper.createTyped(data, Bundle.CREATOR);
            IBinder readStrongBinder = data.readStrongBinder();
            if (readStrongBinder != null) {
                // queryLocalInterface returns the object itself when the caller is in the same
                // process; otherwise the raw binder is wrapped in a proxy that transacts across
                // processes.
                IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                if (queryLocalInterface instanceof IAssetPackExtractionServiceCallback) {
                    stub = (IAssetPackExtractionServiceCallback) queryLocalInterface;
                } else {
                    stub = new IAssetPackExtractionServiceCallback(readStrongBinder);
                }
            }
            ParcelHelper.enforceInterface(data);
            service = (AssetPackService) this;
            // Locking the service makes concurrent update calls run one after the other; the
            // storage-clearing branch below does not take this lock.
            synchronized (service) {
                service.logger.info("updateServiceState AIDL call");
                // Both checks must pass: the check on the context, and that the calling UID's
                // packages include com.android.vending. getPackagesForUid may return null, which
                // counts as a failure.
                if (PermissionChecker.isPlayStoreCaller(service.context)) {
                    String[] packagesForUid = service.context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
                    if (packagesForUid != null && Arrays.asList(packagesForUid).contains("com.android.vending")) {
                        // A missing action_type reads as 0, which falls into the unknown-action
                        // branch.
                        int i = bundle.getInt("action_type");
                        // The callback is stored before the action is examined, so even an unknown
                        // action replaces the stored callback.
                        service.connection.setCallback(stub);
                        if (i == 1) {
                            int sdk = Build.VERSION.SDK_INT;
                            // Notification channels exist only from API 26, so the channel is
                            // created only there; older versions build the notification without a
                            // channel.
                            if (sdk >= 26) {
                                service.ensureChannel(bundle.getString("notification_channel_name"));
                            }
                            service.foregroundState.setForeground(true);
                            ExtractionConnection connection = service.connection;
                            String string = bundle.getString("notification_title");
                            String string2 = bundle.getString("notification_subtext");
                            // The timeout defaults to 600000 ms, or ten minutes, and is applied
                            // only on API 26 and above through setTimeoutAfter. Below that, the
                            // builder gets priority -2, the minimum, and no timeout.
                            long j = bundle.getLong("notification_timeout", 600000L);
                            Parcelable parcelable = bundle.getParcelable("notification_on_click_intent");
                            Notification.Builder builder = sdk >= 26 ? ShortcutPinner.createNotificationBuilder(service.context).setTimeoutAfter(j) : new Notification.Builder(service.context).setPriority(-2);
                            if (parcelable instanceof PendingIntent) {
                                builder.setContentIntent((PendingIntent) parcelable);
                            }
                            // A missing title or subtext falls back to a fixed English string.
                            builder.setSmallIcon(android.R.drawable.stat_sys_download).setOngoing(false).setContentTitle(string == null ? "Downloading additional file" : string).setSubText(string2 == null ? "Transferring" : string2);
                            int i2 = bundle.getInt("notification_color");
                            // A color of 0, which is also what a missing key returns, leaves the
                            // color and visibility at their defaults. Any other value sets the
                            // color and sets visibility -1, which hides the notification on the
                            // lock screen.
                            if (i2 != 0) {
                                builder.setColor(i2).setVisibility(-1);
                            }
                            // The notification is set on the connection before bindService is
                            // called, so it is already present whenever the connection reacts to
                            // the bind. Flag 1 is BIND_AUTO_CREATE, which creates the service if
                            // it is not running.
                            connection.notification = builder.build();
                            Context context = service.context;
                            service.context.bindService(new Intent(context, ExtractionForegroundService.class), service.connection, 1);
                        } else if (i == 2) {
                            // Stopping clears the foreground flag first, then stops the
                            // connection.
                            service.foregroundState.setForeground(false);
                            service.connection.stop();
                        } else {
                            service.logger.warning("Unknown action type received: %d", Integer.valueOf(i));
                            stub.sendResult(new Bundle());
                        }
                    } else {
                        stub.sendResult(new Bundle());
                    }
                } else {
                    stub.sendResult(new Bundle());
                }
            }
            // Code 2 reports the transaction as handled whether or not the caller was accepted.
            return true;
        } else if (code != 3) {
            return false;
        } else {
            Bundle bundle2 = (Bundle) ParcelHelper.createTyped(data, Bundle.CREATOR);
            IBinder readStrongBinder2 = data.readStrongBinder();
            if (readStrongBinder2 != null) {
                IInterface queryLocalInterface2 = readStrongBinder2.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetPackExtractionServiceCallback");
                if (queryLocalInterface2 instanceof IAssetPackExtractionServiceCallback) {
                    stub = (IAssetPackExtractionServiceCallback) queryLocalInterface2;
                } else {
                    stub = new IAssetPackExtractionServiceCallback(readStrongBinder2);
                }
            }
            ParcelHelper.enforceInterface(data);
            service = (AssetPackService) this;
            service.logger.info("clearAssetPackStorage AIDL call", new Object[0]);
            Context context2 = service.context;
            if (PermissionChecker.isPlayStoreCaller(context2)) {
                String[] packagesForUid = context2.getPackageManager().getPackagesForUid(Binder.getCallingUid());
                if (packagesForUid != null && Arrays.asList(packagesForUid).contains("com.android.vending")) {
                    // Clears the pack files directory, then replies through transaction code 4
                    // instead of sendResult. The leading 1 marks the Bundle as present, the usual
                    // layout for a nullable typed Parcelable.
                    StorageFiles.clearDirectory(service.storage.getPackFiles());
                    Bundle bundle3 = new Bundle();
                    Parcel parcel = stub.obtainParcel();
                    parcel.writeInt(1);
                    bundle3.writeToParcel(parcel, 0);
                    stub.transact(4, parcel);
                    return true;
                }
            }
            // Rejected callers get an empty Bundle through sendResult, and the call still counts
            // as handled.
            stub.sendResult(new Bundle());
            return true;
        }
    }

    @Override // app.core.BinderStub
    public boolean handleCallback(int code, Parcel data) {
        Bundle bundle;
        int readInt;
        SplitInstallServiceCallback callback;

        // Each handled code reads its arguments, checks the interface token and registers
        // completionSource with the listener's manager before logging. Only codes 2 and 6 settle
        // the source.
        switch (code) {
            case 2:
                readInt = data.readInt();
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                SessionManager sessionManager = callback.listener.manager;
                InstallTaskSource taskSource = callback.completionSource;
                sessionManager.register(taskSource);
                SplitInstallLog.logger.debug("onStartInstall(%d)", Integer.valueOf(readInt));
                // The int read first becomes the task's result; for example, onStartInstall(5)
                // completes the task with 5.
                taskSource.setResult(readInt);
                return true;
            case 3:
                readInt = data.readInt();
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onCompleteInstall(%d)", Integer.valueOf(readInt));
                return true;
            case 4:
                readInt = data.readInt();
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onCancelInstall(%d)", Integer.valueOf(readInt));
                return true;
            case 5:
                readInt = data.readInt();
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onGetSession(%d)", Integer.valueOf(readInt));
                return true;
            case 6:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                SessionManager sessionManager2 = callback.listener.manager;
                InstallTaskSource taskSource2 = callback.completionSource;
                sessionManager2.register(taskSource2);
                // A missing error_code reads as 0 and still fails the task with code 0.
                int errorCode = bundle.getInt("error_code");
                SplitInstallLog.logger.error("onError(%d)", Integer.valueOf(errorCode));
                taskSource2.setException(new SplitInstallException(errorCode));
                return true;
            case 7:
                // The bundle list is read only to advance through the parcel and is then
                // discarded.
                data.createTypedArrayList(Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onGetSessionStates", new Object[0]);
                return true;
            case 8:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onDeferredUninstall", new Object[0]);
                return true;
            case 9:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onDeferredInstall", new Object[0]);
                return true;
            case 10:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onGetSplitsForAppUpdate", new Object[0]);
                return true;
            case 11:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onCompleteInstallForAppUpdate", new Object[0]);
                return true;
            case 12:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onDeferredLanguageInstall", new Object[0]);
                return true;
            case 13:
                bundle = (Bundle) SplitParcelHelper.createTyped(data, Bundle.CREATOR);
                SplitParcelHelper.enforceInterface(data);
                callback = (SplitInstallServiceCallback) this;
                callback.listener.manager.register(callback.completionSource);
                SplitInstallLog.logger.debug("onDeferredLanguageUninstall", new Object[0]);
                return true;
            // Unknown codes return false without reading data.
            default:
                return false;
        }
    }
}
