/*
 * Records exception stack traces in an app-private file and chains to the default handler that was
 * installed before it. start() sets the shared isSave flag and installs an instance as the
 * process-wide default handler. Uncaught exceptions and CrashReportManager's non-fatal reports
 * both reach saveException(), which appends a timestamped record only while isSave is true.
 * getExceptionLog() reads the file back, and getExternalExceptionFile() prepares a fresh file on
 * external storage.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.melvoza.game.android.ahg.base.util.StorageUtil;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CustomUncaughtExceptionHandler.class.getSimpleName();

	/**
	 * Static, so the context from the most recent constructor call is shared by every instance and
	 * by the static methods.
	 */
	private static Context mContext;
	private static final String EXCEPTION_FILE_SEPARATOR = "EXCEPTION_FILE_SEPARATOR";
	private static final String	FILE_NAME = "UserData.dat";
	private static final String INTERNAL_FILE_NAME = "internalUserData.dat";

	private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

	/**
	 * Gates both writing and reading of the log; it stays false until start() or
	 * setSaveException(true) is called.
	 */
	private static boolean isSave = false;

	public static boolean isSaveException() {
		return isSave;
	}

	public static void setSaveException(boolean save) {
		isSave = save;
	}

	public CustomUncaughtExceptionHandler(@NonNull Context context) {
		mContext = context;
		// Captured before start() replaces the default, so the handler that was active earlier
		// still receives every exception afterwards.
		mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * custom uncaught exception handlerを開始します.
	 * ユーザの許可を得てから開始して下さい.
	 * @param context アプリケーションのコンテキスト
	 */
	public static void start(@NonNull Context context) {
		isSave = true;
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(context));
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (isSave && mContext != null) {
			if(ex != null) {
				saveException(mContext, ex);
			}
		}
		if(mDefaultUncaughtExceptionHandler != null) {
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * @return 外部ストレージのファイル
	 */
	public static File getExternalExceptionFile(@NonNull Context context) {
		if (StorageUtil.isExternalStorageWritable()) {
			final String filePath = StorageUtil.getExternalStoragePath(context);
			final File fileStorage = new File(filePath, FILE_NAME);
			// Any older file is removed first; if the deletion fails, null is returned rather than
			// writing over it.
			if(fileStorage.exists()) {
				if(!fileStorage.delete()) {
					return null;
				}
			}
			if(StorageUtil.makeDirectory(filePath)) {
				StringBuilder msg = new StringBuilder("[ Exception File ]");
				msg.append(StorageUtil.SEPARATOR);
				// The file is returned only when the directory exists and the header was written;
				// every failure path yields null.
				if(StorageUtil.writeToFile(fileStorage, msg.toString())) {
					return fileStorage;
				}
			}
		}
		return null;
	}
	
	public static String getExceptionLog(@NonNull Context context) {
		StringBuilder contentText = new StringBuilder();
		if(isSave) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(context.openFileInput(INTERNAL_FILE_NAME))); 
				String line;
				while( (line = reader.readLine()) != null ){
					// readLine() drops line breaks, so the line structure comes back only through
					// the separator markers replaced below.
					contentText.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Each marker becomes StorageUtil.SEPARATOR, restoring the breaks between records, the
			// timestamp and the stack lines whose tabs were encoded.
			return contentText.toString().replaceAll(EXCEPTION_FILE_SEPARATOR, StorageUtil.SEPARATOR);
		}
		return contentText.toString();
	}
	
	public static void saveException(@NonNull Context context, Throwable ex) {
		if(isSave && ex != null) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			String stackText = sw.toString();
			if(!TextUtils.isEmpty(stackText)) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
				String dateStr = "[" + dateFormat.format(new Date()) + "]";
				
				BufferedOutputStream bos = null;
				try {
					// MODE_APPEND keeps earlier records, so the file grows with each saved
					// exception.
					bos = new BufferedOutputStream(context.openFileOutput(INTERNAL_FILE_NAME, Context.MODE_APPEND));
					StringBuilder msg = new StringBuilder();
					msg.append(EXCEPTION_FILE_SEPARATOR).append(EXCEPTION_FILE_SEPARATOR);
					msg.append(dateStr).append(EXCEPTION_FILE_SEPARATOR);
					// Record layout: two markers, the bracketed local time, one marker, then the
					// stack text with each tab replaced by a marker.
					msg.append(stackText.replaceAll("\\t", EXCEPTION_FILE_SEPARATOR));
					// getBytes() encodes with the platform default charset, which matches the
					// default-charset InputStreamReader in getExceptionLog().
					bos.write(msg.toString().getBytes());
					bos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
