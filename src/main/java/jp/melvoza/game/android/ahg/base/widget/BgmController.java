/*
 * Plays background music through two player objects: an optional intro track and a main track that
 * may loop. A request comes in either as a JSON-defined id, resolved through BgmJsonManager, or as
 * a raw resource name. Either way prepareForStart usually fades the current track to zero and then
 * calls startBGM, which resolves resource ids and hands them to initializeBGM to prepare both
 * players asynchronously. When both players are prepared, a callback starts the intro and
 * schedules the main track by the intro's length. The id fields, currentVolume, the onFade flag
 * and the handlers are shared state that all these steps read and write on the calling thread.
 */
package jp.melvoza.game.android.ahg.base.widget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.manager.BgmJsonManager;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

import org.json.JSONException;

/**
 * BGM制御クラス(シングルトン)
 * <pre>
 *     イントロ～メインBGM対応、JSONで定義されたBGMの再生もこのクラスで行う
 * </pre>
 */
public class BgmController {
	private static final String TAG = BgmController.class.getSimpleName();
	private static BgmController instance = null;
	/**
	 * Holds the application context taken in getInstance, not the caller's; it is used for
	 * resource lookups, data-source URIs and system services.
	 */
	private Context context;
	/**
	 * json管理クラス
	 */
	private BgmJsonManager bgmJsonManager = null;
	/**
	 * 0.1秒
	 */
	private static int DELAY_MILLS = 100;
	/**
	 * フェード変更にかける時間を遅延させるためのループ1回の時間：0.1秒
	 */
	private static int FADE_LOOP_MILLS = 100;
	/**
	 * 現在のBGMのJSON定義ID
	 */
	private int currentBgmJsonId = -1;
	/**
	 * すでにplayer.prepareAsync()で読み込みができたJSON管理ID
	 */
	private int acceptedBgmJsonId = -1;
	/**
	 * 次回再生時に利用されるBGMのJSON管理ID
	 */
	private int nextBgmJsonId = -1;
	/**
	 * JSONで管理されていないサウンドを直接再生する場合用
	 */
	private String currentBgmSoundFileName = null;
	/**
	 * ループサウンド用プレイヤ
	 */
	private AHGMediaPlayer mMainBgmPlayer;
	/**
	 * イントロ再生用プレイヤ（イントロがある場合のみ、メインプレイヤとセットで利用される）
	 */
	private AHGMediaPlayer mIntroBgmPlayer;
	/**
	 * Fade処理中にFadeの呼出処理が来た際に、Fade処理が完了するのを待つためのHandler
	 */
	private Handler mWaitFadeOutHandler;
	/**
	 * Fade処理用Handler
	 */
	private Handler mFadeOutHandler;
	/**
	 * Fade処理中かどうか
	 */
	private Boolean onFade = false;
	/**
	 * BGM再生待ち合わせ用ハンドラ
	 */
	private Handler mainPlayHandler = null;
	/**
	 * 現在のBGMボリューム
	 */
	private float currentVolume = BgmVolumeManager.getInstance().getVolume();

	/**
	 * BGM出力終了コールバック
	 */
	public interface BGMCallback {
		/**
		 * 終了時コールバック用
		 */
		void onFinish(Object... obj);
	}

	/*
	 * BGM再生 -> player.prepareAsync()で音源の読み込みに時間がかかる場合は
	 * 		prepareForStart()
	 * 		-> 再生中BGMのフェードアウト()
	 * 		-> フェードアウト完了コールバック()
	 * 		-> initializeBGM()
	 * 		-> player.prepareAsync()が完了(MediaPlayer.onPreparedListenerのonPrepared())を受けイントロBGM・メインBGMの「初期化完了」をcallbackにて通知
	 * 		-> イントロBGM再生()
	 * 		-> メインBGM再生()
	 * といった形で進む
	 * bgm fade - prepareAsync - synchronized - start intro bgm - start main bgm
	 *
	 * 前提としてはイントロBGMとメインBGMは再生前に初期化されている必要がある。
	 */

	/**
	 * private呼出
	 */
	private BgmController() {
	}

	/**
	 * インスタンス取得用メソッド
	 *
	 * @return BgmControllerインスタンス
	 */
	public static BgmController getInstance(Context context) {
		// Lazily created on the first call; later calls ignore their context argument.
		if (instance == null) {
			instance = new BgmController();
			instance.context = context.getApplicationContext();
			instance.bgmJsonManager = new BgmJsonManager(context);
		}
		return instance;
	}

