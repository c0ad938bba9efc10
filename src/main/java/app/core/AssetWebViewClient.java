/*
 * Serves WebView requests from the app's bundled assets according to an ordered list of path
 * rules. For each intercepted request the rules are tried in list order. The first rule whose
 * scheme, authority and path prefix match, and that has a handler, opens the asset through that
 * handler's loader and returns it as the response. When no rule claims a request the method
 * returns null, which leaves the WebView to load it normally.
 */
package app.core;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.AssetLoaderConfig;
import app.web.AssetSource;
import app.web.PathRule;

import futures.AssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import kotlin.jvm.internal.Intrinsics;

public final class AssetWebViewClient extends WebViewClient {
    public final AssetLoaderConfig assetLoader;

    public AssetWebViewClient(AssetLoaderConfig assetLoader) {
        this.assetLoader = assetLoader;
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Uri uri = request.getUrl();
        Iterator it = this.assetLoader.rules.iterator();
        while (it.hasNext()) {
            PathRule rule = (PathRule) it.next();
            String prefix = rule.pathPrefix;
            AssetSource handler;
            // Only https requests on the rule's authority below its path prefix match.
            if (!uri.getScheme().equals("https") || !uri.getAuthority().equals(rule.authority) || !uri.getPath().startsWith(prefix)) {
                handler = null;
            } else {
                handler = rule.handler;
            }
            if (handler != null) {
                // The prefix is removed, and then a single leading slash is dropped unless the
                // path is just "/". With prefix "/assets" the path "/assets/img/a.svgz" becomes
                // "img/a.svgz".
                String path = uri.getPath().replaceFirst(prefix, "");
                WebResourceResponse response;
                try {
                    AssetLoader loader = handler.loader;
                    String assetPath;
                    if (path.length() > 1 && path.charAt(0) == '/') {
                        assetPath = path.substring(1);
                    } else {
                        assetPath = path;
                    }
                    InputStream stream = loader.context.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                    // Files ending in .svgz are gunzipped as they are read. The MIME type is
                    // guessed from the path before its leading slash is stripped, not from
                    // assetPath.
                    InputStream content = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                    String mimeType = AssetLoader.guessMimeType(path);
                    response = new WebResourceResponse(mimeType, null, content);
                } catch (IOException e) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: " + path, e);
                    // When opening fails, an empty response is still returned, so the request is
                    // answered here rather than passed on to the WebView's normal loading.
                    response = new WebResourceResponse(null, null, null);
                }
                return response;
            }
        }
        return null;
    }
}
