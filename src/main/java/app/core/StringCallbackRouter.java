package app.core;

import bridge.NativeRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StringCallbackRouter extends Lambda<Unit> implements Function1<String, Unit> {
    public final int variant;
    public final NativeRequest $callback;

    public StringCallbackRouter(NativeRequest resultCallback, int i) {
        super(1);
        this.variant = i;
        this.$callback = resultCallback;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(String str) {
        switch (this.variant) {
            case 0:
                String status = str;
                Intrinsics.checkNotNullParameter(status, "status");
                this.$callback.onResult(status);
                return Unit.INSTANCE;
            case 1:
                String value = str;
                Intrinsics.checkNotNullParameter(value, "it");
                this.$callback.onResult(value);
                return Unit.INSTANCE;
            case 2:
                String value2 = str;
                Intrinsics.checkNotNullParameter(value2, "it");
                this.$callback.onResult(value2);
                return Unit.INSTANCE;
            case 3:
                String status3 = str;
                Intrinsics.checkNotNullParameter(status3, "status");
                this.$callback.onResult(status3);
                return Unit.INSTANCE;
            case 4:
                String status4 = str;
                Intrinsics.checkNotNullParameter(status4, "status");
                this.$callback.onResult(status4);
                return Unit.INSTANCE;
            case 5:
                String status5 = str;
                Intrinsics.checkNotNullParameter(status5, "status");
                this.$callback.onResult(status5);
                return Unit.INSTANCE;
            default:
                String it2 = str;
                Intrinsics.checkNotNullParameter(it2, "it");
                this.$callback.onResult(it2);
                return Unit.INSTANCE;
        }
    }
}
