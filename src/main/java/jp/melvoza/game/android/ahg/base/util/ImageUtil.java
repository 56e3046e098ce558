package jp.melvoza.game.android.ahg.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;

/**
 * イメージ関係のユーティリティ
 */
public class ImageUtil {
	
	// ------------------------------------------------------
	// フィールド
	// ------------------------------------------------------

	private static final String TAG = ImageUtil.class.getSimpleName();
	private static final String RES_DRAWABLE_FOLDER = "drawable";


	// ------------------------------------------------------
	// public
	// ------------------------------------------------------
	

	/**
	 * 指定のリソースから画面の縦横逃例の画面サイズにbitmapを生成して返す。
	 * 
	 * @param activity		呼び出し元のアクティビティ
	 * @param resName		リソース名
	 * @return リサイズしたbitmap
	 */
	public static Bitmap resizeBitmap(final Activity activity, final String resName) {

		// A null activity or empty name returns null before any resource lookup.
		if (null == activity || TextUtils.isEmpty(resName)) {
			return null;
		}

		Resources resources = activity.getApplication().getResources();
		// getIdentifier returns 0 when no drawable has this name.
		int textureId = resources.getIdentifier(resName, RES_DRAWABLE_FOLDER, activity.getPackageName());
		// Decoded with density scaling on, so the width and height are in device pixels.
		Bitmap bitmapSrc = decodeResource(resources, textureId);
		Bitmap bitmap;

		if (null == bitmapSrc) {
			// bitmapが取得できていないのでエラーログを出力する
			LogUtil.e(TAG, "resizeBitmap() : decodeResource is Null.");
			return null;
		}

		float srcWidth = bitmapSrc.getWidth();
		float srcHeight = bitmapSrc.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		// Example: a 800x600 source on a 1080x1920 screen gives widthScale 1.35 and heightScale
		// 3.2.
		float widthScale = screenWidth / srcWidth;
		float heightScale = screenHeight / srcHeight;
		Matrix matrix = new Matrix();
		// The smaller factor is applied to both axes, so the aspect ratio is kept and the image
		// fits inside the screen. In the example, 1.35 is used.
		if (widthScale > heightScale) {
			// 縦サイズで拡縮比率を決定
			matrix.postScale(heightScale, heightScale);
		} else {
			// 横サイズで拡縮比率を決定
			matrix.postScale(widthScale, widthScale);

		}

		// The whole source is scaled, by the factor computed from its full size.
		bitmap = createBitmap(bitmapSrc, 0, 0, (int) srcWidth,
				(int) srcHeight, matrix, true);
		int dstWidth = bitmap.getWidth();
		int dstHeight = bitmap.getHeight();
		// The width and height are read before the source is recycled. Callers own only the
		// returned bitmap; at a factor of 1 it is the source itself, which is then kept.
		if (bitmap != bitmapSrc) {
			bitmapSrc.recycle();
		}

		LogUtil.d(TAG, "resizeBitmap() : density = "	+ activity.getResources().getDisplayMetrics().density);
		LogUtil.d(TAG, "resizeBitmap() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(screenHeight) + "px");
		LogUtil.d(TAG, "resizeBitmap() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
		LogUtil.d(TAG, "resizeBitmap() : widthScale = " + String.valueOf(widthScale) + ", heightScale = " + String.valueOf(heightScale));
		LogUtil.d(TAG, "resizeBitmap() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");

		return bitmap;
	}

	/**
	 * 指定のリソースから画面の縦横逃例の画面サイズにbitmapを生成して返す。
	 * 
	 * @param activity			コンテキスト
	 * @param resName			リソース名
	 * @param magnification		倍率
	 * @return リサイズしたbitmap
	 */
	public static Bitmap resizeBitmapByMagnification(final Activity activity, final String resName, final float magnification) {

		if (null == activity || TextUtils.isEmpty(resName)) {
			return null;
		}

		Resources resources = activity.getApplication().getResources();
		int textureId = resources.getIdentifier(resName, RES_DRAWABLE_FOLDER, activity.getPackageName());
		Bitmap bitmapSrc = decodeResource(resources, textureId);
		Bitmap bitmap;

		if (null == bitmapSrc) {
			// bitmapが取得できていないのでエラーログを出力する
			LogUtil.e(TAG, "resizeBitmapByMagnification() : decodeResource is Null.");
			return null;
		}

		float srcWidth = bitmapSrc.getWidth();
		float srcHeight = bitmapSrc.getHeight();
		Matrix matrix = new Matrix();
		// Example: a magnification of 1.5 on a 200x100 source gives 300x150.
		matrix.postScale(magnification, magnification);

		bitmap = createBitmap(bitmapSrc, 0, 0, (int) srcWidth, (int) srcHeight, matrix, true);
		int dstWidth = bitmap.getWidth();
		int dstHeight = bitmap.getHeight();
		// At a magnification of 1 the source itself is returned, so it is kept.
		if (bitmap != bitmapSrc) {
			bitmapSrc.recycle();
		}

		LogUtil.d(TAG, "resizeBitmapByMagnification() : resName : [" + resName + "]"	);
		LogUtil.d(TAG, "resizeBitmapByMagnification() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
		LogUtil.d(TAG, "resizeBitmapByMagnification() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");

		return bitmap;
	}

	/**
	 * 画面に沿った形で拡縮した倍率の取得
	 * ※画面の幅か高さに合う倍率を返す
	 * @param activity			コンテキスト
	 * @param maxWidthResName	画像が最大に表示されるサイズのリソース名
	 * @return	画像に対する倍率
	 */
	public static float getImageMagnification(final Activity activity, final String maxWidthResName) {
		// 拡縮後の画像サイズから画面との倍率を取得する
		float magnification = 0.0f;
		// 画像サイズによって倍率を変更するため最大サイズの画像を参照する
		if (null != activity && false == TextUtils.isEmpty(maxWidthResName)) {
			Resources resources = activity.getApplication().getResources();
			int textureId = resources.getIdentifier(maxWidthResName, RES_DRAWABLE_FOLDER, activity.getPackageName());
			// Decoded without density scaling, so the size is the resource's own pixel size.
			Bitmap bitmapSrc = decodeResource(resources, textureId, false);
			
			if (null == bitmapSrc) {
				// bitmapが取得できていないのでエラーログを出力する
				LogUtil.e(TAG, "resizeBitmapByMagnification() : decodeResource is Null.");
			} else {
				
				float srcWidth = bitmapSrc.getWidth();
				float srcHeight = bitmapSrc.getHeight();
				// Only the dimensions are needed, so the bitmap is released right after they are
				// read.
				bitmapSrc.recycle();
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				float screenWidth = dm.widthPixels;
				float screenHeight = dm.heightPixels;
				float widthScale = screenWidth / srcWidth;
				float heightScale = screenHeight / srcHeight;
				// Uses the same rule as resizeBitmap: the smaller factor, so the image fits the
				// screen.
				if (widthScale > heightScale) {
					// 縦サイズで拡縮比率を決定
					magnification = heightScale;
				} else {
					// 横サイズで拡縮比率を決定
					magnification = widthScale;
				}
				
				LogUtil.d(TAG, "getImageMagnification() : density = "	+ activity.getResources().getDisplayMetrics().density);
				LogUtil.d(TAG, "getImageMagnification() : magnification = " + magnification);
				LogUtil.d(TAG, "getImageMagnification() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(screenHeight) + "px");
			}
		}
		// This is 0.0f when the activity is null, the name is empty or decoding failed. Callers
		// should check for zero before scaling with it.
		return magnification;
	}

	/**
	 * 指定されたビットマップから新しいビットマップを作成する。<br>
	 * BitmapオブジェクトからBitmapを作成する場合は、こちらを使用する。<br>
	 * 
	 * @param src	変換元のBitmap
	 * @return		新しいBitmap
	 */
	public static Bitmap createBitmap(final Bitmap src) {
		// src must not be null. This makes an unscaled copy of the whole bitmap.
		return createBitmap(src, 0, 0, src.getWidth(), src.getHeight());
	}
	
	/**
	 * 指定されたビットマップから新しいビットマップを作成する。<br>
	 * 切り取り範囲を指定するときはこちらを使う。<br>
	 * 
	 * @param source	変換元Bitmap
	 * @param x			変換元Bitmapの切り取り開始位置のX座標
	 * @param y			変換元Bitmapの切り取り開始位置のY座標
	 * @param width		切り取り範囲の横幅
	 * @param height	切り取り範囲の高さ
	 * @return			新しいBitmap
	 */
	public static Bitmap createBitmap(final Bitmap source, final int x, final int y, final int width,
			final int height) {
		return createBitmap(source, x, y, width, height, null, false);
	}

	/**
	 * 指定されたビットマップから新しいビットマップを作成する。<br>
	 * ビットマップの切り取りの際に、サイズ変更も行う場合はこちらを使う。<br>
	 * 
	 * @param source	変換元Bitmap
	 * @param x			変換元Bitmapの切り取り開始位置のX座標
	 * @param y			変換元Bitmapの切り取り開始位置のY座標
	 * @param width		切り取り範囲の横幅
	 * @param height	切り取り範囲の高さ
	 * @param m			変換行列(回転や平行移動、拡大縮小を指定可能)
	 * 					アフィン変換　の実装であるFilterの手順をここに指定できる。
	 * 					XY平面上の任意の４点を任意の４点からアフィン変換できるので
	 * 					回転機能や平行移動機能、シフト機能などが利用可能。
	 * @param filter	ビットマップをフィルタするか
	 * @return			新しいBitmap
	 */
	public static Bitmap createBitmap(final Bitmap source, final int x, final int y, final int width,
			final int height, final Matrix m, final boolean filter) {
		Bitmap bitmap;
		// On OutOfMemoryError this reports once, requests a GC and retries once. A second
		// OutOfMemoryError propagates to the caller.
		try {
			// 切り取り処理
			bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			CrashReportManager.sendLogNonFatalException(e);
			// ゴミ処理
			System.gc();
			// 切り取り処理
			bitmap = Bitmap.createBitmap(source, x, y, width, height, m, filter);
		}
		return bitmap;
	}

	
	/**
	 * 指定されたIDの画像からビットマップを作成する。
	 * 
	 * @param res リソース
	 * @param id R.idから指定されたリソースID
	 * @return ビットマップ
	 */
	public static Bitmap decodeResource(final Resources res, final int id) {
		return decodeResource(res, id, true);
	}
	
	/**
	 * 指定されたIDの画像からビットマップを作成する。
	 * 
	 * @param res リソース
	 * @param id R.idから指定されたリソースID
	 * @param bScale スケーリングするかどうか
	 * @return ビットマップ
	 */
	public static Bitmap decodeResource(final Resources res, final int id, final boolean bScale) {
		Bitmap bitmap;
		// ビットマップファクトリーオプションオブジェクトを生成
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 色設定
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// 拡大縮小設定
		options.inScaled = bScale;

		// Same single retry after a GC as in createBitmap. A second failure is thrown to the
		// caller.
		try {
			bitmap = BitmapFactory.decodeResource(res, id, options);
		} catch (OutOfMemoryError e) {
			CrashReportManager.sendLogNonFatalException(e);
			System.gc();
			bitmap = BitmapFactory.decodeResource(res, id, options);
		}
		return bitmap;
	}
}
