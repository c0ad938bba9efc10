package app.web;

import android.content.Context;

import futures.AssetLoader;

/** Serves a path rule's requests from the app's assets. */
public final class AssetSource {
    public final AssetLoader loader;

    public AssetSource(Context context) {
        // Each source builds its own AssetLoader on the given context.
        this.loader = new AssetLoader(context);
    }
}
