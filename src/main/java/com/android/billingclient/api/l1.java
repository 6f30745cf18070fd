/*
 * Runnable that, when run, calls a(p0.k, null) on the m it was built with.
 */
package com.android.billingclient.api;

public final class l1 implements Runnable {
    public final m a;

    public l1( m listener ){
        a = listener;
    }

    @Override
    public void run() {
        a.a( p0.k, null );
    }
}
