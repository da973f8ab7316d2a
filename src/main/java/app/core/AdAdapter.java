/*
 * Empty final class whose only content is extending zzcas while implementing zzalu.
 */
package app.core;

import com.google.android.gms.internal.ads.zzalu;
import com.google.android.gms.internal.ads.zzcas;

public final class AdAdapter extends zzcas implements zzalu {

}
