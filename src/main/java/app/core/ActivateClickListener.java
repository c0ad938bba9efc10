package app.core;

import android.view.View;

import a11y.AccessibilityBridge;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ActivateClickListener implements View.OnClickListener {
    public final String id;
    public final AccessibilityBridge bridge;

    public ActivateClickListener(String str, AccessibilityBridge bridge) {
        this.id = str;
        this.bridge = bridge;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            String id = this.id;
            AccessibilityBridge this$0 = this.bridge;
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            JSONObject internalPayload = new JSONObject();
            internalPayload.put("action", "activate");
            internalPayload.put("id", id);
            JSONObject response = new JSONObject();
            response.put("id", id);
            response.put("data", internalPayload);
            String abortAction = response.toString();
            Intrinsics.checkNotNullExpressionValue(abortAction, "response.toString()");
            this$0.send(abortAction);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
