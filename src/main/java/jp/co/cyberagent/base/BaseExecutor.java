/*
 * Runs Base startup on a single handler thread named BaseExecutor using integer message codes.
 * initialize sends -1, which posts the main-thread setup, and that setup later calls start. start
 * sends -2, which initializes the plugins on this thread. Code 1 runs a plugin task, and other
 * codes are ignored.
 */
package jp.co.cyberagent.base;

class BaseExecutor extends HandlerThreadExecutor {

    BaseExecutor() {
        super("BaseExecutor", 1);
    }

    @Override
    void handleMessage(final int code, final Object payload) {
        switch (code) {
        case -2:
            launchPlugins((Base) payload);
            break;

        case -1:
            prepare((Base) payload);
            break;

        case 1:
            executeTask((TaskMessage) payload);
            break;
        }
    }

    public void initialize(Base base) {
        sendMessage(-1, base);
    }

    public void prepare(Base base) {
        BaseInitializer.postInitialize(base, this);
    }

    public void start(Base base) {
        sendMessage(-2, base);
    }

    /**
     * Posts ShutdownRunnable to the main thread before quitting. The base argument is not used.
     */
    public void shutdown(Base base) {
        BaseInitializer.postShutdown();

        quit();
    }

    private void launchPlugins(Base base) {
        BaseInitializer.initializePlugins(base);
    }

    private void executeTask(TaskMessage taskMessage) {
        // Messages without a payload or without a plugin are dropped silently.
        if (taskMessage != null && taskMessage.plugin != null) {
            taskMessage.plugin.onExecuteTask(taskMessage.payload);
        }
    }

    private static class TaskMessage {

        Plugin plugin;
        Object payload;
    }
}
