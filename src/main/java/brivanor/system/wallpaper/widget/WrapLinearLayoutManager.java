/*
 * Adds no behaviour to LinearLayoutManager; both constructors pass their arguments straight
 * through, so lists laid out with it behave as with the base class.
 */
package brivanor.system.wallpaper.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager for its wallpaper and topic lists.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
