/*
 * Class that implements h and adds no members of its own.
 */
package com.synofen.remotexy.free;

import com.android.billingclient.api.h;

class BillingCallbackImpl implements h {
}
