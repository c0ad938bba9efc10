/*
 * Handles two kinds of activity results, chosen by the kind passed in: kind 0 finishes a pending
 * document save, and any other kind takes a picked photo URI. For a save, the bytes to write and
 * the request awaiting an answer are read from the shared ActivityState fields, which must be set
 * before the picker is launched. The request is completed with "cancelled", "OK" or "error", and
 * both fields are cleared afterwards. A picked photo is handed to a PhotoLoader started through
 * Launcher.
 */
package app.core;

import kotlin.io.CloseableKt;
import util.NativeUtils;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.async.Launcher;
import bridge.NativeRequest;
import state.ActivityState;

import edu.mit.octostudio.MainActivity;

import java.io.OutputStream;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final int kind;
    public final MainActivity activity;

    public ActivityResultHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        MainActivity mainActivity = this.activity;
        // The result object must be an ActivityResult for kind 0 and a Uri, possibly null, for any
        // other kind; otherwise the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                // Writes the pending data to the chosen document and answers the request.
                ActivityResult activityResult = (ActivityResult) result;
                Intent intent = activityResult.getData();
                Uri data = intent != null ? intent.getData() : null;
                int resultCode = activityResult.getResultCode();
                // A cancelled picker answers "cancelled" even when no URI came back.
                if (resultCode == Activity.RESULT_CANCELED) {
                    NativeRequest callback = ActivityState.saveRequest;
                    if (callback != null) {
                        callback.complete("cancelled");
                    }
                } else if (resultCode == Activity.RESULT_OK && intent != null && data != null) {
                    // Failures in opening the output stream are reported as "error" through the
                    // same catch as failures in writing.
                    try {
                        OutputStream stream = mainActivity.getContentResolver().openOutputStream(data);
                        // A null stream skips the write but still answers "OK".
                        if (stream != null) {
                            try {
                                // This throws if projectBytes is null; the catch below reports that
                                // as "error".
                                stream.write(ActivityState.projectBytes);
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(stream, e);
                                throw e;
                            }
                            CloseableKt.closeFinally(stream, null);
                        }
                        NativeRequest callback = ActivityState.saveRequest;
                        if (callback != null) {
                            callback.complete("OK");
                        }
                    } catch (Exception e) {
                        NativeRequest callback = ActivityState.saveRequest;
                        if (callback != null) {
                            callback.complete("error");
                        }
                    }
                } else {
                    // Reached for any other result code, or for OK without a returned intent or
                    // URI.
                    NativeRequest callback = ActivityState.saveRequest;
                    if (callback != null) {
                        callback.complete("error");
                    }
                }
                // Cleared after every kind-0 outcome, so the next save starts with no request or
                // bytes left over.
                ActivityState.saveRequest = null;
                ActivityState.projectBytes = null;
                return;
            default:
                Uri uri = (Uri) result;
                // A null Uri means the picker closed without a choice, and only a log line is
                // written.
                if (uri != null) {
                    Launcher.launch(new PhotoLoader(uri, mainActivity, null));
                } else {
                    NativeUtils.log("PhotoPicker No media selected");
                }
                return;
        }
    }
}