    /**
     * BGMのVolumeを補正
     */
    public void setBgmVolume(float toVolume) {
        // Each existing player gets the new volume, and it is stored only if at least one player
        // exists; with both players null the call changes nothing.
        if (mIntroBgmPlayer != null) {
            setSoundVolume(mIntroBgmPlayer, toVolume);
            saveSoundVolume(toVolume);
        }
        if (mMainBgmPlayer != null) {
            setSoundVolume(mMainBgmPlayer, toVolume);
            saveSoundVolume(toVolume);
        }
    }

    /**
     * ボリューム設定を保持
     */
    private void saveSoundVolume(float volume) {
        // Writes to the manager only when the value differs from what it already holds.
        if (volume != BgmVolumeManager.getInstance().getVolume()) {
            BgmVolumeManager.getInstance().setVolume(volume);
        }
    }

    /**
     * ボリューム設定
     *
     * @param mediaPlayer 対象となるメディアプレイヤ
     * @param volume      ボリューム
     */
    private void setSoundVolume(MediaPlayer mediaPlayer, float volume) {
        // Records the last volume sent to any player; fadeBGM starts its ramp from this value.
        currentVolume = volume;
        mediaPlayer.setVolume(volume, volume);
    }

	/**
	 * 現在のBGMjsonIDを返却
	 */
	public int getCurrentBgmJsonId() {
		return currentBgmJsonId;
	}

	/**
	 * jsonを指定しないBGM再生時に利用された「サウンドファイル名」を返却
	 */
	public String getCurrentSoundFileName() {
		return currentBgmSoundFileName;
	}

	/**
	 * Jsonから起動されるBGM設定を利用するか
	 */
	private boolean hasBgmJson() {
		// Only startBGM uses this, to decide whether the main track loops.
		return (bgmJsonManager != null && bgmJsonManager.getBgmEnable());
	}

	/**
	 * 再生中のBGMを停止し、Idで定義されたBGMの流れに合わせ再生を開始する
	 * Jsonからパースする場合の初期呼出
	 *
	 * @param bgmJsonId BGMのID
	 */
	public void start(int bgmJsonId) {
		LogUtil.d(TAG, "start() : bgmJsonId : " + bgmJsonId + ", currentBgmJsonId : " + currentBgmJsonId + ", acceptedBgmJsonId : " + acceptedBgmJsonId + ", nextBgmJsonId : " + nextBgmJsonId);
		// -1 means "use the default id from the JSON manager".
		if (bgmJsonId == -1) {
			bgmJsonId = bgmJsonManager.getDefaultId();
		}

		// With BGM disabled the request returns before any state is touched, so the id is not
		// remembered for a later restart.
		if (!SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_BGM)) {
			LogUtil.d(TAG, "start() : RETURN : SoundEnable is false)");
			return;
		} else if (currentBgmJsonId == bgmJsonId && nextBgmJsonId == bgmJsonId && (isEnableAndPlaying(mIntroBgmPlayer) || isEnableAndPlaying(mMainBgmPlayer))) {
			// 同じ再生中or再生準備中のBGM変更のリクエストがあった場合はスルー
			LogUtil.d(TAG, "start() : RETURN : bgmJsonId : " + bgmJsonId + ", currentBgmJsonId : " + currentBgmJsonId + ", nextBgmJsonId : " + nextBgmJsonId);
			return;
		}

		// startBGM reads the target from nextBgmJsonId. Because the duplicate check also needs a
		// player to be playing, a second start(3) while id 3 is still preparing passes that check
		// and restarts preparation.
		nextBgmJsonId = bgmJsonId;
		currentBgmSoundFileName = null; // こちらは直接サウンドファイル名を指定した場合の設定なのでクリア

