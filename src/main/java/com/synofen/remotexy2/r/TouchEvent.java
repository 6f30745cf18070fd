package com.synofen.remotexy2.r;

/**
 * One pointer's touch in view pixels. pointerId is the pointer id plus one, so 0 means none.
 */
public class TouchEvent {

    public enum TouchAction {
        TOUCH_DOWN,
        TOUCH_MOVE,
        TOUCH_UP
    }

    public TouchAction action;
    public int pointerId;
    public double x = 0;
    public double y = 0;

    public TouchEvent(TouchAction action, int pointerId) {
        this.action = action;
        this.pointerId = pointerId;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
