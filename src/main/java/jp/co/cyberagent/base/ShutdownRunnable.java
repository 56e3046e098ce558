/*
 * Main-thread shutdown step that shuts down ClientIpUtil.
 */
package jp.co.cyberagent.base;

final class ShutdownRunnable implements Runnable {

    @Override
    public void run() {
        ClientIpUtil.shutdown();
    }
}
