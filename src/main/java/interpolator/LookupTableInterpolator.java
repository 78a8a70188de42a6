/*
 * Maps animation progress onto evenly spaced sample values, clamping to 0 and 1 and interpolating
 * linearly between neighbouring samples.
 */
package interpolator;

import android.view.animation.Interpolator;


public abstract class LookupTableInterpolator implements Interpolator {
    public final float step;
    public final float[] values;

    public LookupTableInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / ((float) (values.length - 1));
    }

    @Override
    public final float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }
        // With 5 values the step is 0.25; input 0.6 gives position 2 and fraction (0.6 - 0.5) /
        // 0.25 = 0.4 between values[2] and values[3]. The min keeps position + 1 inside the array.
        int position = Math.min((int) (((float) (this.values.length - 1)) * input), this.values.length - 2);
        return this.values[position] + ((input - (((float) position) * this.step)) / this.step) * (this.values[position + 1] - this.values[position]);
    }
}
