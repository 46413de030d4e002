// Stand-in for AndroidX's SwipeRefreshLayout:
// a layout around one scrolling child that turns a pull down from the top into a refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    // How far a pull must go to refresh
    private static final int REFRESH_DISTANCE_DP = 64;

    private final int touchSlop;
    private final float refreshDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    // Where the current pull started, NaN when no pull may start
    private float downY = Float.NaN;

    /**
     * Only the XML constructor exists here; AndroidX also has SwipeRefreshLayout(Context).
     */
    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Only a flag here; AndroidX also starts or stops the spinner.
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canPull() {
        // The top is judged here by the child's scrollY; AndroidX asks whether the child can
        // scroll up.
        return isEnabled() && !refreshing && (getChildCount() == 0 || getChildAt(0).getScrollY() == 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A pull starts only while enabled and with the child at the top
            downY = canPull() ? ev.getY() : Float.NaN;
            return false;
        }
        // Take the gesture over once it goes down past the touch slop
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled()
                && ev.getY() - downY > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || Float.isNaN(downY)) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean pulledFarEnough = action == MotionEvent.ACTION_UP && ev.getY() - downY > refreshDistance;
            downY = Float.NaN;
            if (pulledFarEnough && !refreshing) {
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        }
        return true;
    }
}
