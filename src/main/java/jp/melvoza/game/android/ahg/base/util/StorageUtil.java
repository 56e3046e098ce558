package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ストレージに対する操作関係
 */
public class StorageUtil {

	// 改行文字
	public static final String SEPARATOR = System.getProperty("line.separator");

	/**
	 * アセットフォルダにあるデータを内部ストレージにコピー
	 * @param context アクティビティのコンテキスト
	 * @param copyTarget コピー対象のアセットフォルダにあるファイル名
	 * コピー先のファイル名は固定
	 * @return true:成功
	 */
	public static boolean copyToFileStorage(final Context context, final String copyTarget) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		// The asset is copied in 1024-byte chunks.
		byte inputBuffer[] = new byte[1024];
		int readSize;		// 読み出したバイト数

		// The destination is always "row.txt". MODE_PRIVATE replaces any existing file.
		try {
			// アセットから読み込む
			inputStream = context.getAssets().open(copyTarget);
			// 読み込んだ内容を内部ストレージに出力
			fileOutputStream = context.openFileOutput("row.txt", Context.MODE_PRIVATE);
			// read returns -1 at end of stream. A read of 0 bytes writes nothing and loops again.
			while ((readSize = inputStream.read(inputBuffer)) >= 0) {
				fileOutputStream.write(inputBuffer, 0, readSize);
			}
			fileOutputStream.close();
			inputStream.close();
			return true;
		} catch( IOException e ) {
			// false tells the caller; a partly written file may remain.
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(fileOutputStream);
			closeQuietly(inputStream);
		}

	}

	/**
	 * ストレージ関係の状態を返します。
	 * @return true:読み書き可能
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Returns true when storage is mounted, or when it is not removable whatever its state.
		if (Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable()) {
			return true;
		}
		return false;
	}
	
	/**
	 * ストレージのアプリ用ファイルの絶対パスを返します。
	 * @param context アクティビティのコンテキスト
	 * @return open等で使用できる形式のファイルパスを返します。
	 * 例 : /mnt/sdcard/Android/data/jp.melvoza.game.android.ahg.sampleapp/files/ex/test.txt
	 */
	public static String getExternalStoragePath(@NonNull final Context context){
		// The path is built from the storage root plus the package name and always ends with "/".
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		filePath += "/Android/data/";
		filePath += context.getPackageName();
		filePath += "/files/ex/";
		
        return filePath;
	}
	
	/**
	 * ディレクトリを作成します。<br/>
	 * ディレクトリが既に存在した場合は、呼び出しのみ行います。<br/>
	 * @param directoryPath ディレクトリを構成するストレージのフルパスです。
	 *                      他のメソッドでの、ファイル作成のパラメータと同じなので、重複している場合
	 *                      あるいはファイル名を含んでいる場合は、そのフォルダが作成されます。
	 * @return true:成功
	 */
	public static boolean makeDirectory(final String directoryPath) {
		final File file = new File(directoryPath);
		// Also returns true when the path exists as a regular file.
		if(file.exists()){
			return true;
		}else{
			// Creates missing parent directories. Returns false if any of them cannot be made.
			return file.mkdirs();
		}
	}
	
	/**
	 * ファイルの書き込みを行います。
	 * 指定されたファイルが存在しなければ作成します。
	 * @param file                 書き込むファイルのfileオブジェクト
	 * @param dataStr              書き込む文字列
	 * @return true:成功
	 */
	public static boolean writeToFile(final File file,
	                                  final String dataStr) {
		// A null or empty string returns false without opening the file.
		if (!TextUtils.isEmpty(dataStr)) {
			try {
				writeFile(file, dataStr);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * ファイルを書き込みます。 指定したファイルの既存のコンテンツに追加して書き込みます。 ファイルがまだ存在しない場合は、ファイルが作成されます。
	 * 
	 * @param f 追加する {@link File}
	 * @param contents 追加するコンテンツ
	 * @throws IOException {@link IOException}
	 */
	private static void writeFile(final File f, final String contents) throws IOException {
		// Opened in append mode, so repeated calls add to the end. getBytes() uses the platform
		// default charset.
		BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(f, true));
		try {
			stream.write(contents.getBytes());
			stream.flush();
		} catch (final FileNotFoundException e) {
			throw new IOException(e);
		} finally {
			// Close errors are ignored, but write errors still reach the caller.
			closeQuietly(stream);
		}
	}

	/**
	 * ストリームをクローズします。 自身のエラーは無視します。
	 * 
	 * @param closeable クローズするストリーム
	 */
	private static void closeQuietly(final Closeable closeable) {
		// A null stream is accepted and does nothing.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final IOException ignore) {
				// nothing to do
			}
		}
	}
}
