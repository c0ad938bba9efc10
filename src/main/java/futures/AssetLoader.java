package futures;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/** Opens the app's assets for the web view: the context they are read from, and their MIME types. */
public final class AssetLoader {
    public final Context context;

    public AssetLoader(Context context) {
        this.context = context;
    }

    public static String guessMimeType(String path) {
        // Checked first so .js files always get this type, whatever the lookups below would say.
        if (path.endsWith(".js")) {
            return "application/javascript";
        }
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        }
        // Falls back to text/plain when neither lookup knows the name.
        return mimeType == null ? "text/plain" : mimeType;
    }
}
