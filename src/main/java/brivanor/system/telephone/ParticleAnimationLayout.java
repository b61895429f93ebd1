/*
 * Holds particle-animation settings on a RelativeLayout: a 2,000 ms duration, a 1,000 ms interval,
 * a repeat count of -1, a flower drawable and a linear interpolator. These are kept in fields for
 * this class and its subclasses, and the view records its current size whenever layout changes it.
 */
package brivanor.system.telephone;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import app.main.res.R;

public class ParticleAnimationLayout extends RelativeLayout {
    protected boolean fixedSize;
    protected int duration = 2000;
    protected int interval = 1000;
    protected int repeatCount = -1;
    protected int particleResId = R.drawable.ic_anim_floower;
    private Interpolator interpolator = new LinearInterpolator();
    private int width;
    private int height;

    public ParticleAnimationLayout(Context context) {
        super(context);
    }

    public ParticleAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParticleAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height stay 0 until the first size change and then track the latest layout
        // size.
        this.width = w;
        this.height = h;
    }

    public void setFixedSize(boolean fixed) {
        this.fixedSize = fixed;
    }
}
