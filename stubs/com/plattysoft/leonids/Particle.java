package com.plattysoft.leonids;

/** Stand-in for Leonids' Particle: one moving image's state. */
public class Particle {
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public float accelerationX;
    public float accelerationY;
    public float rotation;
    public float rotationSpeed;
    public float scale = 1f;
    public int alpha = 255;
    public long startTime;

    /** Linear value at age t between (t0, from) and (t1, to), held at the ends. */
    public static float lerp(float from, float to, long t0, long t1, long t) {
        if (t <= t0 || t1 <= t0) {
            return t <= t0 ? from : to;
        }
        if (t >= t1) {
            return to;
        }
        return from + (to - from) * (t - t0) / (float) (t1 - t0);
    }
}
