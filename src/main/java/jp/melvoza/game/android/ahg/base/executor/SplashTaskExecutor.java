/*
 * Single shared executor for splash tasks, created eagerly; the private constructor makes
 * getInstance the only way to get it.
 */
package jp.melvoza.game.android.ahg.base.executor;

/**
 * スプラッシュ画面のタスクを実行する{@link SynchronizedAsyncRunnableExecutor}のSingleton.
 */
public class SplashTaskExecutor extends SynchronizedAsyncRunnableExecutor {
	private static final SplashTaskExecutor instance = new SplashTaskExecutor();

	private SplashTaskExecutor() {
	}

	public static SplashTaskExecutor getInstance() {
		return instance;
	}
}
