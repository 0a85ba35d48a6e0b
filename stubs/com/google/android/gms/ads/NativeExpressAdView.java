/*
 * Stand-in for Google Mobile Ads (not served by any registry here): a native ad view that never
 * fills.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
