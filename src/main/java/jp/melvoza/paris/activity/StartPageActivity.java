/*
 * Title screen that loops background music, pulses a tap-to-start button, and offers buttons for
 * the opening movie and a support mail. The first resume after install plays the opening movie,
 * which is recorded in private SharedPreferences; later resumes restart the BGM. A start tap fades
 * the music to silence through the Handler-driven fadeBGM and plays a random sound effect halfway.
 * It then checks the user token with AHGGameCommonApi and either moves on to GameActivity or shows
 * an error dialog whose button fades the music back. bgmVolume is shared between the player and
 * every fade, and isStartingNext keeps a second tap out until the token check answers.
 */
package jp.melvoza.paris.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.melvoza.game.android.ahg.api.AHGGameCommonApi;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.notification.GCMIntentService;
import jp.melvoza.game.android.ahg.base.util.ImageUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.paris.R;

public class StartPageActivity extends Activity {
    private static final String TAG = StartPageActivity.class.getSimpleName();

    /**
     * PREF_NAME names the private preferences file and FIRST_BOOT the key of its one boolean,
     * which isFirstBoot reads and setFirstBoot writes.
     */
    private static final String PREF_NAME = "jp.melvoza.paris.activity.StartPageActivity";
    private static final String FIRST_BOOT = "jp.melvoza.game.android.ahg.util.bgm";
    /**
     * Tick interval of fadeBGM in milliseconds; with the fixed 1000 ms duration it also sets the
     * number of volume steps.
     */
    private static int FADE_LOOP_MILLS = 100;

    // BGMのフェード途中・終了時に呼び出される Callback
    public interface BGMCallback {
        void onHalfFinish();

        void onFinish();
    }

    /**
     * Extra keys a caller can set on the launching intent; checkAndShowErrorMessage prefers a
     * non-zero string resource ID over the plain message.
     */
    static final String INTENT_EXTRA_ERROR_MESSAGE_ID = "START_PAGE_INTENT_ERROR_MESSAGE_ID";
    static final String INTENT_EXTRA_ERROR_MESSAGE = "START_PAGE_INTENT_ERROR_MESSAGE";
    /**
     * Handler of the fade now running, or null; fadeBGM replaces it on each call, and each tick
     * reposts itself through this field.
     */
    private Handler mFadeOutHandler;
    /**
     * Effect names that getSeFileName picks at random and passes to SoundEffectManager.playSe when
     * the start tap's fade is half done.
     */
    private String[] seFileNameArray = {
            "yoigahama_mitsuki_title",
            "aikawa_misato_title",
            "akane_mimi_normal_title",
            "aki_makoto_title",
            "akira_title",
            "amano_suzume_title",
            "ayase_yukari_title",
            "fio_title",
            "harusaki_hiyori_title",
            "hasekura_io_title",
            "hiiragi_anna_title",
            "hikawa_kyoka_title",
            "himemiya_maho_title",
            "hodaka_misogi_title",
            "hojo_ayane_title",
            "hoshino_shizuru_title",
            "hutaba_aoi_title",
            "inosaki_rino_title",
            "izumo_miyako_title",
            "joubert_nonon_title",
            "kamiki_shinobu_title",
            "kashiwazaki_hatsune_title",
            "kashiwazaki_shiori_title",
            "kazamiya_yori_title",
            "kazemiya_akari_title",
            "kuraishi_eriko_title",
            "kuribayashi_kurumi_title",
            "kusano_yui_title",
            "kyan_kaori_title",
            "mayumiya_tsumugi_title",
            "mikuma_tomo_title",
            "minami_suzuna_title",
            "misumi_chika_title",
            "miyasaka_tamaki_title",
            "morichika_rin_title",
            "nijimura_yuki_title",
            "noto_mahiru_title",
            "novem_title",
            "ogami_mifuyu_title",
            "orihara_matsuri_title",
            "ornstein_ilya_title",
            "ornstein_ilya_title_2",
            "rima_title",
            "sakurai_nozomi_title",
            "sasaki_saren_title",
            "shijo_rei_title",
            "shirogane_jun_title",
            "tamaizumi_misaki_title",
            "tanno_nanaka_title",
            "tomi_kuka_title",
            "toudou_akino_title",
            "weisswind_monica_title"
    };
    /**
     * Created lazily by getSeManager and destroyed in onDestroy; seVolume is the fixed volume
     * given to playSe.
     */
    private SoundEffectManager seMgr = null;
    private float seVolume = 1.0f;

