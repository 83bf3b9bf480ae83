/*
 * Provides the math and the shared timing curves that animations use: linear blending of floats
 * and ints, and remapping a value from one range into another. mapRange clamps the input to its
 * source range and then hands the resulting fraction to lerp.
 */
package animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimationUtils {

  /**
   * When t is 0 this returns a, and when t is 1 it returns b; values of t outside 0..1 extrapolate
   * past the ends. For example, a=10, b=20, t=0.25 gives 10 + 0.25·10 = 12.5.
   */
  public static float lerp(float a, float b, float t) {
    return a + t * (b - a);
  }

  /**
   * The target range comes first and the source range second. For example, mapping value 300 from
   * 200..400 onto 0..100 gives diff 0.5, so the result is 50; a value of 150 returns 0 without any
   * division.
   */
  public static float mapRange(float toStart, float toEnd, float fromStart, float fromEnd, float value) {
    // if value is lower than range return lower range
    if(value < fromStart) {
      return toStart;
    }
    // if value is greater than range return greater range
    if(value > fromEnd) {
      return toEnd;
    }
    // calculate the fraction within the range
    float diff = (value - fromStart) / (fromEnd - fromStart);
    // interpolate
    return lerp(toStart, toEnd, diff);
  }

  /**
   * Only the offset is rounded, so t=0 returns exactly a. For example, a=0, b=3, t=0.5 gives
   * round(1.5) = 2.
   */
  public static int lerpInt(int a, int b, float t) {
    return a + Math.round(t * (b - a));
  }

  /**
   * Each field holds one interpolator instance that every user of this class shares.
   */
  public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
  public static final TimeInterpolator easeInOutInterpolator = new FastOutSlowInInterpolator();
  public static final TimeInterpolator easeInInterpolator = new FastOutLinearInInterpolator();
  public static final TimeInterpolator easeOutInterpolator = new LinearOutSlowInInterpolator();
  public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

}
