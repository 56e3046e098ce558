/*
 * Plays short sound effects from raw resources through one SoundPool of up to ten streams, and
 * does nothing when the SE setting is off. Each playSe call loads the named resource anew and
 * plays it from the load-complete listener. Loaded sample ids are kept in a list, so the oldest
 * one is unloaded once ten are held. destroy releases the pool and clears the context and the
 * list.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

/**
 * The Class SoundEffectManager.
 */
public class SoundEffectManager {
	/** The Constant TAG. */
	private static final String TAG = SoundEffectManager.class
			.getSimpleName();

	private SoundPool	soundPool;

	/** 効果音を何個まで同時に出すか.*/
	private final int MAX_STREAMS = 10;
	
	private Context context;
	
	private ArrayList<Integer> seIds;
	

	/**
	 * Instantiates SoundEffectManager
	 * 
	 * @param con
	 *            context
	 */
	public SoundEffectManager(Context con) {
		this.context = con;
		// Creates the pool with ten simultaneous streams on the music stream; the last argument is
		// the sample-rate quality, which is unused by SoundPool.
		this.soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		seIds = new ArrayList<Integer>(MAX_STREAMS);
	}

	/**
	 * SEを再生する.
	 * 
	 * @param fileName
	 *            ファイル名(.拡張子は不要)
	 */
	public void playSe(final String fileName) {
		playSe(fileName, 1.0f);
	}
	public void playSe(final String fileName, final float volume) {
		LogUtil.d(TAG, "playSe(\"" + fileName + "\")");
		if (!SoundEnableUtil.getSoundEnable(this.context, SoundEnableUtil.KEY_SE)) {
			LogUtil.d(TAG, "playSe() SoundEnableUtil.getSoundEnable is false!");
			return;
		}

		try {
			// エフェクトが溜まっていたら削除する
			if (seIds.size() >= MAX_STREAMS) {
				int seId = seIds.remove(0);
				LogUtil.d(TAG, "playSe() unload seId=" + seId);
				soundPool.unload(seId);
			}
			
			// 再生実行
			int fileId = context.getResources().getIdentifier(fileName, "raw",
					context.getPackageName());
			int seId = soundPool.load(context, fileId, 1);
			LogUtil.d(TAG, "playSe() fileId=" + fileId + ", seId=" + seId+ ",volume="+volume);
			// The listener is replaced on every call, and it captures this call's volume for the
			// sample that finishes loading.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(final SoundPool soundPool, final int sampleId, final int status) {
					LogUtil.d(TAG, "playSe() onLoadComplete() seId=" + sampleId);
					if (seIds != null && soundPool != null) {
						// An id joins the list only after its load completes, so samples still
						// loading do not count toward the ten-sample cap.
						seIds.add(sampleId);
						
						soundPool.play(sampleId, volume, volume, 0, 0/*ループしない*/, 1.0f);
					}
				}
			});
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * ロード完了待ちのため、指定時間待機する.
	 * @param msec 待機時間(ミリ秒)
	 */
    public synchronized void waitForLoad(final long msec) {
        try {
            // Waits on this object's monitor for up to msec; synchronized is required to call
            // wait. Nothing in this class calls notify, so it returns on timeout or interrupt.
            this.wait(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

	/**
	 * SoundEffectManagerを破棄する.
	 */
	public void destroy() {
		this.context = null;
		this.seIds = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
