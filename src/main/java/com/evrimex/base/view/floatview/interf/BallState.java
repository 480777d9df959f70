/*
 * Carries no data. Declaration order gives the ordinals 0, 1 and 2.
 */
package com.evrimex.base.view.floatview.interf;

public enum BallState {
    VISIBLE, HALF_VISIBLE, MOVING
}
