/*
 * Declares a single no-argument callback for signalling that an animation has finished.
 */
package com.eldero.cs.smart.listener;

public interface AnimationEndListener {
    void onAnimationEnd();
}
