/*
 * Typed a.b.g from Object keys to Drawable values, built with 0.
 */
package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

public final class d_2 extends a.b.g<Object, Drawable> {

    protected d_2() {
        super(0);
    }
}
