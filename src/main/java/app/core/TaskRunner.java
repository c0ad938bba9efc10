/*
 * Runs one of two jobs as a no-argument function. Variant 0 passes the stored string to a native
 * request's onResult. Any other variant records microphone audio: it opens a file named by the
 * argument in the app's files directory, writes a header, then reads 16-bit samples from the
 * recorder. Each chunk is appended to the file and posted to the mic service's handler until
 * isRecording turns false or a read fails. AudioRecord.read blocks, so the calling thread is held
 * until recording stops.
 */
package app.core;

import kotlin.io.CloseableKt;
import util.NativeUtils;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import bridge.NativeRequest;
import audio.MicService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class TaskRunner extends Lambda<Unit> implements Function0<Unit> {
    public final int variant;
    /**
     * Either a NativeRequest or a MicService, depending on variant.
     */
    public final Object target;
    public final String argument;

    public TaskRunner(Object target, String argument, int variant) {
        super(0);
        this.variant = variant;
        this.target = target;
        this.argument = argument;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        try {
            switch (this.variant) {
                case 0:
                    ((NativeRequest) this.target).onResult(this.argument);
                    return Unit.INSTANCE;
                default:
                    MicService micService = (MicService) this.target;
                    // The file is set on the service before writing starts, and an existing file
                    // with that name is overwritten.
                    micService.file = new File(micService.activity.getFilesDir(), this.argument);
                    // 256 shorts fill at most 512 bytes, so audioBuffer always has room for one
                    // read.
                    short[] shortBuffer = new short[256];
                    byte[] audioBuffer = new byte[512];
                    File file = micService.file;
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        NativeUtils.writeHeader(fos);
                        while (true) {
                            AtomicBoolean running = micService.isRecording;
                            Handler handler = micService.handler;
                            // isRecording is checked before every read, so clearing it from
                            // another thread stops the loop after the current read.
                            if (!running.get()) {
                                break;
                            }
                            AudioRecord audioRecord = micService.recorder;
                            if (audioRecord == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("recorder");
                                throw null;
                            }
                            int bufferReadResult = audioRecord.read(shortBuffer, 0, 256);
                            // A negative count is an AudioRecord error code. The loop stops, and
                            // the file keeps what was already written.
                            if (bufferReadResult < 0) {
                                NativeUtils.log("getting audio buffer failed");
                                break;
                            }
                            // Each read sample is stored as two little-endian bytes.
                            int index = 0;
                            for (int sample : shortBuffer) {
                                int next = index + 1;
                                // Only the first bufferReadResult samples are converted. For
                                // example, 0x1234 becomes the bytes 0x34, 0x12, and -2 becomes
                                // 0xFE, 0xFF.
                                if (index < bufferReadResult) {
                                    audioBuffer[index * 2] = (byte) (sample & 255);
                                    audioBuffer[(index * 2) + 1] = (byte) ((sample >> 8) & 255);
                                }
                                index = next;
                            }
                            // Writes exactly the bytes converted from this read, two per sample.
                            fos.write(audioBuffer, 0, bufferReadResult * 2);
                            Message msg = handler.obtainMessage();
                            Intrinsics.checkNotNullExpressionValue(msg, "this.handler.obtainMessage()");
                            // Each chunk goes to the handler as a message with what set to 4, with
                            // the bytes stored under "samples".
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            // A copy: the loop reuses audioBuffer for the next read before the handler reads this one.
                            bundle.putByteArray("samples", java.util.Arrays.copyOf(audioBuffer, bufferReadResult * 2));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (Throwable thrown) {
                        try {
                            throw thrown;
                        } finally {
                            // closeFinally closes the stream and attaches any close failure to the
                            // original exception as a suppressed exception.
                            CloseableKt.closeFinally(fos, thrown);
                        }
                    }
                    // On a normal exit the stream is closed here.
                    CloseableKt.closeFinally(fos, null);
                    return Unit.INSTANCE;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
