/*
 * Draws a pulsing backdrop. The constructor adds three equal circle views at the centre, ahead of
 * any other children, and builds one AnimatorSet that scales each ring from 1 to 4 times its size
 * while fading it out, repeating forever. startRippleAnimation reveals the rings and starts the
 * set; stopRippleAnimation ends it and hides them again.
 */
package mcn.ssgdfm.com.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that draws rings growing out from its centre, behind its children, while the
 * ripple animation runs.
 */
public class RippleLayout extends RelativeLayout {

    private static final int RING_COUNT = 3;
    private static final long DURATION = 3000;
    private static final float MAX_SCALE = 4f;

    private final List<View> mRings = new ArrayList<>();
    private AnimatorSet mAnimator;

    public RippleLayout(Context context) {
        this(context, null);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x553f51b5);
        // The ring size is 64 dp in pixels; at density 2.0 that is 128 px, which the scale
        // animation grows to 512 px.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        List<Animator> animators = new ArrayList<>();

        for (int i = 0; i < RING_COUNT; i++) {
            View ring = new Ring(context, paint);
            LayoutParams params = new LayoutParams(size, size);
            params.addRule(CENTER_IN_PARENT, TRUE);
            ring.setVisibility(INVISIBLE);
            // Inserting at index i puts the rings at positions 0 to 2, so children added later are
            // drawn over them.
            addView(ring, i, params);
            mRings.add(ring);

            // Staggers the rings evenly over one cycle: delays of 0, 1000 and 2000 ms for three
            // rings of 3000 ms.
            long delay = i * DURATION / RING_COUNT;
            animators.add(repeat(ObjectAnimator.ofFloat(ring, "scaleX", 1f, MAX_SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ring, "scaleY", 1f, MAX_SCALE), delay));
            animators.add(repeat(ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f), delay));
        }

        mAnimator = new AnimatorSet();
        mAnimator.playTogether(animators);
    }

    private static Animator repeat(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(DURATION);
        animator.setStartDelay(delay);
        return animator;
    }

    public void startRippleAnimation() {
        // A second call while the set is running returns early instead of starting it again.
        if (mAnimator.isRunning()) {
            return;
        }
        for (View ring : mRings) {
            ring.setVisibility(VISIBLE);
        }
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        mAnimator.end();
        for (View ring : mRings) {
            ring.setVisibility(INVISIBLE);
        }
    }

    private static class Ring extends View {
        private final Paint mPaint;

        Ring(Context context, Paint paint) {
            super(context);
            mPaint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle uses the smaller side, so a non-square ring still draws a round shape
            // centred in its bounds.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
