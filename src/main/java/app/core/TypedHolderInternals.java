package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.internal.overlay.zzw;
import com.google.android.gms.ads.internal.zzi;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa;
import com.google.android.gms.ads.nonagon.signalgeneration.zzam;
import com.google.android.gms.ads.nonagon.signalgeneration.zzf;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.internal.ads.zzalt;
import com.google.android.gms.internal.ads.zzaly;
import com.google.android.gms.internal.ads.zzcaa;
import com.google.android.gms.internal.ads.zzcas;
import com.google.android.gms.internal.ads.zzfmf;
import com.google.android.gms.internal.ads.zzfpo;
import com.google.android.gms.internal.ads.zzfpp;
import com.google.android.gms.internal.ads.zzfya;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.play_billing.zzu;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The library-internal kinds of TypedHolder (Mobile Ads, play-services, Play Billing, split install,
 * apksig, report writer), moved here from TypedHolder; left out of the build (README).
 */
final class TypedHolderInternals implements ValuePredicate, zzfpp, zzalt, zzfmf, zzfya, RemoteCall, TimingListener, CompletionSignal, ConnectionListener, ConnectionFailureListener, FailureListener, SuccessListener, SplitFileListener, EventTransformer, Callback {
    public int kind;
    public Object target;

    public TypedHolderInternals(ByteBuffer byteBuffer) {
        this.kind = 16;
        // Slicing fixes position 0 at the buffer's current position, so offsets given later count
        // from there.
        this.target = byteBuffer.slice();
    }

    public TypedHolderInternals(MarkableStream stream) {
        this.kind = 0;
        this.target = stream;
        // Marks with no read limit so the whole stream can be reset and read again.
        stream.mark(Integer.MAX_VALUE);
    }

    public final void writeReport(ReportElement element, BufferedWriter bufferedWriter) throws IOException {
        WriterOptions options = (WriterOptions) this.target;
        ReportWriter reportWriter = new ReportWriter(bufferedWriter, options.formatting, options.escaping, options.indentation, options.nullHandling);
        reportWriter.write(element);
        reportWriter.finish();
        // Flushes the underlying writer so the report is out even while the writer stays open.
        reportWriter.writer.flush();
    }

    /**
     * Synchronized so the listener set is not changed while it is being walked.
     */
    public final synchronized void notifyListeners(StateEvent event) {
        for (StateListener listener : (Set<StateListener>) this.target) {
            listener.onStateChanged(event);
        }
    }

    public final void setProducts(ArrayList arrayList) {
        // An empty list throws; play_pass_subs entries are left out of the check that all types
        // match.
        if (arrayList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet hashSet = new HashSet();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ProductEntry productEntry = (ProductEntry) it.next();
            if (!"play_pass_subs".equals(productEntry.productType)) {
                hashSet.add(productEntry.productType);
            }
        }
        // More than one type other than play_pass_subs is rejected.
        if (hashSet.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        this.target = zzu.zzj(arrayList);
    }

    @Override
    public final long zza() {
        return ((ByteBuffer) this.target).capacity();
    }

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        TelemetryData telemetryData = (TelemetryData) this.target;
        TelemetryServiceClient client = (TelemetryServiceClient) obj;
        TaskResultSink resultSink = (TaskResultSink) obj2;
        Api api = TelemetryApi.API;
        zaa service = ((zai) ((GmsClientBase) client).getService());
        Parcel parcel = service.zaa();
        zac.zac(parcel, telemetryData);
        service.zad(1, parcel);
        resultSink.setResult(null);
    }

