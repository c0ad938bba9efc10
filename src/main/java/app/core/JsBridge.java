package app.core;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.events.EventSink;

public final class JsBridge {
    public final EventSink handler;

    public JsBridge(EventSink eventSink) {
        this.handler = eventSink;
    }

    // Web コンテンツからのコマンドをメッセージとしてハンドラーへ送る。
    @JavascriptInterface
    public final void command(String cmd, String data, String fcn) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("data", data);
        bundle.putString("callbackId", fcn);
        EventSink eventSink = this.handler;
        Message message = eventSink.obtainMessage();
        message.what = 1;
        message.setData(bundle);
        eventSink.sendMessage(message);
    }
}
