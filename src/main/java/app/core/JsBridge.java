package app.core;

import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;

import messaging.MainHandler;

public final class JsBridge {
    public final MainHandler handler;

    public JsBridge(MainHandler eventSink) {
        this.handler = eventSink;
    }

    // Web コンテンツからのコマンドをメッセージとしてハンドラーへ送る。
    @JavascriptInterface
    public final void command(String cmd, String data, String fcn) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("data", data);
        bundle.putString("callbackId", fcn);
        MainHandler eventSink = this.handler;
        Message message = eventSink.obtainMessage();
        message.what = 1;
        message.setData(bundle);
        eventSink.sendMessage(message);
    }
}
