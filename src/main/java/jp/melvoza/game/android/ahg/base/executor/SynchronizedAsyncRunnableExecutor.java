/*
 * Runs a batch of Runnables, each on its own new thread, and reports the batch outcome once on the
 * thread that called runTasks. The shared state is a CountDownLatch sized to the task count: each
 * task must call countDownWithSuccess or countDownWithFail once, and any failure marks the whole
 * batch failed. A watcher thread waits up to 30 seconds, then posts every registered callback to
 * the caller's Handler and clears tasks and callbacks. Tasks and callbacks must be added before
 * runTasks is called.
 */
package jp.melvoza.game.android.ahg.base.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * 非同期タスクを同期的に実行するためのクラス. (countdownを利用)
 */
public class SynchronizedAsyncRunnableExecutor {
	private static final String TAG = SynchronizedAsyncRunnableExecutor.class.getSimpleName();
	/**
	 * 30,000 ms.
	 */
	private static final long AWAIT_MILLSEC = 1000 * 30L;

	// タスクリスト
	private List<Runnable> tasks = null;
	// 非同期タスク群の実行後のコールバック
	private List<FinishedCallback> callbacks = null;
	// 同期処理に使用
	private CountDownLatch latch = null;

	/**
	 * Set by a failed countdown, a timeout or an interruption, and read by the posted callback
	 * loop. It is reset to false at the start of each runTasks.
	 */
	private boolean tasksIsFail = false;

	/**
	 * コンストラクタ.
	 */
	public SynchronizedAsyncRunnableExecutor() {
		tasks = new ArrayList<>();
		callbacks = new ArrayList<>();
	}

	/**
	 * タスク群のクリア.
	 */
	public void clearTasks() {
		tasks.clear();
		callbacks.clear();
	}

	/**
	 * タスクの追加
	 *
	 * @param runnable
	 */
	public void addRunnable(Runnable runnable) {
		if (runnable != null) {
			tasks.add(runnable);
		}
	}

	/**
	 * コールバックの追加.
	 *
	 * @param callback
	 */
	public void addFinishedCallback(FinishedCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	/**
	 * 非同期タスク群の実行.
	 *
	 * @param callback
	 */
	public void runTasks(FinishedCallback callback) {
		LogUtil.d(TAG, "runTasks() START. tasks.size()="+tasks.size());

		if (callback != null) {
			callbacks.add(callback);
		}

		tasksIsFail = false;
		// With zero tasks the latch starts at 0, so await returns at once and the callbacks report
		// success.
		latch = new CountDownLatch(tasks.size());
		// Binds to the calling thread's Looper, so runTasks must be called from a thread that has
		// one; the callbacks run there.
		final Handler handler = new Handler();

		// 非同期タスク群の実行を待つスレッドの開始
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d(TAG, "runTasks() new Thread() run() START");
				try {
					// After 30 s the callbacks run anyway, reporting failure, as tasks are unfinished.
					if (!latch.await(AWAIT_MILLSEC, TimeUnit.MILLISECONDS)) {
						tasksIsFail = true;
					}
				} catch (InterruptedException e) {
					// When the wait is interrupted, the lists are cleared and no callback runs at
					// all.
					tasksIsFail = true;
					clearTasks();
					e.printStackTrace();
					LogUtil.e(TAG, "runTasks() : latch.await(). InterruptedException occurred. You need to be confirmed as countDownWithSuccess()/countDownWithFailure() is called. ", e);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						LogUtil.d(TAG, "runTasks() new Thread() run() handler.post() START");
						for (FinishedCallback c: callbacks) {
							if(tasksIsFail){
								c.onFailure();
							} else {
								c.onSuccess();
							}
						}
						// Clearing after the callbacks lets the same executor take a new batch.
						clearTasks();
					}
				});
			}
		}).start();

		// 各タスクを実行
		for (final Runnable r: tasks) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Prepared so that code inside the task can create a Handler on this thread.
					Looper.prepare();
					r.run();
				}
			}).start();
		}
	}

	/**
	 * 非同期タスク群の実行(コールバック無し).
	 */
	public void runTasks() {
		runTasks(null);
	}

	/**
	 * カウントダウンラッチの成功.
	 */
	public void countDownWithSuccess() {
		// Called by a task when it finishes. When the count reaches zero, the watcher thread is
		// released.
		latch.countDown();
	}

	/**
	 * カウントダウンラッチの失敗(すべてのタスクを失敗扱いにする).
	 */
	public void countDownWithFail() {
		// The flag is set before the countdown, so the watcher sees the failure as soon as it is
		// released.
		tasksIsFail = true;
		latch.countDown();
	}


	/**
	 * 実行されたタスクが終了したあとのコールバッククラス
	 */
	public static interface FinishedCallback {
		public void onSuccess();
		public void onFailure();
	}
}
