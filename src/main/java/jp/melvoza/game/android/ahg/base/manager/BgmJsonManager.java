package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgmJsonManager {

	private final static String TAG = BgmJsonManager.class.getSimpleName();

	private Context context;
	private JSONArray bgmArray = null;
	/**
	 * -1 means the JSON gave no volume.
	 */
	private float defaultVolume = -1;
	private boolean isTakeOver = false;
	private boolean isKeepFile = true;
	private Boolean bgmEnable;

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 */
	public BgmJsonManager(Context context) {
		this.context = context;
		initialize();
	}

	/**
	 * 初期化
	 * JSONの取得により、data属性と、volume属性をセットする
	 */
	private void initialize() {
		String jsonStr = getBgmJsonString();
		// A missing asset yields "" and skips parsing. setBgmEnable below still runs and sets the
		// final flag from bgmArray alone.
		if (!jsonStr.equals("")) {
			try {
				JSONObject obj = new JSONObject(jsonStr);
				if (obj.has("data")) {
					bgmArray = obj.getJSONArray("data");
				}
				if (obj.has("volume")) {
					// The volume goes through getString, so both a JSON number and a numeric
					// string are accepted.
					defaultVolume = Float.parseFloat(obj.getString("volume"));
				}
				if (obj.has("takeover")) {
					isTakeOver = obj.getBoolean("takeover");
				}
				if (obj.has("keepFile")) {
					isKeepFile = obj.getBoolean("keepFile");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setBgmEnable();
	}

	/**
	 * BGM 引き継ぎの設定値を取得
	 * @return true : 引き継ぐ false : 引き継がない
	 */
	public boolean isBGMTakeOver() {
		return isTakeOver;
	}

	/**
	 * BGMファイル削除の設定値を取得
	 * @return true : 削除しない false : 削除する
	 */
	public boolean isBGMKeepFile() {
		return isKeepFile;
	}

	/**
	 * defaultのBGM の Idを取得
	 * @return default指定があるBGMの Id
	 */
	public int getDefaultId() {
		// This requires a loaded bgmArray. Ids 0..length-1 are looked up in turn, so ids are
		// expected to run consecutively from 0. An entry without "default" throws and ends the
		// search with -1.
		try {
			for (int count = 0; count < bgmArray.length(); count++) {
				JSONObject obj = getObjectFromId(count);
				boolean isDefault = obj.getBoolean("default");
				if (isDefault) {
					return obj.getInt("id");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * assets のJSONをStringで取得
	 * @return JSONをあらわす文字列
	 */
	public String getBgmJsonString() {
		String str = "";
		try {
			InputStream is = context.getAssets().open("bgm.json");
			// The whole asset is read in one call, using available() as its size.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer);
		} catch (IOException e) {
			bgmEnable = false;
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * assets のJSON に不備があるかどうかチェック
	 * @return true : 利用可能 false : JSON ファイルに問題あり
	 */
	public Boolean getBgmEnable() {
		return bgmEnable;
	}

	/**
	 * assets のJSON をチェックし、不備があるかどうか bool型で保持
	 */
	private void setBgmEnable() {
		if (bgmArray == null || bgmArray.length() == 0) {
			bgmEnable = false;
		} else {
			bgmEnable = true;
		}
	}

	/**
	 * JSON データの中から一致する id のオブジェクトを取得
	 * @param id オブジェクトを特定するための id
	 * @return jsonオブジェクト
	 */
	private JSONObject getObjectFromId(int id) {
		// The search matches the "id" field, not the array position. Unreadable entries are
		// skipped. An unknown id returns null, so the getters below require an id that exists.
		for (int count = 0; count < bgmArray.length(); count++) {
			try {
				JSONObject jsonObject = bgmArray.getJSONObject(count);
				if (jsonObject.getInt("id") == id) {
					return jsonObject;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * ID を指定して、イントロBGMのリソースID を取得
	 * @param id BGM の Id
	 * @return リソースID
	 * @throws JSONException
	 */
	public int getIntroFileId(int id) throws JSONException {
		String fName = getObjectFromId(id).getJSONObject("item").getString("intro");
		if (fName.equals("")) {
			return -1;
		} else {
			// getIdentifier returns 0 when no raw resource has this name. That is distinct from
			// -1, which means an empty name.
			return context.getResources().getIdentifier(fName, "raw", context.getPackageName());
		}
	}

	/**
	 * ID を指定して、BGM のリソースID を取得
	 * @param id BGM の Id
	 * @return リソースID
	 * @throws JSONException
	 */
	public int getMainFileId(int id) throws JSONException {
		String fName = getObjectFromId(id).getJSONObject("item").getString("main");
		if (fName.equals("")) {
			return -1;
		} else {
			return context.getResources().getIdentifier(fName, "raw", context.getPackageName());
		}
	}

	/**
	 * ID を指定して、BGMループ再生の設定値を取得、
	 * @param id BGM の Id
	 * @return true : ループあり false : シングルのみ
	 * @throws JSONException
	 */
	public boolean getLoop(int id) throws JSONException {
		return getObjectFromId(id).getJSONObject("item").getBoolean("loop");
	}

	/**
	 * url を JSONオブジェクトの url_type と照合して、一致する BGM の ID を取得する
	 * @param url webview の URL
	 * @return 一致する BGM の ID
	 * @throws JSONException
	 */
	public int getIdFromUrl(String url) throws JSONException {

		// bgmEnable is always set by the constructor, so unboxing it here is defined.
		if (!bgmEnable || TextUtils.isEmpty(url)) {
			return -1;
		}

		String queryString = null;
		// The split is at the first '?'. For example, "/a/b?c=1" gives the path "/a/b" and the
		// query "c=1".
		if (url.contains("?")) {
			queryString = url.substring(url.indexOf("?") + 1, url.length());
			url = url.substring(0, url.indexOf("?"));

			LogUtil.d(TAG, "getIdFromUrl() URL = " + url);
			LogUtil.d(TAG, "getIdFromUrl() QUERY = "+ queryString);
		} else {
			LogUtil.d(TAG, "getIdFromUrl() URL = " + url);
		}

		int result = -1;

		/** 現在対象のBGM Json */
		JSONObject obj = null;

		// The first matching entry in id order wins. Its loop index is returned as the id.
		for (int count = 0; count < bgmArray.length(); count++) {

			obj = getObjectFromId(count);

			String urlType = obj.getJSONObject("item").getString("url_type");
			JSONArray urls = obj.getJSONObject("item").getJSONArray("urls");

			for (int idx = 0; idx < urls.length(); idx++) {

				// A "suffix" match ignores queryParams.
				if (urlType.equals("suffix")) {
					/**
					 * URL の末尾との一致
					 */
					String str = urls.getString(idx);
					if (url.endsWith(str)) {
						// 一致したのでid を更新して抜ける
						LogUtil.d(TAG, "getIdFromUrl() PATTERN MATCH URL. urlType=suffix");
						result = count;
					} else {
						continue;
					}
				} else {
					/**
					 * GAME_DOMAIN からのパス（最後の「/」は除く）との一致
					 */
					String str = GameSetting.GAME_DOMAIN + urls.getString(idx);
					// A trailing slash is dropped. For example, GAME_DOMAIN + "/event/" becomes
					// GAME_DOMAIN + "/event".
					if (str.substring(str.length() - 1, str.length()).equals("/")) {
						str = str.substring(0, str.length() - 1);
					}
					int index = url.indexOf(str);
					if (index == -1) {
						// 不一致なので次へ
						continue;
					} else {
						try {
							// The pattern must be followed by '/' or by the end of the path.
							// "/event" matches ".../event/top" and ".../event", but not
							// ".../events".
							if (url.substring(str.length() + index, str.length() + index + 1).equals("/") && matchQueryString(obj, queryString)) {
								LogUtil.d(TAG, "getIdFromUrl() PATTERN MATCH URL. urlType=default, lastString=SLASH");
								result = count;
							} else {
								continue;
							}
						} catch (IndexOutOfBoundsException e) {
							// 直後に文字がないので末尾まで一致
							if (matchQueryString(obj, queryString)) {
								LogUtil.d(TAG, "getIdFromUrl() PATTERN MATCH URL. urlType=default, lastString=CHARACTER");
								result = count;
							} else {
								continue;
							}
						}
					}
				}

				// 一致した場合は終了
				if (result != -1) {
					break;
				}
			}
			// 一致した場合は終了
			if (result != -1) {
				break;
			}
		}
		LogUtil.d(TAG, "getIdFromUrl() Result id="+result);
		return result;
	}

	/**
	 * パラメータ付きURLをクエリ付きBGMで対応する.
	 * @param obj 対象のBGM json
	 * @param queryString 検索対象のクエリストリング
	 * @return
	 * @throws JSONException
	 */
	private boolean matchQueryString(JSONObject obj, String queryString) throws JSONException {

		boolean result = true;

		// With no queryParams, or no query in the URL, the entry matches.
		if (obj.getJSONObject("item").has("queryParams") && !TextUtils.isEmpty(queryString)){

			JSONArray queryParams = obj.getJSONObject("item").getJSONArray("queryParams");
			if (queryParams != null && queryParams.length() != 0) {

				for (int prmIdx = 0; prmIdx < queryParams.length(); prmIdx++) {
					// This is a plain substring test, so "id=1" also matches "pid=12". Any single
					// parameter is enough.
					if (queryString.contains(queryParams.getString(prmIdx))) {
						LogUtil.d(TAG, "matchQueryString() PATTERN MATCH QUERY. queryString=" + queryString + ", queryParam="+queryParams.getString(prmIdx));
						result = true;
						break;
					}
					result = false;
					continue;
				}
			}
		}

		return result;
	}

	/**
	 * デフォルトの音量を取得 設定されていない場合は -1 を取得
	 * @return 音量を設定 ( 0 は消音 1 は最大音量 )
	 */
	public float getVolume() {
		return defaultVolume;
	}

	/**
	 * BGM のファイル名を元に、BGM の ID を取得。ファイル名に一致するBGMがなければ、-1
	 * @param soundFileName BGM のファイル名
	 * @return 一致しない場合は -1 一致した場合は その BGM のJSON ID
	 */
	public int getBgmJsonId(String soundFileName) {
		int result = -1;
		if (bgmEnable) {
			for (int count = 0; count < bgmArray.length(); count++) {
				JSONObject obj = getObjectFromId(count);
				try {
					String introFileName = obj.getJSONObject("item").getString("intro");
					String mainFileName = obj.getJSONObject("item").getString("main");
					// A match on either the intro or the main file name counts. Entries that fail
					// to parse are skipped.
					if (introFileName.equals(soundFileName) || mainFileName.equals(soundFileName)) {
						result = count;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (result != -1) {
					break;
				}
			}
		}
		return result;
	}


}
