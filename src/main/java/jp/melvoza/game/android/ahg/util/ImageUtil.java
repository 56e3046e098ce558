/*
 * Loads a drawable by its resource name, decodes it to a Bitmap and either scales it to fit the
 * current display, scales it by a factor the caller gives, or only computes the fit factor. Each
 * method resolves the name through the application's Resources and returns null, or 0, when the
 * Activity or name is missing or no bitmap is decoded. The fit picks the smaller of the
 * screen-to-image width and height ratios, so the whole image fits the display with its aspect
 * ratio kept. getImageMagnification measures the image in dp, while resizeBitmap measures it in
 * pixels.
 */
package jp.melvoza.game.android.ahg.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 画像加工を担うユーティリティクラス。
 */
public class ImageUtil {

	/** リソースID格納フォルダ名 */
	private final static String RES_DRAWABLE_FOLDER = "drawable";
	
	private final static float GESTURE_THRESHOLD_DIP = 16.0f;
	
	/**
	 * 画像をデバイス画素数に合わせて拡大／縮小する。
	 * 
	 * アスペクト等はすべて引き継がれます。
	 * 
	 * srcWidth :画面大きい
	 * srcHeight:画面大きい
	 * srcWidth :画面小さい
	 * srcHeight:画面小さい
	 * の場合を想定し、それぞれを画面に合うように
	 * 拡大／縮小します。
	 * 
	 * 拡大するのは、width または heightの
	 * どちらかが同サイズになる画像です。
	 * 
	 * @param activity 対象のActivity
	 * @param imgResName drawableリソース名
	 * @return 拡大／縮小後の画像。引数が不正な場合はnull
	 */
	public static Bitmap resizeBitmap(Activity activity, String imgResName) {
		Bitmap dstBitmap = null;
		if (activity == null || TextUtils.isEmpty(imgResName)) {
			return dstBitmap;
		}
		// res index 取得
		Resources resource = activity.getApplication().getResources();
        // getIdentifier returns 0 when no drawable has this name; decodeResource then yields no
        // bitmap and the null check below ends the call.
        int id = resource.getIdentifier(imgResName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        
        // 画像設定
		Bitmap srcBitmap = BitmapFactory.decodeResource(resource, id);
		if (srcBitmap == null) {
			return dstBitmap;
		}
		float srcWidth = srcBitmap.getWidth();
		float srcHeight = srcBitmap.getHeight();
		
		// 画面サイズから、倍率算出
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;
		// A ratio above 1 means the screen is larger than the image on that axis. Example: a
		// 480x800 bitmap on a 1080x1920 screen gives widthScale 2.25 and heightScale 2.4.
		float widthScale = screenWidth / srcWidth;
		float heightScale = screenHeight / srcHeight;
		
		// 倍率に沿って、拡大・縮小を行う
		// 画面が大きい場合は拡大
		// 画面が小さい場合は縮小
		// 画面サイズは割合で考える
		Matrix matrix = new Matrix();
		// Scaling by the smaller ratio makes one side match the screen while the other stays
		// inside it; in the example 2.25 is chosen, giving 1080x1800.
		if (widthScale > heightScale) {
			// 縦・横のどちらかが画面のサイズにあわせて拡大する
			matrix.postScale(heightScale, heightScale);
		} else {
			// 縦・横のどちらかが画面のサイズにあわせて拡大する
			matrix.postScale(widthScale, widthScale);
		}
		dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, (int)srcWidth, (int)srcHeight, matrix, true);
		int dstWidth = dstBitmap.getWidth();
		int dstHeight = dstBitmap.getHeight();
		
		// IF_DEBUG is only a statement label, so this block is not conditional and its log lines
		// run on every call.
		IF_DEBUG: {
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : density = " + activity.getResources().getDisplayMetrics().density);
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(screenHeight) + "px");
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : widthScale = " + String.valueOf(widthScale) + ", heightScale = " + String.valueOf(heightScale));
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmap() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");
		}
		
