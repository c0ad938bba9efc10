/*
 * Coroutine body that gathers device, locale, accessibility, camera and sensor facts plus stored
 * user settings into one JSON object and sends it as the reply to a native request. invoke and
 * create each build a fresh instance bound to the same activity and request. invokeSuspend does
 * all the work in one step, without suspending. If accessibilityManager, cameraService or
 * nativeSensors is null, the call throws instead of responding.
 */
package app.core;

import kotlin.ResultKt;
import android.content.Context;
import android.content.SharedPreferences;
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
    public final MainActivity activity;
    public final NativeRequest request;

    public DeviceInfoTask(MainActivity activity, NativeRequest request, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.request = request;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        // Each call starts a fresh instance and runs it at once, with Unit as the resume value.
        return new DeviceInfoTask(this.activity, this.request, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeviceInfoTask(this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Rethrows if the coroutine was resumed with a failure.
            ResultKt.throwOnFailure(result);
            MainActivity mainActivity = this.activity;
            Uri uri = mainActivity.getIntent().getData();
            // The intent's data URI takes precedence, and the activity's pendingImportUri is the
            // fallback. Only whether either one is present gets reported.
            if (uri == null) {
                uri = mainActivity.pendingImportUri;
            }
            // getPreferences returns this activity's private preference file.
            SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
            String systemLang = Locale.getDefault().toLanguageTag();
            Intrinsics.checkNotNullExpressionValue(systemLang, "getDefault().toLanguageTag()");
            String lowerTag = systemLang.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerTag, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            // The system language tag is lowercased and a Han script subtag is removed, so
            // "zh-Hans-CN" becomes "zh-cn". A tag that ends in the script, such as "zh-Hant",
            // keeps it because no hyphen follows.
            String osLanguage = StringsKt.replace(StringsKt.replace(lowerTag, "-hans-", "-", false), "-hant-", "-", false);
            // A language saved under "lan" overrides the system language.
            String lang = prefs.getString("lan", osLanguage);
            AccessibilityManager accessibilityManager = this.activity.accessibilityManager;
            // Sonification defaults to on only when accessibility is enabled and touch exploration
            // is active.
            boolean touchExploration = false;
            if (accessibilityManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accessibilityManager");
                throw null;
            } else if (accessibilityManager.isEnabled()) {
                AccessibilityManager accessibilityManagerAgain = this.activity.accessibilityManager;
                if (accessibilityManagerAgain == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("accessibilityManager");
                    throw null;
                } else if (accessibilityManagerAgain.isTouchExplorationEnabled()) {
                    touchExploration = true;
                }
            }
            String sonificationDefault = String.valueOf(touchExploration);
            // Settings are stored as strings. The booleans below are true only for the exact text
            // "true", and cuesCount is sent as a string.
            String sonificationIsOn = prefs.getString("sonification", sonificationDefault);
            String cuesCount = prefs.getString("cuesCount", "0");
            String welcomePlayed = prefs.getString("welcomePlayed", "false");
            String welcomeOnStart = prefs.getString("welcomeOnStart", "false");
            String showScreenTaps = prefs.getString("showScreenTaps", "false");
            JSONObject info = new JSONObject();
            info.put("os", "Android");
            info.put("osLanguage", osLanguage);
            info.put("language", lang);
            info.put("sonificationIsOn", Intrinsics.areEqual(sonificationIsOn, "true"));
            CameraService cameraService = this.activity.cameraService;
            if (cameraService == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraService");
                throw null;
            }
            // getCameraIdList can throw the checked CameraAccessException, which leaves through
            // sneakyThrow.
            info.put("cameraCount", cameraService.cameraManager.getCameraIdList().length);
            info.put("cuesCount", cuesCount);
            info.put("osVersion", this.activity.androidVersion);
            info.put("manufacturer", this.activity.deviceMaker);
            info.put("model", this.activity.deviceModel);
            info.put("webViewVersion", this.activity.webviewVersion);
            info.put("welcomePlayed", Intrinsics.areEqual(welcomePlayed, "true"));
            info.put("welcomeOnStart", Intrinsics.areEqual(welcomeOnStart, "true"));
            // textZoom is the system font scale, for example 1.0 at the default text size.
            info.put("textZoom", new Float(this.activity.getResources().getConfiguration().fontScale));
            info.put("showScreenTaps", Intrinsics.areEqual(showScreenTaps, "true"));
            info.put("isLandscape", this.activity.getSavedOrientation().equals("landscape"));
            // Rotation is offered only when system auto-rotate is on and the device is not a Pixel
            // tablet.
            info.put("layoutCanRotate", ActivityState.isAutoRotateEnabled(this.activity) && !this.activity.isPixelTablet());
            info.put("cachedProjectId", this.activity.cachedProjectId);
            OrientationSensor sensors = this.activity.nativeSensors;
            // A sensor is reported as present when its sensor object is non-null.
            if (sensors != null) {
                info.put("hasMotionSensor", sensors.accelerometer != null);
                OrientationSensor sensorsAgain = this.activity.nativeSensors;
                if (sensorsAgain != null) {
                    info.put("hasMagnetSensor", sensorsAgain.magnetometer != null);
                    info.put("hasPendingImport", uri != null);
                    info.put("isChromebook", this.activity.isArcDevice());
                    // The response is sent before returning, and the same JSONObject becomes the
                    // coroutine's result.
                    this.request.respond(info.toString());
                    return info;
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
