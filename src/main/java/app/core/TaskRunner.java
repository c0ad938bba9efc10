package app.core;

import kotlin.io.CloseableKt;
import util.NativeUtils;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import bridge.NativeRequest;
import audio.MicService;

import edu.mit.octostudio.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TaskRunner extends Lambda<Unit> implements Function0<Unit> {
    public final int variant;
    public final Object this$0;
    public final String url;

    public TaskRunner(Object obj, String str, int i) {
        super(0);
        this.variant = i;
        this.this$0 = obj;
        this.url = str;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        try {
            switch (this.variant) {
                case 0:
                    ((NativeRequest) this.this$0).onResult(this.url);
                    return Unit.INSTANCE;
                default:
                    MicService recordingSession = (MicService) this.this$0;
                    recordingSession.file = new File(((MainActivity) recordingSession.activity).getFilesDir(), this.url);
                    short[] shortBuffer = new short[256];
                    byte[] audioBuffer = new byte[512];
                    File file = (File) recordingSession.file;
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        NativeUtils.writeHeader(fos);
                        while (true) {
                            AtomicBoolean running = (AtomicBoolean) recordingSession.isRecording;
                            Handler handler = (Handler) recordingSession.handler;
                            if (!running.get()) {
                                break;
                            }
                            AudioRecord audioRecord = (AudioRecord) recordingSession.recorder;
                            if (audioRecord == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("audioRecorder");
                                throw null;
                            }
                            int bufferReadResult = audioRecord.read(shortBuffer, 0, 256);
                            if (bufferReadResult < 0) {
                                NativeUtils.log("getting audio buffer failed");
                                break;
                            }
                            // Each read sample is stored as two little-endian bytes.
                            int byteList = 0;
                            for (int buff : shortBuffer) {
                                int k = byteList + 1;
                                if (byteList < bufferReadResult) {
                                    audioBuffer[byteList * 2] = (byte) (buff & 255);
                                    audioBuffer[(byteList * 2) + 1] = (byte) ((buff >> 8) & 255);
                                }
                                byteList = k;
                            }
                            fos.write(audioBuffer, 0, bufferReadResult * 2);
                            Message msg = handler.obtainMessage();
                            Intrinsics.checkNotNullExpressionValue(msg, "this.handler.obtainMessage()");
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            // A copy: the loop reuses audioBuffer for the next read before the handler reads this one.
                            bundle.putByteArray("samples", java.util.Arrays.copyOf(audioBuffer, bufferReadResult * 2));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Throwable exceptionToThrowAll) {
                        try {
                            throw exceptionToThrowAll;
                        } finally {
                            CloseableKt.closeFinally(fos, exceptionToThrowAll);
                        }
                    }
                    CloseableKt.closeFinally(fos, null);
                    return Unit.INSTANCE;
            }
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
