/**
 * Stand-in for the store's billing library (not on Maven Central), with just the members the app
 * calls. It answers as an unpaid user: it connects, has no purchases and no products, and refuses
 * every purchase flow. Nothing here can make a purchase.
 */
package com.android.billingclient.api;