    public final synchronized void loadSplitAssets(Context context, HashSet hashSet) {
        AssetManager assets = context.getAssets();
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            AssetManager assetManager = assets;
            addAssetPath(assetManager, (File) it.next());
        }
    }

    @Override
    public final void onSetupFinished(ResponseInfo responseInfo) {
        boolean z = responseInfo.responseCode == 0;
        // Marks setup as done even when it failed; the listener learns success only when the code
        // is 0.
        BillingStatus.setupDone = true;
        Object listener = this.target;
        if ((BillingReadyListener) listener != null) {
            ((BillingReadyListener) listener).onBillingReady(z);
        }
    }

    @Override
    public final void close() {
        synchronized (BillingHelper.lock) {
            BillingHelper.billingClient = null;
        }
    }

    @Override
    public final void addFile(SplitEntry entry, File file, boolean z) {
        ((Set) ((ProcessHolder) this.target).intent).add(file);
        // Any single file added with a false flag clears the shared flag, and nothing here sets it
        // back to true.
        if (!z) {
            ((AtomicBoolean) ((ProcessHolder) this.target).stream).set(false);
        }
    }

    @Override
    public final boolean test(Object obj) {
        // Returns the negation of the wrapped predicate.
        return !((ValuePredicate) this.target).test(obj);
    }

    @Override
    public final void signal() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public final StateEvent runUnwrapped(StateEvent event) {
        EventMapper mapper = (EventMapper) this.target;
        MappingCall call = new MappingCall(event, mapper);
        int code = TunnelException.CODE;
        Object result;
        try {
            // Runtime exceptions pass through unchanged; checked ones are wrapped in
            // TunnelException.
            result = call.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new TunnelException("TunnelExceptions should always be unwrapped to deal with the checked exception underneath, this message should never be seen if TunnelException is used properly.",
                    e);
        }
        return (StateEvent) result;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        ((ConnectionCallbacks) this.target).onConnected(bundle);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        ((OnConnectionFailedListener) this.target).onConnectionFailed(connectionResult);
    }

    @Override
    public final void onConnectionSuspended(int i) {
        ((ConnectionCallbacks) this.target).onConnectionSuspended(i);
    }

    @Override
    public final void zza(zzfpo zzfpoVar) {
        ((zzw) this.target).zzi(zzfpoVar);
    }

    @Override
    public final void zza(zzaly zzalyVar) {
        ((zzcas) this.target).zzd(zzalyVar);
    }

    @Override
    public final void zza(Throwable th) {
        zzt.zzo().zzu(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection");
        zzaa zzaaVar = (zzaa) this.target;
        zzf.zzc(zzaa.zzp(zzaaVar), zzaa.zzo(zzaaVar), "sgf", new Pair("sgf_reason", th.getMessage()));
        zzcaa.zzh("Failed to initialize webview for loading SDKCore. ", th);
    }

    @Override
    public final void zzb(Object obj) {
        zzam zzamVar = (zzam) obj;
        zzcaa.zze("Initialized webview successfully for SDKCore.");
    }

    @Override
    public final void zzb(MessageDigest[] messageDigestArr, long j, int i) {
        ByteBuffer byteBuffer;
        ByteBuffer byteBuffer2 = (ByteBuffer) this.target;
        // Position, limit and slice are done together under the lock because they change the
        // shared buffer state.
        synchronized (byteBuffer2) {
            ((Buffer) ((ByteBuffer) this.target)).position((int) j);
            ByteBuffer byteBuffer3 = (ByteBuffer) this.target;
            byteBuffer3.limit(byteBuffer3.position() + i);
            byteBuffer = ((ByteBuffer) this.target).slice();
        }
        for (MessageDigest messageDigest : messageDigestArr) {
            ((Buffer) byteBuffer).position(0);
            messageDigest.update(byteBuffer);
        }
    }

    @Override
    public final void zza(int i, long j) {
        zzi.zza((zzi) this.target).zzd(i, System.currentTimeMillis() - j);
    }

    @Override
    public final void zzb(int i, long j, String str) {
        zzi.zza((zzi) this.target).zze(i, System.currentTimeMillis() - j, str);
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.kind) {
            case 11:
                ((CountDownLatch) this.target).countDown();
                return;
            default:
                PackStorage packStorage = (PackStorage) this.target;
                List list = (List) result;
                // Deletes a pack file only when it is not in the returned name list and its
                // version differs from the current one.
                int a = packStorage.versionInfo.getVersionCode();
                for (File file : (ArrayList<File>) packStorage.listPackFiles()) {
                    if (!list.contains(file.getName()) && PackStorage.readVersionCode(file) != a) {
                        PackStorage.deleteFile(file);
                    }
                }
                return;
        }
    }

    @Override
    public final void onFailure(Exception e) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static final int addAssetPath(AssetManager assetManager, File file) {
        // Calls addAssetPath through reflection; the int it returns is logged and passed back.
        Object result = FileFactory.invokeMethod(assetManager, "addAssetPath", Integer.class, String.class, file.getPath());
        Log.d("SplitCompat", "addAssetPath completed with " + ((Integer) result).intValue());
        return ((Integer) result).intValue();
    }

    /**
     * Reads a DER length. The short form returns the tag itself; the long form uses the low 7 bits
     * as a byte count from 1 to 4. For example 0x82 0x01 0x00 gives 256, and 0x80 gives -1.
     */
    public static int readDerLength(int i, InputStream inputStream) {
        try {
            if ((i & 128) != 0) {
                int i2 = i & 127;
                if (i2 == 0) {
                    return -1;
                }
                if (i2 < 0 || i2 > 4) {
                    throw new IOException(StringUtils2.newBuilder("DerInputStream.getLength(): lengthTag=", i2, ", ")
                            .append(i2 < 0 ? "incorrect DER encoding." : "too big.").toString());
                }
                i = 0;
                for (; i2 > 0; i2--) {
                    // A byte read at end of stream is -1, and masking it adds 255.
                    i = (i << 8) + (inputStream.read() & 255);
                }
            }
            return i;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

}