		return dstBitmap;
	}
	
	/**
	 * 画像を指定倍率に合わせて拡大／縮小する。
	 * 
	 * @param activity 対象のActivity
	 * @param imgResName drawableリソース名
	 * @param magnification 倍率
	 * @return 拡大／縮小後の画像。引数が不正な場合はnull
	 */
	public static Bitmap resizeBitmapByMagnification(Activity activity, String imgResName, float magnification) {
		Bitmap dstBitmap = null;
		if (activity == null || TextUtils.isEmpty(imgResName)) {
			return dstBitmap;
		}
		// res index 取得
		Resources resource = activity.getApplication().getResources();
        int id = resource.getIdentifier(imgResName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        
        // 画像設定
		Bitmap srcBitmap = BitmapFactory.decodeResource(resource, id);
		if (srcBitmap == null) {
			return dstBitmap;
		}
		float srcWidth = srcBitmap.getWidth();
		float srcHeight = srcBitmap.getHeight();
		
		// 倍率に沿って、拡大・縮小を行う
		Matrix matrix = new Matrix();
		// The same factor is applied on both axes and no fitting to the screen is done, so a
		// factor of 1.5 turns a 200x100 bitmap into 300x150.
		matrix.postScale(magnification, magnification);
		// A factor of 0, which getImageMagnification returns for bad input, would request a
		// zero-size bitmap, which Bitmap.createBitmap does not accept.
		dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, (int)srcWidth, (int)srcHeight, matrix, true);
		int dstWidth = dstBitmap.getWidth();
		int dstHeight = dstBitmap.getHeight();
		
		IF_DEBUG: {
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmapByMagnification() : resName : [" + imgResName + "]");
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmapByMagnification() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
			LogUtil.d("AHG@ debug ImageUtil : resizeBitmapByMagnification() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");
		}
		
		return dstBitmap;
	}
	
	/**
	 * 指定画像の画面に対する倍率を取得。
	 * 
	 * @param activity 対象のActivity
	 * @param maxWidthResName drawableリソース名
	 * @return 倍率。引数が不正な場合は0
	 */
	public static float getImageMagnification(Activity activity, String maxWidthResName) {
		float magnification = 0;
		if (activity == null || TextUtils.isEmpty(maxWidthResName)) {
			return magnification;
		}
		// res index 取得
		Resources resource = activity.getApplication().getResources();
        int id = resource.getIdentifier(maxWidthResName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        
        // 画像設定
		Bitmap srcBitmap = BitmapFactory.decodeResource(resource, id);
		if (srcBitmap == null) {
			return magnification;
		}
		// The decoded pixel size is divided by density to get dp, while the screen stays in
		// pixels. Example: a 720x1000 px bitmap at density 2 is 360x500 dp, and on a 1080x1920
		// screen that gives widthScale 3 and heightScale 3.84.
		float srcWidth = srcBitmap.getWidth() / activity.getResources().getDisplayMetrics().density;
		float srcHeight = srcBitmap.getHeight() / activity.getResources().getDisplayMetrics().density;
		
		// 画面サイズから、倍率算出
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;
		float widthScale = screenWidth / srcWidth;
		float heightScale = screenHeight / srcHeight;
		
		// 倍率に沿って、拡大・縮小を行う
		// 画面が大きい場合は拡大
		// 画面が小さい場合は縮小
		// 画面サイズは割合で考える
		if (widthScale > heightScale) {
			// 縦・横のどちらかが画面のサイズにあわせて拡大する
			magnification = heightScale;
		} else {
			// 縦・横のどちらかが画面のサイズにあわせて拡大する
			magnification = widthScale;
		}
		
		IF_DEBUG: {
			LogUtil.d("AHG@ debug ImageUtil : getImageMagnification() : density = " + activity.getResources().getDisplayMetrics().density);
			LogUtil.d("AHG@ debug ImageUtil : getImageMagnification() : magnification = " + magnification);
			LogUtil.d("AHG@ debug ImageUtil : getImageMagnification() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(screenHeight) + "px");
		}
		
		// The smaller ratio is returned, which is 3 in the example; 0 marks bad arguments or a
		// failed decode.
		return magnification;
	}
}
