/*
 * Carries one touch or key input to window elements such as WindowButton.onEvent, stamped with its
 * creation time in milliseconds. The two factory methods set type to TOUCH or KEY and fill only
 * the matching fields, leaving the others zero.
 */
package com.example.remotexy2;

public class WindowEvent {

    public static final int NO = 0;
    public static final int TOUCH = 1;
    public static final int KEY = 2;
    
    /**
     * Values for key_action, separate from MotionEvent touch actions.
     */
    public static final int KEY_DOUN = 0;
    public static final int KEY_UP = 1;

    public int type;
    long timemillis;
    public int touch_action;
    public float touch_x;
    public float touch_y;
    public int touch_pointer;
    public int key_action;
    public int key_сode;
    
    public WindowEvent() {
    	timemillis = System.currentTimeMillis();
    }
  
    /**
     * touch_action holds a MotionEvent action such as ACTION_DOWN, which WindowButton compares
     * against.
     */
    public static WindowEvent EventTouch(int touch_action, float touch_x, float touch_y, int touch_pointer) {
        WindowEvent e = new WindowEvent();
        e.type = TOUCH;
        e.touch_action = touch_action;
        e.touch_x = touch_x;
        e.touch_y = touch_y;
        e.touch_pointer = touch_pointer;
        return e;
    }

    public static WindowEvent EventKey(int key_action, int key_сode) {
        WindowEvent e = new WindowEvent();
        e.type = KEY;
        e.key_action = key_action;
        e.key_сode = key_сode;
        return e;
    }

}