		this.prepareForStart();
	}

	/**
	 * Jsonから呼び出さない通常のBGM再生用
	 *
	 * @param soundFileName 再生サウンドファイル名。 R.raw以下に配置されている必要がある。「~.mp3」のようなフルネームではなく、拡張子を除いた部分のみで指定する。
	 */
	public void start(String soundFileName) {
		LogUtil.d(TAG, "-> start() currentBgmSoundFileName = " + currentBgmSoundFileName + ", soundFileName = " + soundFileName);

		// Null or empty names are ignored.
		if (TextUtils.isEmpty(soundFileName)) {
			return;
		} else if ((currentBgmSoundFileName != null &&
				currentBgmSoundFileName.equals(soundFileName)) &&
				(isEnableAndPlaying(mIntroBgmPlayer) || isEnableAndPlaying(mMainBgmPlayer))) {
			// 同じBGMを再生中の場合はスルー
			return;
		}

		currentBgmSoundFileName = soundFileName;
		currentBgmJsonId = -1;
		// With nextBgmJsonId at -1, startBGM takes the file-name branch.
		nextBgmJsonId = -1; // JSON定義のBGMより直接指定したサウンドファイルを優先させる

		// Unlike start(int), the name is recorded even while BGM is disabled, so restartBGM can
		// play it later.
		if (SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_BGM)) {
			this.prepareForStart();
		}
	}

	/**
	 * 再生中のBGMを指定時間でフェードする
	 *
	 * @param duration フェード時間(ms)
	 */
	public void fade(final long duration, final float toVolume, final BGMCallback callback) {
		LogUtil.d(TAG, "fade() toVolume = " + toVolume + ", duration" + duration);
		// While a fade runs, the new fade is deferred once by 500 ms and then runs whether or not
		// the earlier fade has finished.
		if (onFade) {
			mWaitFadeOutHandler = new Handler();

			mWaitFadeOutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					fadeBGM(duration, toVolume, callback);
				}
			}, 500);
		} else {
			fadeBGM(duration, toVolume, callback);
		}
	}

	/**
	 * 再生中のBGMを停止する（一時停止は未対応）
	 */
	public void pause() {
		LogUtil.d(TAG, "-> pause()");
		// Pausing fully stops and resets the players, so resuming needs a new prepare.
		pauseBGM();
	}

	/**
	 * 再生中のBGMを停止する
	 */
	public void stop() {
		LogUtil.d(TAG, "-> stop()");
		this.stopBGM();
	}

	/**
	 * BGMの再生を再び開始する
	 */
	public void resume() {
		LogUtil.d(TAG, "-> resume()");
		this.restart(true);
	}

	/**
	 * BGMの再生を再び開始する
	 *
	 * @param needsSeekToTop 呼出時に頭だしを指定するか
	 */
	public void restart(boolean needsSeekToTop) {
		LogUtil.d(TAG, "-> restart() needsSeekToTop = " + needsSeekToTop);
		// restartBGM re-prepares the track, and onPrepared seeks to 0, so playback begins from the
		// top in every case.
		this.restartBGM();
	}

	/**
	 * 再生中のBGMをフェードアウトしてから再生を開始する
	 * <pre>
	 * prepareForStart()
	 * -> fadeBGM()
	 * -> Callback.onFinish()
	 * -> startBGM()
	 * -> initializeBGM()
	 * </pre>
	 */
	private void prepareForStart() {
		LogUtil.d(TAG, "prepareForStart() volume : " + BgmVolumeManager.getInstance().getVolume());
		// Goes straight to startBGM only when nothing is playing and a fade is in progress; every
		// other case fades out first. Example: stored volume 1.0 and 700 ms give 7 loops and a
		// step of 0.125, so the ramp reaches 0 on the 8th 100 ms tick, about 800 ms after the
		// call.
		if ((!isEnableAndPlaying(mIntroBgmPlayer) && !isEnableAndPlaying(mMainBgmPlayer)) && onFade) {
			LogUtil.d(TAG, "prepareForStart() Not Playing BGM, Go To startBGM()");
			startBGM();
		} else {
			/*
			 * フェードアウト前のボリューム設定を退避し、
			 * フェードアウト完了時に元に戻す
			 */
			final long fadeDuration = 700;
			final float toVolume = 0.0f;
			// The stored volume read before the fade is written back before startBGM;
			// startIntroBGM and startMainBGM then apply it through setBgmVolume, lifting the
			// players from 0.
			final float currentVolume = BgmVolumeManager.getInstance().getVolume();
			LogUtil.d(TAG, "prepareForStart() Playing BGM, Go To fadeBGM()");
			this.fadeBGM(fadeDuration, toVolume, new BGMCallback() {
				@Override
				public void onFinish(Object... obj) {
					BgmVolumeManager.getInstance().setVolume(currentVolume);
					startBGM();
				}
			});
		}
	}

	/**
	 * BGMの再生中であるかを返す
	 *
	 * @return 再生中：トゥルー
	 */
	public boolean isPlaying() {
		// True if either player reports playing.
		return (mIntroBgmPlayer != null && mIntroBgmPlayer.isPlaying() || (mMainBgmPlayer != null && mMainBgmPlayer.isPlaying()));
	}

	/**
	 * プレイヤが存在し、再生中であるかを返す
	 *
	 * @param mp 音声再生プレイヤ
	 * @return 再生中か否か
	 */
	private boolean isEnableAndPlaying(AHGMediaPlayer mp) {
		return (mp != null && mp.isPlaying());
	}

	/**
	 * BGMの再生を開始する
	 */
	private void startBGM() {
		LogUtil.d(TAG, "startBGM() volume : " + BgmVolumeManager.getInstance().getVolume());
		// -1 marks "no track" for both ids.
		int resourceIntroId = -1;
		int resourceMainId = -1;
		boolean needsLoop = false;

		if (nextBgmJsonId != -1) {
			// On JSONException, any id not yet read stays -1.
			try {
				resourceIntroId = bgmJsonManager.getIntroFileId(nextBgmJsonId);
				resourceMainId = bgmJsonManager.getMainFileId(nextBgmJsonId);
				// Looping is turned on only when the JSON BGM setting is enabled.
				needsLoop = hasBgmJson() ? bgmJsonManager.getLoop(nextBgmJsonId) : false;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (currentBgmSoundFileName != null) {
			// getIdentifier returns 0 when no raw resource has that name. The file-name path never
			// has an intro and always loops.
			resourceMainId = context.getResources().getIdentifier(currentBgmSoundFileName, "raw", context.getPackageName());

			if (resourceMainId == 0) {
				LogUtil.w(TAG, "startBGM() : Can't Start BGM, Because \"" + currentBgmSoundFileName + "\" is not Found!!");
				return;
			}

			needsLoop = true;
		}

		// If neither id was resolved, nothing is prepared or played.
		if (resourceIntroId != -1 || resourceMainId != -1) {
			/*
			 * イントロBGM・メインBGMとで用意されていることがある場合の処理
			 */
			initializeBGM(resourceIntroId, resourceMainId, needsLoop, new BGMCallback() {
				@Override
                public void onFinish(Object... obj) {
                    // obj[0] is the isOnlyMain Boolean passed by initializeBGM's prepared
                    // listeners.
                    boolean isOnlyMain = (boolean) obj[0];
                    if (isOnlyMain) {
                        // With no intro, the main track starts at once.
                        startMainBGM(0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        /* Android 2.3.Xの端末 */
                        LogUtil.d(TAG, "startBGM() : initializeBGM() Callback onFinish() :  Android 2.3.X device.");
                        // On 2.3.x the main track starts from the intro's completion listener
                        // instead of a timer.
                        startIntroBGM(new BGMCallback() {
                            @Override
                            public void onFinish(Object... obj) {
                                startMainBGM(0);
                            }
                        });
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						/* Android 4.1以上の端末 */
                        long audioDuration = mIntroBgmPlayer.getDuration();
                        LogUtil.d(TAG, "startBGM() : initializeBGM() Callback onFinish() : Android 4.1 or higher device. : audioDuration : " + audioDuration);
                        // Intro starts now and main is scheduled for its duration; for example, a
                        // 12000 ms intro posts the main start 12000 ms later.
                        startIntroBGM(null);
                        startMainBGM(audioDuration);
                    } else {
						/* Android 3.0～4.0系の端末 */
                        long audioDuration = mIntroBgmPlayer.getDuration();
                        LogUtil.d(TAG, "startBGM() : initializeBGM() Callback onFinish() : Android 3.0-4.1 device. : audioDuration : " + (audioDuration - DELAY_MILLS));
                        // Here the main start is posted 100 ms early, so a 12000 ms intro
                        // schedules main at 11900 ms.
                        startIntroBGM(null);
                        startMainBGM(audioDuration - DELAY_MILLS);
                    }
                }
			});
		}
	}

	/**
	 * BGMの再生を準備する
	 *
	 * @param resourceIntroId player(s)にセットするイントロBGMリソースID
	 * @param resourceMainId  player(s)にセットするメインBGMリソースID
	 * @param needsLoop       メインBGMをループ再生にするかどうか
	 * @param callback        prepareAsync終了コールバック
	 */
	private void initializeBGM(final int resourceIntroId, final int resourceMainId, final boolean needsLoop, final BGMCallback callback) {
		LogUtil.d(TAG, "-> initializeBGM() resourceId = " + resourceMainId);

		if (resourceIntroId == -1 && resourceMainId == -1) {
			callback.onFinish(new Object());
		} else {
			// True when there is no intro track; it then decides whether the main listener alone
			// fires the callback.
			final Boolean isOnlyMain = resourceIntroId == -1;
			if (!isOnlyMain) {

				// An existing player is reused after reset so that it returns to the idle state,
				// where setDataSource is allowed.
				if (mIntroBgmPlayer == null) {
					mIntroBgmPlayer = new AHGMediaPlayer();
				} else {
					mIntroBgmPlayer.reset();
					// A reset player counts as prepared only after this prepareAsync.
					mIntroBgmPlayer.isPrepared = false;
				}
				try {
					// Builds an android.resource URI from the package name and the numeric
					// resource id.
					mIntroBgmPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceIntroId));
					// acceptedBgmJsonId is captured when the source is set; startIntroBGM and
					// startMainBGM later copy it into currentBgmJsonId.
					acceptedBgmJsonId = nextBgmJsonId;
					// Each prepared listener checks the other player's isPrepared flag, so
					// whichever finishes second fires the callback.
					mIntroBgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							LogUtil.d(TAG, "mIntroBgmPlayer.setOnPreparedListener() onPrepared()");
							if (mIntroBgmPlayer != null) {
								mIntroBgmPlayer.isPrepared = true;
								mIntroBgmPlayer.seekTo(0);
								// The intro never loops; only the main track may.
								mIntroBgmPlayer.setLooping(false);

								if (mMainBgmPlayer != null && mMainBgmPlayer.isPrepared) {
									if (callback != null) {
										callback.onFinish(isOnlyMain);
									}
								}
							}
						}
					});
					mIntroBgmPlayer.prepareAsync();
				} catch (IllegalArgumentException e) {
					CrashReportManager.sendLogNonFatalException(e);
					e.printStackTrace();
					// On failure the method returns before the main player is prepared, so the
					// callback never fires.
					return;
				} catch (SecurityException e) {
					CrashReportManager.sendLogNonFatalException(e);
					e.printStackTrace();
					return;
				} catch (IllegalStateException e) {
					CrashReportManager.sendLogNonFatalException(e);
					e.printStackTrace();
					return;
				} catch (IOException e) {
					CrashReportManager.sendLogNonFatalException(e);
					e.printStackTrace();
					return;
				}
			}

			// The main player is prepared in every case, with or without an intro.
			if (mMainBgmPlayer == null) {
				mMainBgmPlayer = new AHGMediaPlayer();
			} else {
				mMainBgmPlayer.reset();
				mMainBgmPlayer.isPrepared = false;
			}
			try {
				mMainBgmPlayer.setDataSource(context, Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceMainId));
				acceptedBgmJsonId = nextBgmJsonId;
				mMainBgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						LogUtil.d(TAG, "mMainBgmPlayer.setOnPreparedListener() onPrepared()");
						if (mMainBgmPlayer != null) {
							mMainBgmPlayer.isPrepared = true;
							mMainBgmPlayer.seekTo(0);
							// Looping follows needsLoop from startBGM.
							mMainBgmPlayer.setLooping(needsLoop);

							// With no intro there is nothing to wait for, so the callback fires as
							// soon as main is prepared.
							if (isOnlyMain) {
								if (callback != null) {
									callback.onFinish(isOnlyMain);
								}
							} else if (mIntroBgmPlayer != null && mIntroBgmPlayer.isPrepared) {
								if (callback != null) {
									callback.onFinish(isOnlyMain);
								}
							}
						}
					}
				});
				mMainBgmPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				// A failure here is reported and logged, and the callback does not fire.
				CrashReportManager.sendLogNonFatalException(e);
				e.printStackTrace();
			} catch (SecurityException e) {
				CrashReportManager.sendLogNonFatalException(e);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				CrashReportManager.sendLogNonFatalException(e);
				e.printStackTrace();
			} catch (IOException e) {
				CrashReportManager.sendLogNonFatalException(e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * イントロBGMを再生する
	 *
	 * @param callback イントロ再生完了時のコールバック
	 */
	private void startIntroBGM(final BGMCallback callback) {
		LogUtil.d(TAG, "startIntroBGM()");
		if (mIntroBgmPlayer != null) {
			// The completion listener matters only on the 2.3.x path, where callback is not null.
			mIntroBgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					LogUtil.d(TAG, "startIntroBGM() onCompletion() START");
					if (callback != null) {
						callback.onFinish(new Object());
					}
				}
			});
			// Applies the stored volume to both players before starting, restoring the level after
			// a fade to 0.
			setBgmVolume(BgmVolumeManager.getInstance().getVolume());
			// AHGMediaPlayer.start only plays when the screen is on and this app is in front;
			// currentBgmJsonId is still updated below either way.
			mIntroBgmPlayer.start();
			// 再生中のIDを更新し、同じBGMの二重再生を防ぐ
			currentBgmJsonId = acceptedBgmJsonId;
		}

	}

	/**
	 * 指定した遅延値の後にメインBGMを再生する
	 *
	 * @param delay 遅延値
	 */
	private void startMainBGM(long delay) {
		if (mMainBgmPlayer != null) {
			LogUtil.d(TAG, "startMainBGM() : DelayStart : " + delay);
			// Cancels any earlier pending main start, so only the latest schedule runs.
			if (mainPlayHandler != null) {
				mainPlayHandler.removeCallbacksAndMessages(null);
				mainPlayHandler = null;
			}

			mainPlayHandler = new Handler();
			mainPlayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.d(TAG, "startMainBGM() mainPlayHandler.postDelayed() run()");
					if (mMainBgmPlayer != null) {
						setBgmVolume(BgmVolumeManager.getInstance().getVolume());
						mMainBgmPlayer.start();
						// 再生中のIDを更新し、同じBGMの二重再生を防ぐ
						currentBgmJsonId = acceptedBgmJsonId;
						// Once main begins, the intro player is stopped and reset.
						if (mIntroBgmPlayer != null) {
							mIntroBgmPlayer.stop();
							mIntroBgmPlayer.reset();
						}
					}
				}
			}, delay);
		}
	}

	/**
	 * 再生中のBGMを指定時間でフェードする
	 *
	 * @param duration フェード時間(ms)
	 */
	private void fadeBGM(final long duration, final float toVolume, final BGMCallback callback) {
		// The previous fade's handler reference is dropped before a new ramp begins.
		if (mFadeOutHandler != null) {
			mFadeOutHandler.removeMessages(0);
			mFadeOutHandler = null;
		}

		int loopCount = 0;
		if (duration > 0) {
			// Integer division: for example, 750 ms gives 7 loops, and duration 0 gives 0 loops.
			loopCount = (int) (duration / FADE_LOOP_MILLS);
		}
		// Dividing by loopCount + 1 makes the target arrive on the last tick. A positive step
		// means a fade out and a negative one a fade in; for example, 0.2 to 1.0 over 300 ms gives
		// a step of -0.2.
		final Float volumePerLoop = (currentVolume - toVolume) / (loopCount + 1);
		final boolean isFadeOut = volumePerLoop > 0;

		LogUtil.d(TAG, "fadeBGM() with " + duration + " [ms] : Volume " + currentVolume + " -> " + toVolume + ", volumePerLoop : " + volumePerLoop + ", FadeOut : " + isFadeOut);

		// A zero step means the volume is already at the target, so the callback fires immediately
		// and no ramp is posted.
		if (volumePerLoop == 0f) {
			LogUtil.d(TAG, "fadeBGM() volumePerLoop is 0. Return!!");
			if (callback != null) {
				callback.onFinish(new Object());
			}
		} else {
			mFadeOutHandler = new Handler();
			mFadeOutHandler.postDelayed(new Runnable() {
				// The runnable keeps its own copy of the volume, starting from currentVolume at
				// the moment the fade was set up.
				float fadeCurrentVolume = currentVolume;

				@Override
				public void run() {
					onFade = true;

					fadeCurrentVolume -= volumePerLoop;

					if ((isFadeOut && fadeCurrentVolume > toVolume) || (!isFadeOut && fadeCurrentVolume < toVolume)) {
						// Only one player is adjusted: the intro if it is playing, otherwise the
						// main track.
						if (isEnableAndPlaying(mIntroBgmPlayer)) {
							setSoundVolume(mIntroBgmPlayer, fadeCurrentVolume);
						} else if (isEnableAndPlaying(mMainBgmPlayer)) {
							setSoundVolume(mMainBgmPlayer, fadeCurrentVolume);
						}
						// Reposts itself every 100 ms until the step crosses the target.
						mFadeOutHandler.postDelayed(this, FADE_LOOP_MILLS);
					} else {
						// The last tick snaps exactly to the target before calling back and
						// clearing onFade.
						fadeCurrentVolume = toVolume;
						if (isEnableAndPlaying(mIntroBgmPlayer)) {
							setSoundVolume(mIntroBgmPlayer, fadeCurrentVolume);
						} else if (isEnableAndPlaying(mMainBgmPlayer)) {
							setSoundVolume(mMainBgmPlayer, fadeCurrentVolume);
						}
						if (callback != null) {
							callback.onFinish(new Object());
						}
						onFade = false;
					}
				}
			}, FADE_LOOP_MILLS);
		}
	}

	/**
	 * 再生中のBGMを停止する（一時停止は未対応）
	 */
	private void pauseBGM() {
		LogUtil.d(TAG, "pauseBGM()");
		// TODO pauseに対応
		this.stopBGM();
	}

	/**
	 * 再生中のBGMを停止する
	 */
	private void stopBGM() {
		LogUtil.d(TAG, "stopBGM()");
		// Clearing onFade here makes the next prepareForStart fade out rather than start directly.
		onFade = false;

		if (mIntroBgmPlayer != null) {
			// stop is called only while playing, but reset always runs, returning each player to
			// idle for the next initializeBGM.
			if (isEnableAndPlaying(mIntroBgmPlayer)) {
				mIntroBgmPlayer.stop();
			}
			mIntroBgmPlayer.reset();
		}

		if (mMainBgmPlayer != null) {
			if (isEnableAndPlaying(mMainBgmPlayer)) {
				mMainBgmPlayer.stop();
			}
			mMainBgmPlayer.reset();
		}

		if (mFadeOutHandler != null) {
			mFadeOutHandler.removeMessages(0);
			mFadeOutHandler = null;
		}

		if (mainPlayHandler != null) {
			mainPlayHandler.removeMessages(0);
			mainPlayHandler = null;
		}

		// The file name is kept only when the JSON manager says so; with it cleared and no JSON
		// id, restartBGM has nothing to replay.
		if (!bgmJsonManager.isBGMKeepFile()) {
			currentBgmSoundFileName = null;
		}
	}

	/**
	 * 停止中のBGMを再開する
	 */
	private void restartBGM() {
		// Either branch goes through prepareForStart, and startBGM then resolves the track from
		// nextBgmJsonId first and the file name second.
		if (currentBgmJsonId != -1) {
			LogUtil.d(TAG, "restartBGM() : currentBgmJsonId : " + currentBgmJsonId);
			prepareForStart();
		} else if (currentBgmSoundFileName != null) {
			LogUtil.d(TAG, "restartBGM() : currentBgmSoundFileName : " + currentBgmSoundFileName);
			prepareForStart();
		} else {
			LogUtil.d(TAG, "restartBGM() : Current SoundFile is not setted!!");
		}
	}

	/**
	 * MediaPlayerを拡張
	 * 画面がONで自アプリが最前面にある場合のみ再生を開始する
	 */
	private class AHGMediaPlayer extends MediaPlayer {

		/**
		 * Set true by the prepared listeners and cleared on reset in initializeBGM.
		 */
		public boolean isPrepared = false;

		public AHGMediaPlayer() {
			super();
		}

		@Override
		public void start() {
			// Starts only when the screen is on and the top running task belongs to this app's
			// package; otherwise the call silently does nothing.
			if (context != null) {
				PowerManager pm = (PowerManager) context.getSystemService(Service.POWER_SERVICE);
				if (pm.isScreenOn()) {
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					ComponentName componentInfo = taskInfo.get(0).topActivity;
					if (componentInfo.getPackageName().equals(context.getApplicationContext().getPackageName())) {
						super.start();
					}
				}
			}
		}

		@Override
		public void stop() {
			try {
				// IllegalStateException from stopping in a state where stop is not allowed is
				// caught and logged.
				super.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
