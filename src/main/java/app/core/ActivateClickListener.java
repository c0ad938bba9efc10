/*
 * Turns a click on a view into an "activate" message sent through the accessibility bridge, tagged
 * with the id given at construction. The same listener instance sends the same message on every
 * click.
 */
package app.core;

import android.view.View;

import a11y.AccessibilityBridge;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ActivateClickListener implements View.OnClickListener {
    public final String id;
    public final AccessibilityBridge bridge;

    public ActivateClickListener(String id, AccessibilityBridge bridge) {
        this.id = id;
        this.bridge = bridge;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // JSONObject.put declares the checked JSONException. The catch passes it on unwrapped
        // through sneakyThrow, because onClick cannot declare it.
        try {
            String id = this.id;
            AccessibilityBridge bridge = this.bridge;
            Intrinsics.checkNotNullParameter(bridge, "bridge");
            JSONObject internalPayload = new JSONObject();
            internalPayload.put("action", "activate");
            internalPayload.put("id", id);
            // The outer object repeats the id beside a nested data object, giving {"id": id,
            // "data": {"action": "activate", "id": id}}.
            JSONObject response = new JSONObject();
            response.put("id", id);
            response.put("data", internalPayload);
            String message = response.toString();
            Intrinsics.checkNotNullExpressionValue(message, "response.toString()");
            bridge.send(message);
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
