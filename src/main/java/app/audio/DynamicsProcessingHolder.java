/*
 * Value wrapper around one DynamicsProcessing effect, stored as the values of
 * EffectRegistry.effects. Equality and hashing defer to the wrapped effect.
 */
package app.audio;

import android.media.audiofx.DynamicsProcessing;

import kotlin.jvm.internal.Intrinsics;

public final class DynamicsProcessingHolder {
    public final DynamicsProcessing dynamicsProcessing;

    public DynamicsProcessingHolder(DynamicsProcessing dynamicsProcessing) {
        this.dynamicsProcessing = dynamicsProcessing;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicsProcessingHolder)) {
            return false;
        }
        // areEqual tolerates nulls, so two holders that both wrap null compare equal here.
        if (!Intrinsics.areEqual(this.dynamicsProcessing, ((DynamicsProcessingHolder) obj).dynamicsProcessing)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.dynamicsProcessing.hashCode();
    }

    @Override
    public final String toString() {
        // The label reads AudioEffects rather than the class name.
        return "AudioEffects(dynamicsProcessing=" + this.dynamicsProcessing + ")";
    }
}
