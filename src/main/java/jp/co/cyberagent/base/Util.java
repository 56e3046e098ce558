/*
 * Static helpers: string encryption through Crypto under a fixed key alias, reading and writing
 * strings or JSON objects in app-private storage or any file, directory creation, HMAC-SHA256 hex
 * digests, and the app's version name. Each file read or write method turns failures into null or
 * false, logs through BLog instead of throwing, and closes its stream through closeQuietly. The
 * JSON readers hand the stream to JsonUtil.toObject, so the stored text must match the requested
 * class.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class Util {
    private static final String TAG = Util.class.getSimpleName();
    private static final String ALGORITHM = "hmacSHA256";
    /**
     * Key and message are encoded with this charset and then cut down by collectFirstBytes, so
     * each character contributes only its low byte.
     */
    private static final String CHARSET = "UTF-16LE";
    private static final String KEY_LOCAL_DATA = "local.example";

    private Util() { }

    @Nullable
    public static String encrypt(String str) {
        try {
            // A CryptoException becomes a null result here, and decrypt follows the same rule, so
            // callers must treat null as failure.
            return Crypto.encrypt(Crypto.getDefault(), KEY_LOCAL_DATA, str);
        } catch (Crypto.CryptoException error) {
            return null;
        }
    }

    @Nullable
    public static String decrypt(String str) {
        try {
            return Crypto.decrypt(Crypto.getDefault(), KEY_LOCAL_DATA, str);
        } catch (Crypto.CryptoException error) {
            return null;
        }
    }

    /**
     * 外部ストレージから読み書きが可能かどうかを取得する
     *
     * @return true ... 読み書き可能 / false ... 読み書き不可
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Reports true when the media is mounted, and also for non-removable storage whatever its
        // current state.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || !Environment.isExternalStorageRemovable()) {
            return true;
        }
        return false;
    }

    /**
     * アプリ内部領域に書き込む
     *
     * @param context  コンテキスト
     * @param fileName ファイル名
     * @param data     文字データ
     * @return true ... 成功 / false ....失敗
     */
    public static boolean writeToInternal(Context context, String fileName, String data) {
        boolean res = false;
        // Null or empty data returns false without opening the file, so an existing file is
        // neither created nor truncated.
        if (!TextUtils.isEmpty(data)) {
            try {
                writeInternal(context, fileName, data);
                res = true;
            } catch (IOException e) {
                BLog.d(TAG, e);
            }
        }
        return res;
    }

    /**
     * アプリ内部領域からデータを読み込む
     *
     * @param context  コンテキスト
     * @param fileName ファイル名
     * @param clazz    JSONデータクラス
     * @param <T>      JSONデータ型
     * @return JSONデータ または null ... 失敗
     */
    public static <T> T readFromInternal(Context context, String fileName, Class<T> clazz) {
        InputStreamReader isr = null;
        T t = null;
        try {
            // A missing file yields null without logging; any other read or JSON parse IOException
            // is logged and also yields null.
            isr = new InputStreamReader(
                    new BufferedInputStream(context.openFileInput(fileName)));
            t = JsonUtil.toObject(isr, clazz);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            BLog.d(TAG, e);
        } finally {
            closeQuietly(isr);
        }
        return t;
    }

    /**
     * アプリ内部領域からデータを読み込む
     *
     * @param context  コンテキスト
     * @param fileName ファイル名
     * @return データ文字列
     */
    public static String readFromInternal(Context context, String fileName) {
        InputStreamReader isr = null;
        int ch;
        StringBuilder sb = new StringBuilder();
        String data = null;
        try {
            // Decodes with the platform default charset, which matches the default-charset bytes
            // that writeInternal writes.
            isr = new InputStreamReader(context.openFileInput(fileName));
            while (true) {
                ch = isr.read();
                if (ch == -1) {
                    break;
                }
                // Reading one char at a time keeps line breaks, unlike readFromFile(File), which
                // drops them.
                sb.append((char) ch);
            }
            data = sb.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            BLog.d(TAG, e);
        } finally {
            closeQuietly(isr);
        }
        return data;
    }

    /**
     * ファイル書き込み
     *
     * @param file ファイル
     * @param data データ文字列
     * @return true ... 成功 / false ... 失敗
     */
    public static boolean writeToFile(File file, String data) {
        boolean res = false;
        // Same empty-data rule as writeToInternal: null or empty data returns false and leaves the
        // file untouched.
        if (!TextUtils.isEmpty(data)) {
            try {
                writeFile(file, data);
                res = true;
            } catch (IOException e) {
                BLog.d(TAG, e);
            }
        }
        return res;
    }

    /**
     * ファイル読み取り
     *
     * @param file  ファイル
     * @param clazz JSONデータタイプ
     * @param <T>   データ型
     * @return ファイル内データ または null ... 失敗
     */
    public static <T> T readFromFile(File file, Class<T> clazz) {
        InputStreamReader isr = null;
        T t = null;
        try {
            // Unlike readFromInternal, a missing file gets no special case: it is logged like any
            // other IOException before null is returned.
            isr = new InputStreamReader(
                    new BufferedInputStream(new FileInputStream(file)));
            t = JsonUtil.toObject(isr, clazz);
        } catch (IOException e) {
            BLog.d(TAG, e);
        } finally {
            closeQuietly(isr);
        }
        return t;
    }

    /**
     * ファイル読み取り
     *
     * @param file ファイル
     * @return ファイル内データ または null ... 失敗
     */
    public static String readFromFile(File file) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String data = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // readLine strips line terminators and the lines are joined with nothing between them,
            // so a file holding a, a newline, then b comes back as ab.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }
            data = sb.toString();
        } catch (FileNotFoundException e) {
            BLog.d(TAG, "File not found: %s", file.getAbsolutePath());
        } catch (IOException e) {
            BLog.d(TAG, e);
        } finally {
            closeQuietly(reader);
        }
        return data;
    }

    /**
     * ディレクトリを作成する。
     *
     * @param dirPath ディレクトリパス
     * @return true ... 成功 / false ... 失敗
     */
    public static boolean makeDirectory(String dirPath) {
        File file = new File(dirPath);
        // An existing path counts as success without a check that it is a directory; mkdirs also
        // creates any missing parent directories.
        return file.exists() || file.mkdirs();
    }

    /**
     * hmacSHA256でハッシュ化する
     *
     * @param key     キー
     * @param message メッセージ
     * @return ハッシュ化した文字列 または　null ... 失敗
     */
    public static String hmacSHA256hash(String key, String message) {
        // The result is lowercase hex with two characters per byte, so the 32-byte HMAC-SHA256
        // output gives 64 characters; null means the algorithm lookup, key setup or encoding
        // failed.
        String result = null;
        try {
            byte[] bytes = hashBytes(key, message, ALGORITHM);
            result = hexString(bytes);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            BLog.d(TAG, e);
        }
        return result;
    }

    private static void writeFile(File file, String data) throws IOException {
        // The stream is opened before the try, so a file that cannot be opened throws straight out
        // to writeToFile, which logs it and returns false.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            bos.write(data.getBytes());
            bos.flush();
        } catch (FileNotFoundException e) {
            throw new IOException(e);
        } finally {
            closeQuietly(bos);
        }
    }

    private static void writeInternal(Context context, String fileName, String data) throws IOException {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file and keeps it readable only by
            // this app.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(String.valueOf(data).getBytes());
        } catch (FileNotFoundException e) {
            throw new IOException(e);
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Null is ignored and close failures are swallowed, so this can run in finally blocks without
     * hiding the outcome of the main work.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    private static byte[] hashBytes(String key, String message, String algorithm) throws GeneralSecurityException, UnsupportedEncodingException {
        // For the key ab, UTF-16LE gives the bytes 61 00 62 00 and collectFirstBytes keeps 61 62,
        // so only the low byte of each character becomes key material; the message is reduced the
        // same way.
        SecretKeySpec secretKeySpec = new SecretKeySpec(collectFirstBytes(key.getBytes(CHARSET)), algorithm);
        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(secretKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Both lookup and init failures are rewrapped in the general security type, so
            // hmacSHA256hash catches one exception family.
            throw new GeneralSecurityException(e);
        }
        return mac.doFinal(collectFirstBytes(message.getBytes(CHARSET)));
    }

    private static byte[] collectFirstBytes(byte[] source) {
        // UTF-16LE output has two bytes per code unit, so its length is even; halving it gives
        // exactly one slot per character and keeps the loop index in bounds.
        int len = source.length / 2;
        byte[] ret = new byte[len];
        for (int i = 0; i < source.length; i += 2) {
            ret[i / 2] = source[i];
        }
        return ret;
    }

    private static String hexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // The shift sign-extends a negative byte, but the 0xf mask keeps only the high nibble.
            // For byte 0xAB, b >> 4 is -6, masking gives 10 and forDigit prints a; the low nibble
            // then gives b.
            sb.append(Character.forDigit(b >> 4 & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static String getVersionName(Context context) {
        // Stays empty when the package manager cannot find this app's own package, and that error
        // is printed rather than logged through BLog.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
