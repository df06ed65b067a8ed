/*
 * Global map of DynamicsProcessingHolder values keyed by integer; releaseAll frees every native
 * effect and empties the map.
 */
package app.audio;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;

public abstract class EffectRegistry {
    public static final LinkedHashMap effects = new LinkedHashMap();

    public static void releaseAll() {
        LinkedHashMap linkedHashMap = effects;
        // Iterating over a copied key list lets entries be removed inside the loop without a
        // ConcurrentModificationException from the live key set.
        Iterator it = CollectionsKt.toList(linkedHashMap.keySet()).iterator();
        while (it.hasNext()) {
            int intValue = ((Number) it.next()).intValue();
            DynamicsProcessingHolder dynamicsProcessingHolder = (DynamicsProcessingHolder) linkedHashMap.get(intValue);
            if (dynamicsProcessingHolder != null) {
                dynamicsProcessingHolder.dynamicsProcessing.release();
            }
            linkedHashMap.remove(intValue);
        }
    }
}
