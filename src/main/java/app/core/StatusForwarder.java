package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Both kinds forward the status unchanged to the callback.
 */
public final class StatusForwarder extends Lambda implements Function1 {
    public final int kind;
    public final StringCallbackRouter callback;

    public StatusForwarder(int kind, StringCallbackRouter callback) {
        super(1);
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String str = (String) obj;
                // A null status fails here before reaching the callback.
                Intrinsics.checkNotNullParameter(str, "status");
                this.callback.invoke(str);
                return Unit.INSTANCE;
            }
            default: {
                String str2 = (String) obj;
                Intrinsics.checkNotNullParameter(str2, "status");
                this.callback.invoke(str2);
                return Unit.INSTANCE;
            }
        }
    }
}
