/*
 * Forwards a string result to a native request's onResult. Every variant does the same thing. They
 * differ only in the parameter name the null check reports, "status" or "it", so a null result
 * throws an exception naming that parameter.
 */
package app.core;

import bridge.NativeRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringCallbackRouter extends Lambda<Unit> implements Function1<String, Unit> {
    public final int variant;
    public final NativeRequest request;

    /**
     * variant affects only the message of the null check, and request receives every non-null
     * result.
     */
    public StringCallbackRouter(NativeRequest request, int variant) {
        super(1);
        this.variant = variant;
        this.request = request;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(String result) {
        // Variants 0, 3, 4 and 5 check under the name "status". Variants 1, 2 and any other value
        // check under "it".
        switch (this.variant) {
            case 0:
                Intrinsics.checkNotNullParameter(result, "status");
                this.request.onResult(result);
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter(result, "it");
                this.request.onResult(result);
                return Unit.INSTANCE;
            case 2:
                Intrinsics.checkNotNullParameter(result, "it");
                this.request.onResult(result);
                return Unit.INSTANCE;
            case 3:
                Intrinsics.checkNotNullParameter(result, "status");
                this.request.onResult(result);
                return Unit.INSTANCE;
            case 4:
                Intrinsics.checkNotNullParameter(result, "status");
                this.request.onResult(result);
                return Unit.INSTANCE;
            case 5:
                Intrinsics.checkNotNullParameter(result, "status");
                this.request.onResult(result);
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(result, "it");
                this.request.onResult(result);
                return Unit.INSTANCE;
        }
    }
}
