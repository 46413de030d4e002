// Stand-in for AndroidX WebKit's WebSettingsCompat.setForceDark, which no registry here serves.
package z0;

import android.webkit.WebSettings;

public final class a_2 {

    // Sets forced dark (0 off, 2 on) through the platform's WebSettings
    public static void a(WebSettings settings, int mode) {
        settings.setForceDark(mode);
    }
}
