/*
 * Checks ALAnimationTween's easing kinds. Every kind must start at 100, end at 200 and stay at 200
 * past the last step, and some kinds are also checked at points along their curve.
 */
package atp.android.lib.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import atp.android.lib.source.ALAnimationTween.AnimationTweenKind;

import org.junit.Test;

public class TweenTest {

    /**
     * setTween sets static state, so each call sets 20 steps and the kind before reading the value
     * between 100 and 200 at that step.
     */
    static float at(AnimationTweenKind kind, int counter) {
        ALAnimationTween.setTween(20, kind);
        return ALAnimationTween.getValue(100, 200, counter);
    }

    @Test
    public void everyKindRunsFromTheFirstToTheLastTermAlongItsCurve() {
        for (AnimationTweenKind kind : AnimationTweenKind.values()) {
            assertEquals(kind.name(), 100f, at(kind, 0), 0.01f);
            assertEquals(kind.name(), 200f, at(kind, 20), 0.01f);
            // Counter 25 is past the 20 steps and still gives the end value, 200.
            assertEquals(kind.name(), 200f, at(kind, 25), 0.01f);
        }
        // Linear at step 5 of 20 is a quarter of the way: 100 plus 25.
        assertEquals(125f, at(AnimationTweenKind.EASE_LINER, 5), 0.01f);
        assertEquals(150f, at(AnimationTweenKind.EASE_LINER, 10), 0.01f);
        // In: slow start, about 2.5 % of the way at the middle.
        assertEquals(102.5f, at(AnimationTweenKind.EASE_IN, 10), 0.1f);
        // Out: fast start, sin 45 degrees at the middle.
        assertEquals(170.71f, at(AnimationTweenKind.EASE_OUT, 10), 0.01f);
        assertEquals(150f, at(AnimationTweenKind.EASE_IN_OUT, 10), 0.01f);
        assertTrue(at(AnimationTweenKind.EASE_IN_OUT, 5) < 125f);
        assertTrue(at(AnimationTweenKind.EASE_IN_OUT, 15) > 175f);
        // Back kinds go past the ends before settling.
        assertTrue(at(AnimationTweenKind.EASE_IN_BACK, 5) < 100f);
        assertTrue(at(AnimationTweenKind.EASE_OUT_BACK, 15) > 200f);
        // In-out-back passes exactly through the midpoint at step 10 while going past both ends
        // near them.
        assertEquals(150f, at(AnimationTweenKind.EASE_IN_OUT_BACK, 10), 0.01f);
        assertTrue(at(AnimationTweenKind.EASE_IN_OUT_BACK, 2) < 100f);
        assertTrue(at(AnimationTweenKind.EASE_IN_OUT_BACK, 18) > 200f);
    }
}
