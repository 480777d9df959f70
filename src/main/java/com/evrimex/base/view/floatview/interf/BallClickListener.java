/*
 * Told which edge the ball was on when tapped, so the caller can open content on that side.
 */
package com.evrimex.base.view.floatview.interf;

public interface BallClickListener {
    void click(BallSide side);
}
