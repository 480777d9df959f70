/*
 * ExampleActivity maps LEFT to Gravity.START and any other value to END.
 */
package com.evrimex.base.view.floatview.interf;

/**
 * 悬浮球吸附的屏幕边
 */
public enum BallSide {
    LEFT, RIGHT
}
