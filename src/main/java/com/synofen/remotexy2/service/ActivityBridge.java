/*
 * Abstract adapter between a purchase backend and the UI. Subclasses implement start, close, the
 * bindItem and bindWidgetList queries and the listener setters. They deliver results through the
 * post helpers, and each helper wraps the callback in a Runnable handed to connection.postToUi.
 * setConnection must run before any post helper is used, because calling postToUi on a null
 * connection throws a NullPointerException.
 */
package com.synofen.remotexy2.service;

import android.content.Context;
import android.content.Intent;

import com.synofen.remotexy2.license.ProductDetails;
import com.synofen.remotexy2.license.Purchase;
import com.synofen.remotexy2.r.Result;
import com.synofen.remotexy2.ui.BaseActivity;

import java.util.ArrayList;

public abstract class ActivityBridge {

    protected Context context;
    /**
     * Activity that receives posted callbacks; setConnection replaces it.
     */
    public BaseActivity connection;

    public ActivityBridge(Context context) {
        this.context = context;
    }

    public interface StateCallback {
        void onState(Result result );
    }

    public interface ItemCallback {
        void onItem(Result result, Purchase item);
    }

    public interface ItemListCallback {
        void onItemList(Result result, ArrayList<Purchase> items);
    }

    public interface WidgetListCallback {
        void onWidgetList(Result result, ArrayList<ProductDetails> widgets);
    }
    
    public abstract void start();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void setConnection(BaseActivity connection) {
        this.connection = connection;
    }

    public void postItem(final ItemCallback callback, final Result result, final Purchase item) {
        // The final parameters are captured by the Runnable, so the callback receives the same
        // result and item references later, when the UI runs it.
        this.connection.postToUi(new Runnable() {
            @Override
            public void run() {
                callback.onItem(result, item);
            }
        });
    }

    public abstract void setStateListener(StateCallback callback);

    public void postState(final StateCallback callback, final Result result) {
        this.connection.postToUi(new Runnable() {
            @Override
            public void run() {
                callback.onState(result);
            }
        });
    }

    public void postWidgetList(final WidgetListCallback callback, final Result result, final ArrayList<ProductDetails> widgets) {
        this.connection.postToUi(new Runnable() {
            @Override
            public void run() {
                callback.onWidgetList(result, widgets);
            }
        });
    }

    public abstract void setItemListListener(ItemListCallback callback);

    public void postItemList(final ItemListCallback callback, final Result result, final ArrayList<Purchase> items) {
        this.connection.postToUi(new Runnable() {
            @Override
            public void run() {
                callback.onItemList(result, items);
            }
        });
    }

    public abstract void bindItem(ProductDetails item, ItemCallback callback);

    public abstract void bindWidgetList(String filter, WidgetListCallback callback);

    public abstract String getName();

    public abstract void close();

}
