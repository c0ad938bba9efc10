/*
 * Exposes a command method to the page's JavaScript and forwards each call to the given
 * MainHandler as a message with what set to 1.
 */
package app.core;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import messaging.MainHandler;

public final class JsBridge {
    public final MainHandler handler;

    public JsBridge(MainHandler handler) {
        this.handler = handler;
    }

    // Sends a command from the web content to the handler as a message.
    @JavascriptInterface
    public final void command(String cmd, String data, String callbackId) {
        // Calls through a JavaScript interface arrive on a WebView background thread, so posting a
        // message moves the work onto the handler's thread.
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("data", data);
        bundle.putString("callbackId", callbackId);
        Message message = this.handler.obtainMessage();
        message.what = 1;
        message.setData(bundle);
        this.handler.sendMessage(message);
    }
}
