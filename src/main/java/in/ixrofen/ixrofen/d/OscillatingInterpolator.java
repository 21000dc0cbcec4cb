/*
 * Damped-oscillation animation curve: 1 − e^(−t/damping)·cos(frequency·t) starts at 0 at t = 0 and
 * swings around 1, overshooting less and less as t grows.
 */
package in.ixrofen.ixrofen.d;

import android.view.animation.Interpolator;

public class OscillatingInterpolator implements Interpolator {
    private double damping = 1d;
    private double frequency = 10d;

    public OscillatingInterpolator(double damping,double frequency){
        this.damping=damping;
        this.frequency=frequency;
    }
    @Override
    public float getInterpolation(float t) {
        return (float) (1 - Math.pow(Math.E,-t/damping)*Math.cos(frequency*t));
    }

}
