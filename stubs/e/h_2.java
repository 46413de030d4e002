// Stand-in for AndroidX's base activity (AppCompatActivity), which no registry here serves:
// a plain Activity whose field h does the default back press.
package e;

import android.app.Activity;

public class h_2 extends Activity {

    public final BackDispatcher h = new BackDispatcher();

    public class BackDispatcher {
        // The default back press: finish the activity, as the platform's own back does
        public void b() {
            finish();
        }
    }
}
