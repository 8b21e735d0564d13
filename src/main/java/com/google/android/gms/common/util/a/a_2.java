/*
 * Adapts a looper to Executor: each Runnable is posted to a d_2 handler built on that looper and
 * runs on its thread.
 */
package com.google.android.gms.common.util.a;

import android.os.Handler;
import android.os.Looper;

import b.b.a.a.b.b.d_2;

import java.util.concurrent.Executor;

public class a_2 implements Executor {

    private final Handler handler;

    public a_2(Looper looper) {
        this.handler = new d_2(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
