// Stand-in for the core library's font request callback: the one call futures.WrappedRunnable makes.
package fonts;

import android.graphics.Typeface;

public interface FontListener {
    void onFontReady(Typeface typeface);
}
