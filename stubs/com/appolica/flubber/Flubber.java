// Replacement of library Flubber (com.appolica.flubber), written from its callers in this project:
// rux/app/utils/UIUtils.java (with, animation, repeatCount, duration, listener, createFor) and the presets
// SLIDE_DOWN, SLIDE_UP, ALPHA named by SettingsFragment, QnrActivity, the reward/nearby adapters and
// CustomMapFragment. Builds platform ObjectAnimators.
package com.appolica.flubber;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public class Flubber {

    /** Makes the animator of one kind of animation for a view. */
    public interface AnimationProvider {

        Animator createAnimationFor(View view);
    }

    public enum AnimationPreset implements AnimationProvider {
        /** Comes down into place from one own height above. */
        SLIDE_DOWN {
            @Override
            public Animator createAnimationFor(View view) {
                return ObjectAnimator.ofFloat(view, new SlideProperty(-1), 0f, 1f);
            }
        },
        /** Comes up into place from one own height below. */
        SLIDE_UP {
            @Override
            public Animator createAnimationFor(View view) {
                return ObjectAnimator.ofFloat(view, new SlideProperty(1), 0f, 1f);
            }
        },
        /** Fades in from transparent. */
        ALPHA {
            @Override
            public Animator createAnimationFor(View view) {
                return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
            }
        }
    }

    public static AnimationBuilder with() {
        return new AnimationBuilder();
    }

    public static class AnimationBuilder {

        private AnimationProvider animation = AnimationPreset.ALPHA;
        private int repeatCount = 0;
        private long duration = 300;
        private Animator.AnimatorListener listener;

        public AnimationBuilder animation(AnimationProvider animation) {
            this.animation = animation;
            return this;
        }

        public AnimationBuilder repeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** May be null: no listener. */
        public AnimationBuilder listener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public Animator createFor(View view) {
            Animator animator = animation.createAnimationFor(view);
            animator.setDuration(duration);
            if (animator instanceof ObjectAnimator) {
                ((ObjectAnimator) animator).setRepeatCount(repeatCount);
            }
            if (listener != null) {
                animator.addListener(listener);
            }
            return animator;
        }
    }

    /**
     * Progress 0..1 of a slide into place; the distance is the view's height when each frame is drawn, so a
     * view that has just been made visible slides by its laid-out height.
     */
    private static class SlideProperty extends Property<View, Float> {

        private final int from;
        private float progress;

        SlideProperty(int from) {
            super(Float.class, "slide");
            this.from = from;
        }

        @Override
        public Float get(View view) {
            return progress;
        }

        @Override
        public void set(View view, Float value) {
            progress = value;
            view.setTranslationY(from * (1 - value) * view.getHeight());
        }
    }
}
