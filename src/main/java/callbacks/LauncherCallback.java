package callbacks;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import bridge.NativeRequest;

import state.ActivityState;

// The share chooser's result: kind 8 answers the pending share request, kind 9 the pending share-recording
// request, with the result code; the pending request is then cleared.
public final class LauncherCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public LauncherCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // The page receives the result code as text, for example "-1" for RESULT_OK.
        String resultCode = String.valueOf(result.getResultCode());
        // Any kind other than 8 takes the share-recording branch.
        if (this.kind == 8) {
            NativeRequest request = ActivityState.shareRequest;
            if (request != null) {
                request.respond(resultCode);
            }
            // Cleared even when nothing was pending, so the next share starts with no stale
            // request.
            ActivityState.shareRequest = null;
        } else {
            NativeRequest request = ActivityState.shareRecordingRequest;
            if (request != null) {
                request.respond(resultCode);
            }
            ActivityState.shareRecordingRequest = null;
        }
    }
}
