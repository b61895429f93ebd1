/*
 * Emits rising, fading particle images on a timer. startAnimation resets the count and posts the
 * emitter runnable. Each run adds one particle and reposts itself every interval ms until the
 * count passes repeatCount. Each particle removes itself when its animation ends, and detaching
 * from the window cancels the chain.
 */
package brivanor.system.telephone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * Call-flash tab animation: every {@code interval} ms a particle rises from a random point of the
 * bottom edge and fades out over {@code duration} ms; {@code repeatCount} -1 repeats until detached.
 */
public class FlashAnimationLayout extends ParticleAnimationLayout {

    private final Random random = new Random();
    private int emitted;
    /**
     * With repeatCount 2 the runs leave emitted at 1, 2 and 3, so three particles appear before
     * the check fails; a negative count never stops.
     */
    private final Runnable emitter = new Runnable() {
        @Override
        public void run() {
            emitParticle();
            emitted++;
            if (repeatCount < 0 || emitted <= repeatCount) {
                postDelayed(this, interval);
            }
        }
    };

    public FlashAnimationLayout(Context context) {
        super(context);
    }

    public FlashAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the layout and starts emitting. */
    public void startAnimation() {
        setVisibility(VISIBLE);
        // Clearing any pending run first keeps a second call from starting a parallel chain.
        removeCallbacks(emitter);
        emitted = 0;
        post(emitter);
    }

    private void emitParticle() {
        final ImageView particle = new ImageView(getContext());
        particle.setImageResource(particleResId);
        addView(particle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        int w = particle.getDrawable().getIntrinsicWidth();
        int h = particle.getDrawable().getIntrinsicHeight();
        // The bound is at least 1 because nextInt rejects zero or less; a 300 px wide layout with
        // a 40 px particle gives x from 0 to 259.
        particle.setTranslationX(random.nextInt(Math.max(1, getWidth() - w)));
        particle.setTranslationY(Math.max(0, getHeight() - h));
        particle.animate().translationY(0).alpha(0f).setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the view keeps finished particles from piling up as children.
                        removeView(particle);
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(emitter);
        super.onDetachedFromWindow();
    }
}
