/*
 * Plays sound effects that are looked up by raw resource name through one SoundPool, and only when
 * the user's SE setting is on. Each playSe call loads the sample and plays it from the
 * load-complete callback, so playback is asynchronous. Loaded ids are kept in call order and
 * capped at 10 by unloading the oldest. destroy releases the pool.
 */
package jp.melvoza.game.android.ahg.manager;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;

import jp.melvoza.game.android.ahg.util.LogUtil;
import jp.melvoza.game.android.ahg.util.SoundEnableUtil;

public class SoundEffectManager {
    private SoundPool soundPool;
    private Context context;
    /** Loaded sample ids, oldest first; at 10, the oldest is unloaded before the next load. */
    private ArrayList<Integer> seIds = new ArrayList<Integer>();

    public SoundEffectManager(Context context) {
        this.context = context;
        // Allows up to 10 streams at once on the music stream. The last argument is the
        // sample-rate-converter quality, which is 0 here.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * 効果音を再生する
     * @param fileName ファイル名
     */
    public void playSe(String fileName) {
        LogUtil.d("AHG@ debug SoundEffectManager playSe("+"\""+fileName+"\")");
        //効果音が設定されていなかったら何もしない
        if ( ! SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_SE)) {
            LogUtil.d("AHG@ debug SoundEffectManager playSe() SoundEnableUtil.getSoundEnable is false!");
            return;
        }

        //context内のリソースIDをファイル名から参照
        try {
            // The eviction runs before the new load, so the list holds at most 10 ids after the
            // add below.
            if (seIds.size() >= 10) {
                soundPool.unload(seIds.remove(0));
            }
            // fileName must be a raw resource name without extension. getIdentifier returns 0 when
            // no such resource exists.
            int fileId = context.getResources().getIdentifier(fileName, "raw", context.getPackageName());
            // 読み込み
            final int seId = soundPool.load(context, fileId, 1);
            LogUtil.d("AHG@ debug SoundEffectManager playSe() fileId="+fileId+", seId="+seId);
            seIds.add(seId);
            //読み込みが完了したらオーディオ再生する（再生するのは読み込みが完了した音）
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    LogUtil.d("AHG@ debug SoundEffectManager playSe() onLoadComplete()");
                    soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音源読み込み完了まで待つ
     */
    public synchronized void waitForLoad(long msec) {
        // Blocks the caller for up to msec milliseconds on this object's monitor. It returns early
        // only if another thread notifies this object, and an msec of 0 waits with no time limit.
        try {
            wait(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * SoundPoolを解放する
     */
    public void destroy() {
        // The pool cannot be used after release, so this manager must not be used after destroy.
        soundPool.release();
    }
}