    /**
     * Null until setMediaPlayer first runs, and null again after destroyMediaPlayer.
     */
    private MediaPlayer _mediaPlayer = null;
    /** The BGM's volume while it plays normally; the error dialog's dismissal fades back to it. */
    private static final float BGM_VOLUME = 0.7f;
    /**
     * Current BGM volume, kept in step with the player by fadeBGM; each fade starts from it, and
     * setMediaPlayer applies it to a rebuilt player.
     */
    private float bgmVolume = BGM_VOLUME;

    /**
     * True from a start tap until the token check answers, and further taps in that window are
     * ignored.
     */
    private boolean isStartingNext = false;
    /**
     * Records that forceSeEnableTrue switched the SE setting on, so returnSeEnable switches it off
     * again only in that case.
     */
    boolean changeSeEnable = false;

    /**
     * Created on the main thread along with the activity, so runnables posted to it run on the UI
     * thread, where the executor's pulse ticks must touch the button.
     */
    private Handler animHandler = new Handler();
    /** Ticks the start button's pulse; onDestroy shuts it down. */
    private ScheduledExecutorService scheduledExecutor;

    /**
     * <pre>
     * 初回起動時のフェードアウトを行うかを保持しておく
     * {@link Context#MODE_PRIVATE}で保持
     *
     * @param enable true:初回フェードアウトを行う  false:通常起動
     * </pre>
     */
    private void setFirstBoot(boolean enable) {
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putBoolean(FIRST_BOOT, enable);
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // isFirstBoot call made right after already reads false.
        e.apply();
    }

    /**
     * <pre>
     * 初回起動時か否かを判断する
     *
     * @return {@code true}: 初回起動 {@code false}: 通常起動
     * </pre>
     */
    private boolean isFirstBoot() {
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as the first boot until
        // setFirstBoot(false) has run.
        return preferences.getBoolean(FIRST_BOOT, true);
    }

    /**
     * <pre>
     * SEの再生対象ファイルを配列からランダムで取得する
     *
     * @return SEファイル名
     * </pre>
     */
    private String getSeFileName() {
        // nextInt(length) yields 0 to length - 1, so every entry can be chosen and the index stays
        // inside the array.
        return seFileNameArray[new Random().nextInt(seFileNameArray.length)];
    }

    /**
     * <pre>
     * SEを再生するクラス
     *
     * @return SoundEffectManager
     * </pre>
     */
    @SuppressWarnings("WeakerAccess")
    protected final SoundEffectManager getSeManager() {
        // Built on first use against the application context, then reused until onDestroy destroys
        // and clears it.
        if (seMgr == null) {
            seMgr = new SoundEffectManager(getApplicationContext());
        }
        return seMgr;
    }

