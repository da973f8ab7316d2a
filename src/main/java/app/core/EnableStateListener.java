/*
 * Animator listener that disables the held overlay, and the object zzr.zza returns for it, while
 * an animation runs. It enables both again when the animation ends or is cancelled.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.gms.ads.internal.overlay.zzr;

public final class EnableStateListener extends AnimatorListenerAdapter {
    public final zzr overlay;

    public EnableStateListener(zzr zzrVar) {
        this.overlay = zzrVar;
    }

    /**
     * Cancel enables both as well, so an animation that stops early still leaves them usable. A
     * cancelled Android animation also reports end, so enabling twice does no harm.
     */
    @Override
    public final void onAnimationCancel(Animator animator) {
        zzr zzrVar = this.overlay;
        zzrVar.setEnabled(true);
        zzr.zza(zzrVar).setEnabled(true);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        zzr zzrVar = this.overlay;
        zzrVar.setEnabled(true);
        zzr.zza(zzrVar).setEnabled(true);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        zzr zzrVar = this.overlay;
        zzrVar.setEnabled(false);
        zzr.zza(zzrVar).setEnabled(false);
    }
}
