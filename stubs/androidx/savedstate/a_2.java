// Stand-in for AndroidX WebKit's feature check (WebViewFeature.isFeatureSupported), which no registry here serves.
package androidx.savedstate;

import android.os.Build;

public final class a_2 {

    // Whether the WebView supports a feature: FORCE_DARK where the platform's WebSettings has it (SDK 29 and up)
    public static boolean g(String feature) {
        return "FORCE_DARK".equals(feature) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