    /**
     * <pre>
     * BGMを再生する
     *
     * BGMを無限ループで再生する
     * <pre/>
     */
    private void setMediaPlayer() {
        if (_mediaPlayer == null) {
            _mediaPlayer = new MediaPlayer();
        } else {
            // A reused player is reset to its idle state, which is the only state that accepts a
            // new data source; a player stopped by onPause cannot start again without being
            // prepared anew.
            _mediaPlayer.reset();
        }
        try {
            _mediaPlayer.setLooping(true);
            _mediaPlayer.setVolume(bgmVolume, bgmVolume);
            // The raw start_page track is addressed as an android.resource URI built from the
            // package name and the resource ID.
            _mediaPlayer.setDataSource(getApplication(), Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.start_page));
            _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Preparation finishes later, so if destroyMediaPlayer cleared the field in
                    // the meantime, nothing is started.
                    if (_mediaPlayer != null)
                        _mediaPlayer.start();
                }
            });
            // Prepares without blocking onResume; playback begins in onPrepared.
            _mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            // A failed setup is only printed, and the page stays usable without music.
            e.printStackTrace();
        }
    }

    private void destroyMediaPlayer() {
        if (_mediaPlayer != null) {
            // stop is called only from the playing state, and reset and release then free the
            // player in either case.
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.stop();
            }
            _mediaPlayer.reset();
            _mediaPlayer.release();
            // Clearing the field makes isEnableAndPlaying and the onPrepared callback treat the
            // player as gone.
            _mediaPlayer = null;
        }
    }

    private boolean isEnableAndPlaying() {
        // False before the player exists, while it is still preparing, and after it has been
        // stopped.
        return _mediaPlayer != null && _mediaPlayer.isPlaying();
    }

    /**
     * <pre>
     * BGMをフェードインまたはフェードアウトする
     *
     * ボリュームを1秒かけて変更する
     *
     * 変更が完了した際に処理を実行したい場合は、{@code callback}にて実装する
     *
     * @param toVolume  変更後のvolume値
     * @param callback  変更完了時の処理
     * </pre>
     */
    private void fadeBGM(final float toVolume, final BGMCallback callback) {
        // Drops the queued tick of an earlier fade so it stops stepping the volume alongside the
        // new one.
        if (mFadeOutHandler != null) {
            mFadeOutHandler.removeMessages(0);
            mFadeOutHandler = null;
        }

        final int duration = 1000;
        final int loopCount = duration / FADE_LOOP_MILLS;
        // The gap is split into loopCount + 1 steps: 100 ms ticks give loopCount 10, so fading 0.7
        // to 0 moves about 0.0636 per tick, positive for a fade-out and negative for a fade-in.
        final float volumePerLoop = (bgmVolume - toVolume) / (loopCount + 1);
        final boolean isFadeOut = volumePerLoop > 0.0f;

        LogUtil.d(TAG, "fadeBGM() with " + duration + " [ms] : Volume " + bgmVolume + " -> " + toVolume + ", volumePerLoop : " + volumePerLoop + ", FadeOut : " + isFadeOut);

        // When the volume is already at the target, for example dismissing an error dialog while
        // bgmVolume is still 0.7, no tick is scheduled and onFinish runs at once on the caller's
        // thread.
        if (volumePerLoop == 0f) {
            LogUtil.d(TAG, "fadeBGM() volumePerLoop is 0. Return!!");
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }
        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(new Runnable() {
            // The fade's running volume starts from bgmVolume as it was when fadeBGM was called.
            float fadeCurrentVolume = bgmVolume;
            int counter = loopCount;

            @Override
            public void run() {
                fadeCurrentVolume = fadeCurrentVolume - volumePerLoop;

                LogUtil.d(TAG, "fadeBGM() run() : counter = " + counter);

                // フェードの開始もしくは継続
                if ((isFadeOut && fadeCurrentVolume > toVolume) ||
                        (!isFadeOut && fadeCurrentVolume < toVolume)) {
                    // bgmVolume follows the fade only while the player is playing; otherwise only
                    // the local running volume moves.
                    if (isEnableAndPlaying()) {
                        bgmVolume = fadeCurrentVolume;
                        _mediaPlayer.setVolume(fadeCurrentVolume, fadeCurrentVolume);
                    }
                    // counter starts at loopCount, so onHalfFinish fires on the tick that brings
                    // it to loopCount / 2, which with the default timing is the fifth tick, at
                    // about 500 ms.
                    counter--;
                    // fade動作が半分経過した際に callback を呼び出す
                    if (counter == loopCount / 2 && callback != null) {
                        callback.onHalfFinish();
                    }
                    // Each tick schedules the next one; the chain ends only in the else branch or
                    // when a later fadeBGM call removes the queued tick.
                    mFadeOutHandler.postDelayed(this, FADE_LOOP_MILLS); // 100msec 間隔で実行
                } else { // 設定した目標のボリュームになれば動作終了
                    // The step that would cross the target is replaced by the exact target, so
                    // rounding never leaves the volume slightly off; a fade from 0.7 to 0 lands
                    // here after about eleven ticks.
                    fadeCurrentVolume = toVolume;

                    if (isEnableAndPlaying()) {
                        bgmVolume = fadeCurrentVolume;
                        _mediaPlayer.setVolume(fadeCurrentVolume, fadeCurrentVolume);

                    }
                    // fade動作終了の際に callback を呼び出す
                    if (callback != null) {
                        // onFinish runs once per fade that reaches its target, after the final
                        // volume has been applied.
                        callback.onFinish();
                    }
                }
            }
        }, FADE_LOOP_MILLS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "PARIS@ StartPageActivity -> onCreate()");

        // The buttons and the pulse executor are set up first; any error passed in by the caller
        // is shown after them.
        setContentView(R.layout.start_page);

        // スタートボタンの設定
        setStartPageButton();

        // エラー表示判定
        checkAndShowErrorMessage();
    }

    /**
     * 自動的にログイン/トップ画面 へ進まず、エラーによりトップ画面へ来た場合に遷移先Activityにてエラーメッセージ表示をエラーダイアログで表示
     *
     * @return true: エラー無し  false: エラーあり
     */
    private boolean checkAndShowErrorMessage() {
        boolean result = false;
        // No intent or no extras means there is nothing to report, which counts as success.
        if (getIntent() == null || getIntent().getExtras() == null) {
            result = true;
        } else {

            int errorMessageId = 0;
            try {
                // getInt returns 0 when the extra is absent, and 0 is read below as having no ID.
                errorMessageId = getIntent().getExtras().getInt(INTENT_EXTRA_ERROR_MESSAGE_ID);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            String errorMessage = "";
            try {
                errorMessage = getIntent().getExtras().getString(INTENT_EXTRA_ERROR_MESSAGE);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // A resource ID wins over a string: extras that carry both show only the ID's text.
            if (errorMessageId != 0) {
                showStartErrorDialog(errorMessageId);
            } else if (!TextUtils.isEmpty(errorMessage)) {
                showStartErrorDialog(errorMessage);
            } else {
                result = true;
            }

        }

        // True when no dialog was shown, false when one was.
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "PARIS@ StartPageActivity -> onResume()");

        if (isFirstBoot()) { // 初回起動時のみ実行
            // The flag is cleared before the movie starts, so the resume that follows the movie's
            // return takes the else branch and starts the BGM.
            setFirstBoot(false);        // 普段は実行させないためにflagの変更を行う
            startOpeningMovie();        // オープニングムービの再生を行う
        } else {                        // 通常起動時
            // The player is rebuilt and prepared on every normal resume, which pairs with the stop
            // in onPause.
            setMediaPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "PARIS@ StartPageActivity -> onPause()");

        //　bgm再生中ならば停止
        if (isEnableAndPlaying()) {
            // The player is only stopped here; the object lives until onDestroy, and the next
            // onResume resets and prepares it again.
            _mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "PARIS@ StartPageActivity -> onDestroy()");

        // Clears the drawables of the whole view tree, starting from the root layout.
        cleanupView(findViewById(R.id.startLayout));

        if (seMgr != null) {
            seMgr.destroy();
            seMgr = null;
        }

        destroyMediaPlayer();

        // Stops the pulse ticks so they no longer post animation work to animHandler after
        // destruction.
        scheduledExecutor.shutdownNow();
    }

    /**
     * リサイクル
     *
     * @param view View
     */
    private static void cleanupView(View view) {
        if (view != null) {
            // ImageButton is tested first even though it is also an ImageView; both branches clear
            // the same image drawable.
            if (view instanceof ImageButton) {
                ImageButton ib = ((ImageButton) view);
                ib.setImageDrawable(null);
            } else if (view instanceof ImageView) {
                ImageView iv = ((ImageView) view);
                iv.setImageDrawable(null);
            }
            // setBackground exists from API level 16; older devices use the earlier
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(null);
            } else {
                view.setBackgroundDrawable(null);
            }
            if (view instanceof ViewGroup) {
                ViewGroup vg = ((ViewGroup) view);
                int size = vg.getChildCount();
                // Recurses depth first into every child; a child that is not a ViewGroup ends the
                // recursion, and a null child is skipped by the check above.
                for (int i = 0; i < size; i++) {
                    // リカーシブに呼び出し
                    cleanupView(vg.getChildAt(i));
                }
            }
        }
    }

    /**
     * <pre>
     * スタートボタン押下時の処理、および他ボタン押下時の処理の設定を行う
     *
     * スタートボタン押下時
     *     BGMをフェードアウトし、完了時にユーザトークンを確認して{@link GameActivity}へ遷移する
     *
     * 他ボタン押下時
     *     オープニングボタン: オープニングムービーを再生する
     *     お問い合わせボタン: 問い合わせメールを立ち上げる
     *
     * @see #alphaAnimation(ImageButton)
     * </pre>
     */
    private void setStartPageButton() {
        // One scale factor, the ImageUtil magnification of the start image divided by the screen
        // density, is shared by all three buttons so they resize alike.
        final float magnification = ImageUtil.getImageMagnification(this, "tap_to_start") / getResources().getDisplayMetrics().density;
        // タップでスタートボタンのリソース設定
        final ImageButton startButton = (ImageButton) findViewById(R.id.startButton);
        Bitmap tapToStartBitmap = ImageUtil.resizeBitmapByMagnification(this, "tap_to_start", magnification);
        startButton.setImageBitmap(tapToStartBitmap);
        // タップでスタートボタンのアルファアニメーション
        alphaAnimation(startButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against repeated taps while the fade and the token check are still
                // running; the token callbacks clear the flag again.
                if (isStartingNext) { // 2回目以降のスタートボタン押下は処理を実行しない
                    return;
                }
                isStartingNext = true;
                // The fade to 0 takes about a second; the sound effect starts halfway through, and
                // the token check starts only once the music is silent.
                fadeBGM(0.0f, new BGMCallback() {

                    @Override
                    public void onHalfFinish() {
                        LogUtil.d(TAG, "setStartPageButton() fadeBGM() : onHalfFinish()");
                        // forceSeEnableTrue switches the SE setting on for this one effect if it
                        // was off.
                        forceSeEnableTrue();
                        getSeManager().playSe(getSeFileName(), seVolume);
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG, "setStartPageButton() fadeBGM() : onFinish()");
                        checkStartPageUserToken();
                        // returnSeEnable puts the SE setting back only if forceSeEnableTrue
                        // changed it.
                        returnSeEnable();
                    }
                });
            }
        });

        // オープニングボタンのリソース設定
        ImageButton openingButton = (ImageButton) findViewById(R.id.openingButton);
        Bitmap openingBitmap = ImageUtil.resizeBitmapByMagnification(this, "button_opening", magnification);
        openingButton.setImageBitmap(openingBitmap);
        openingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOpeningMovie();
            }
        });

        // お問い合わせボタンのリソース設定
        ImageButton inquiryButton = (ImageButton) findViewById(R.id.inquiryButton);
        Bitmap inquiryBitmap = ImageUtil.resizeBitmapByMagnification(this, "button_inquiry", magnification);
        inquiryButton.setImageBitmap(inquiryBitmap);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mail client with the filled-in inquiry template.
                GameUtil.sendSupportMail(StartPageActivity.this);
            }
        });
    }

    /**
     * SEが無効の場合、一時的に有効にする
     */
    private void forceSeEnableTrue() {
        // Only a setting that is currently off is changed, and changeSeEnable records it so that
        // the change is undone exactly once.
        if (!SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_SE)){
            changeSeEnable = true;
            SoundEnableUtil.setSoundEnable(getApplicationContext(), true, SoundEnableUtil.KEY_SE);
        }
    }

    /**
     * 一時的に有効にしたSEを無効に戻す
     */
    private void returnSeEnable() {
        if (changeSeEnable) {
            changeSeEnable = false;
            // The flag is cleared first, so a second call does nothing.
            SoundEnableUtil.setSoundEnable(getApplicationContext(), false, SoundEnableUtil.KEY_SE);
        }
    }

    /**
     * <pre>
     * オープニングムービーを再生する
     * </pre>
     */
    private void startOpeningMovie() {
        Intent i = new Intent(this, GameOpeningMovieActivity.class);

        i.putExtra(GameOpeningMovieActivity.MOVIE, getMoviePath());
        // Request code 1; the movie activity gets the raw resource URI in its MOVIE extra.
        startActivityForResult(i, 1);
    }

    /**
     * <pre>
     * {@link ImageButton}を0.9秒かけて徐々に明るくし、0.9秒かけて徐々に暗くする
     * これを1900ms間隔で繰り返す
     * 実行毎に{@link View#setVisibility(int)}で{@link View#VISIBLE}にしておく
     *
     * @param startButton アニメーションを実装するボタン
     * </pre>
     */
    private void alphaAnimation(@NonNull final ImageButton startButton) {
        // A new executor is created on each call and stored in the single field that onDestroy
        // shuts down.
        scheduledExecutor = Executors.newScheduledThreadPool(2);
        // The fixed delay is counted from the end of each tick, and a tick only posts to the main
        // thread, so a new pulse starts about every 1900 ms.
        scheduledExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // Executor threads must not touch views, so each tick hands the work to the UI
                // thread through animHandler.
                if (animHandler != null) {
                    animHandler.post(new Runnable() {
                        public void run() {
                            // ボタンの押下状態を問わず見えるようにしておく
                            startButton.setVisibility(View.VISIBLE);
                            // アニメーション実行
                            animateAlpha();
                        }
                    });
                }
            }

            private void animateAlpha() {
                List<Animator> animatorList = new ArrayList<>(); // アニメーション対象
                ObjectAnimator animeFadeIn = ObjectAnimator.ofFloat(startButton, "alpha", 0.0f, 1.0f); // 徐々に明るく
                animeFadeIn.setDuration(900); // 0.9秒間
                ObjectAnimator animeFadeOut = ObjectAnimator.ofFloat(startButton, "alpha", 1.0f, 0.0f); // 徐々に暗く
                animeFadeOut.setDuration(900); // 0.9秒間
                animatorList.add(animeFadeIn);
                animatorList.add(animeFadeOut);
                AnimatorSet animatorSet = new AnimatorSet();
                // Fade-in and fade-out together take 1800 ms, which fits inside the 1900 ms gap,
                // so pulses do not overlap and the button rests fully transparent for about 100
                // ms.
                animatorSet.playSequentially(animatorList);
                animatorSet.start();
            }
        }, 0, 1900, TimeUnit.MILLISECONDS); // 1900ms 間隔で実行
    }

    /**
     * <pre>
     * ゲームユーザーIDに紐付いたユーザトークンの有効性を判定する
     *
     * 失敗理由によっては、エラーダイアログを表示するのみとする
     * </pre>
     */
    private void checkStartPageUserToken() {
        AHGGameCommonApi.checkEnableUserToken(new AHGGameCommonApi.UserTokenCheckCallBack() {
            @Override
            public void checkUserTokenSuccess(String userToken) {
                LogUtil.d(TAG, "checkStartPageUserToken() AHGGameCommonApi.checkEnableUserToken() -> checkUserTokenSuccess()");
                startNextActivity();
                // The flag is cleared after startNextActivity has already called finish.
                isStartingNext = false;
            }

            @Override
            public void checkUserTokenFailure(AHGGameCommonApi.UserTokenState reason) {
                LogUtil.d(TAG, "checkStartPageUserToken() AHGGameCommonApi.checkEnableUserToken() -> checkUserTokenFailure() reason = " + reason);
                // Not-found and check-fail reasons keep the user here with a dialog; empty,
                // reset-fail and expired-API reasons go on to GameActivity anyway, and any other
                // reason leaves the page unchanged.
                switch (reason) {
                    case CHECK_FAIL_NOT_FOUND:
                        showStartErrorDialog(R.string.authErrorMessageStartUserNotFound);
                        break;
                    case CHECK_FAIL:
                        showStartErrorDialog(R.string.authErrorMessageUserCheckFail);
                        break;
                    case EMPTY:
                    case RESET_FAIL:
                    case CHECK_FAIL_API_EXPIRED:
                        startNextActivity();
                        break;
                }
                // Cleared in every failure case, so after a dialog the start button works again.
                isStartingNext = false;
            }
        });
    }

    /**
     * <pre>
     * {@link GameActivity}に遷移する
     *
     * {@link Intent#setFlags(int)}にて{@link Intent#FLAG_ACTIVITY_CLEAR_TOP}を適用した後、
     * 遷移後自身のActivityを{@link #finish()}する
     * </pre>
     */
    private void startNextActivity() {
        // 次画面起動
        Intent i = new Intent(getApplication(), GameActivity.class);
        // CLEAR_TOP brings an existing GameActivity in the task forward and removes the activities
        // above it, instead of stacking a second one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Push通知のURLをGameActivityへ引き継ぐ
        GCMIntentService.putUrlExtra(GCMIntentService.getUrlExtra(getIntent()), i);
        // Calling finish after starting the next screen leaves this page off the back stack.
        startActivity(i);
        // 現画面の終了
        finish();
    }

    /**
     * <pre>
     * 各種エラーメッセージ出力するエラーダイアログを表示する
     *
     * {@code message}を設定し、メッセージを表示する
     *
     * @param message 表示するメッセージ
     * </pre>
     */
    private void showStartErrorDialog(String message) {
        // A finishing activity gets no dialog, so a token answer that arrives during shutdown is
        // dropped.
        if (isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.authErrorTitle);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.authErrorButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Fades the BGM, silenced by the start tap, back to its volume.
                fadeBGM(BGM_VOLUME, new BGMCallback() {
                    @Override
                    public void onHalfFinish() {
                        LogUtil.d(TAG, "showStartErrorDialog() fadeBGM() : onHalfFinish()");
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG, "showStartErrorDialog() fadeBGM() : onFinish()");
                    }
                });
            }
        });
        // The dialog cannot be cancelled, so its button is the only way to close it, and that
        // button is where the BGM is faded back.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * <pre>
     * 各種エラーメッセージ出力するエラーダイアログを表示する
     *
     * {@code id}を設定し、メッセージを表示する
     *
     * @param id 表示するメッセージの文言{@link R.string}
     * </pre>
     */
    private void showStartErrorDialog(int id) {
        if (isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.authErrorTitle);
        // Same dialog as the String overload, except that the text comes from a string resource.
        builder.setMessage(id);

        builder.setPositiveButton(R.string.authErrorButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The listener's id parameter hides the resource ID; the fade brings the music
                // back to BGM_VOLUME from wherever the start tap left it.
                fadeBGM(BGM_VOLUME, new BGMCallback() {
                    @Override
                    public void onHalfFinish() {
                        LogUtil.d(TAG, "showStartErrorDialog() fadeBGM() : onHalfFinish()");
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.d(TAG, "showStartErrorDialog() fadeBGM() : onFinish()");
                    }
                });
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * <pre>
     * return the path to the movie
     *
     * @return 再生するムービーのリソース情報
     * </pre>
     */
    private String getMoviePath() {
        // Points at the raw opening_mv_1500 resource, addressed by package name and resource ID.
        return "android.resource://" + getPackageName() + "/" + R.raw.opening_mv_1500;
    }
}
