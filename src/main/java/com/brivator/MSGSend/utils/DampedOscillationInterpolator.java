/*
 * Animation curve that overshoots and settles at 1, as a cosine wave shrinking by e^(-t/decay).
 */
package com.brivator.MSGSend.utils;

import android.view.animation.Interpolator;

public class DampedOscillationInterpolator implements Interpolator {

    private double decay = 1;
    private double frequency = 10;

    public DampedOscillationInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }


    @Override
    public float getInterpolation(float input) {
        // 1 - e^(-t / decay) * cos(frequency * t)
        return (float) ((Math.pow(Math.E, -input / decay) * -1.0) * Math.cos(frequency * input) + 1.0);
    }
}
