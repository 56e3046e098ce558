/*
 * Forwards each push broadcast to GCMIntentService and holds a partial wake lock until the service
 * passes the same intent to completeWakefulIntent. Each broadcast gets a numeric id, stored in the
 * service intent's extras and used as the key into a static map of wake locks. Both methods lock
 * the map, so the id counter and the map change together.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * GCMのRECEIVEブロードキャストを受け、端末を起こしたままGCMIntentServiceへ渡すレシーバ。
 * サービスが処理を終えたらcompleteWakefulIntentでWakeLockを解放する。
 */
public class GCMReceiver extends BroadcastReceiver {
	private static final String TAG = GCMReceiver.class.getSimpleName();

	/** サービスへ渡すIntentにWakeLockの番号を載せるキー */
	private static final String EXTRA_WAKE_LOCK_ID = "jp.melvoza.game.android.ahg.base.notification.GCMReceiver.wakeLockId";

	/** 解放されないまま残ったWakeLockもこの時間で切れる */
	private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000L;

	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextWakeLockId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "onReceive() : " + intent);
		Intent service = new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class));
		synchronized (wakeLocks) {
			// Ids start at 1, so the default 0 that completeWakefulIntent reads never matches a
			// held lock.
			int id = nextWakeLockId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// If the service cannot be started, no lock is taken, so there is nothing to release.
			if (context.startService(service) == null) {
				return;
			}
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			// Not reference counted, so a single release frees the lock.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
			wakeLocks.put(id, wakeLock);
		}
	}

	/**
	 * onReceiveで取得したWakeLockを解放する。
	 *
	 * @param intent GCMIntentServiceが受け取ったIntent
	 * @return 解放するWakeLockがあればtrue
	 */
	public static boolean completeWakefulIntent(Intent intent) {
		// An intent without the extra yields 0, which maps to no lock, so the method returns
		// false.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks) {
			PowerManager.WakeLock wakeLock = wakeLocks.get(id);
			if (wakeLock == null) {
				return false;
			}
			wakeLock.release();
			// Removing the entry makes a second call with the same intent return false instead of
			// releasing again.
			wakeLocks.remove(id);
			return true;
		}
	}
}
