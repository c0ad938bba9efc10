package app.core;

import kotlin.ResultKt;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.accessibility.AccessibilityManager;

import camera.CameraService;
import bridge.NativeRequest;
import kotlinx.coroutines.CoroutineScope;
import state.ActivityState;

import edu.mit.octostudio.MainActivity;

import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class DeviceInfoTask extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final MainActivity this$0;
    public final NativeRequest request;

    public DeviceInfoTask(MainActivity mainActivity, NativeRequest request, Continuation continuation) {
        super(2, continuation);
        this.this$0 = mainActivity;
        this.request = request;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return new DeviceInfoTask(this.this$0, this.request, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeviceInfoTask(this.this$0, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            MainActivity mainActivity = this.this$0;
            Uri uri = mainActivity.getIntent().getData();
            if (uri == null) {
                uri = mainActivity.pendingImportUri;
            }
            SharedPreferences prefs = mainActivity.getPreferences(0);
            String systemLang = Locale.getDefault().toLanguageTag();
            Intrinsics.checkNotNullExpressionValue(systemLang, "getDefault().toLanguageTag()");
            String lowerCase = systemLang.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            String systemLang2 = StringsKt.replace(StringsKt.replace(lowerCase, "-hans-", "-", false), "-hant-", "-", false);
            String lang = prefs.getString("lan", systemLang2);
            AccessibilityManager accessibilityManager = this.this$0.accessibilityManager;
            boolean z = false;
            if (accessibilityManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("am");
                throw null;
            } else if (accessibilityManager.isEnabled()) {
                AccessibilityManager accessibilityManager2 = this.this$0.accessibilityManager;
                if (accessibilityManager2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("am");
                    throw null;
                } else if (accessibilityManager2.isTouchExplorationEnabled()) {
                    z = true;
                }
            }
            String sonificationDefault = String.valueOf(z);
            String sonificationIsOn = prefs.getString("sonification", sonificationDefault);
            String cuesCount = prefs.getString("cuesCount", "0");
            String welcomePlayed = prefs.getString("welcomePlayed", "false");
            String welcomeOnStart = prefs.getString("welcomeOnStart", "false");
            String showScreenTaps = prefs.getString("showScreenTaps", "false");
            JSONObject obj = new JSONObject();
            obj.put("os", "Android");
            obj.put("osLanguage", systemLang2);
            obj.put("language", lang);
            obj.put("sonificationIsOn", Intrinsics.areEqual(sonificationIsOn, "true"));
            CameraService cameraState = this.this$0.cameraService;
            if (cameraState == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraService");
                throw null;
            }
            obj.put("cameraCount", ((CameraManager) cameraState.cameraManager).getCameraIdList().length);
            obj.put("cuesCount", cuesCount);
            obj.put("osVersion", this.this$0.androidVersion);
            obj.put("manufacturer", this.this$0.deviceMaker);
            obj.put("model", this.this$0.deviceModel);
            obj.put("webViewVersion", this.this$0.webviewVersion);
            obj.put("welcomePlayed", Intrinsics.areEqual(welcomePlayed, "true"));
            obj.put("welcomeOnStart", Intrinsics.areEqual(welcomeOnStart, "true"));
            obj.put("textZoom", new Float(this.this$0.getResources().getConfiguration().fontScale));
            obj.put("showScreenTaps", Intrinsics.areEqual(showScreenTaps, "true"));
            obj.put("isLandscape", this.this$0.getSavedOrientation().equals("landscape"));
            obj.put("layoutCanRotate", ActivityState.isAutoRotateEnabled(this.this$0) && !this.this$0.isPixelTablet());
            obj.put("cachedProjectId", this.this$0.cachedProjectId);
            OrientationSensor locationSource = this.this$0.nativeSensors;
            if (locationSource != null) {
                obj.put("hasMotionSensor", locationSource.accelerometer != null);
                OrientationSensor locationSource2 = this.this$0.nativeSensors;
                if (locationSource2 != null) {
                    obj.put("hasMagnetSensor", locationSource2.magnetometer != null);
                    obj.put("hasPendingImport", uri != null);
                    obj.put("isChromebook", this.this$0.isArcDevice());
                    this.request.respond(obj.toString());
                    return obj;
                }
                Intrinsics.throwUninitializedPropertyAccessException("nativeSensors");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("nativeSensors");
            throw null;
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
