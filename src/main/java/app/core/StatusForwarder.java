/*
 * One-argument callback that hands a status string unchanged to a StringCallbackRouter and returns
 * Unit. Both kind branches do the same thing, so no value of kind changes the result; each rejects
 * a null status through the Kotlin parameter check before forwarding.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StatusForwarder extends Lambda implements Function1 {
    public final int kind;
    public final StringCallbackRouter callback;

    public StatusForwarder(int kind, StringCallbackRouter callback) {
        super(1);
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                String status = (String) value;
                Intrinsics.checkNotNullParameter(status, "status");
                this.callback.invoke(status);
                return Unit.INSTANCE;
            }
            default: {
                String status = (String) value;
                Intrinsics.checkNotNullParameter(status, "status");
                this.callback.invoke(status);
                return Unit.INSTANCE;
            }
        }
    }
}
