/*
 * Deferred action that writes one entry into the FfmpegService store and then hands the response
 * to the FlashStatusHandler.
 */
package app.core;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Stores the values under the key, then hands the response to the callback
public final class MapPutAction extends Lambda implements Function0 {
    public final FfmpegService service;
    public final String key;
    public final List values;
    public final FlashStatusHandler callback;
    public final String response;

    public MapPutAction(FfmpegService service, String key, List values, FlashStatusHandler callback, String response) {
        super(0);
        this.service = service;
        this.key = key;
        this.values = values;
        this.callback = callback;
        this.response = response;
    }

    @Override
    public final Object invoke() {
        Map map = this.service.store;
        // The put runs before the callback, so the callback can already see the new list; an entry
        // stored earlier under the same key is replaced.
        map.put(this.key, values);
        this.callback.invoke(this.response);
        return Unit.INSTANCE;
    }
}
