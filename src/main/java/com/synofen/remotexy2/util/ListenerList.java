package com.synofen.remotexy2.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners may be added or removed from any thread, also while they are being told.
 */
public class ListenerList {

    public interface DataListener {
        void onChanged(int id);
    }

    private final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<DataListener>();

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DataListener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged(int id) {
        for (DataListener listener : listeners)
            listener.onChanged(id);
    }
}
