/*
 * Runs subclass work on a dedicated HandlerThread: each sendMessage passes its code and payload to
 * handleMessage on that thread, in send order. quit lets messages already queued finish, and later
 * sends are dropped.
 */
package jp.co.cyberagent.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Handles messages one by one on its own thread.
 */
abstract class HandlerThreadExecutor {
    private final HandlerThread mThread;
    private final Handler mHandler;

    HandlerThreadExecutor(String name, int priority) {
        mThread = new HandlerThread(name, priority);
        // start must come before getLooper, which waits until the thread has created its looper.
        mThread.start();
        mHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                HandlerThreadExecutor.this.handleMessage(msg.what, msg.obj);
            }
        };
    }

    abstract void handleMessage(int code, Object payload);

    void sendMessage(int code, Object payload) {
        mHandler.sendMessage(mHandler.obtainMessage(code, payload));
    }

    void quit() {
        mThread.quitSafely();
    }
}
