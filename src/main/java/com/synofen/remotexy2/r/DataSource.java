package com.synofen.remotexy2.r;

import com.synofen.remotexy2.util.ListenerList;

import java.util.ArrayList;

/**
 * Growing list of text lines. add() may run on any thread; each listener is then told the index
 * of the new line on that thread.
 */
public class DataSource {

    public ListenerList listeners = new ListenerList();
    private final ArrayList<String> lines = new ArrayList<String>();

    public void add(String line) {
        int id;
        synchronized (lines) {
            lines.add(line);
            id = lines.size() - 1;
        }
        listeners.notifyChanged(id);
    }

    public int getCount() {
        synchronized (lines) {
            return lines.size();
        }
    }

    public String getLine(int index) {
        synchronized (lines) {
            return lines.get(index);
        }
    }
}
