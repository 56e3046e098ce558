/*
 * Sends the purchase-related server calls (product list, account info, purchase limit, security
 * key, birthday registration, coin grant and coin exchange) as signed JSON POST requests and
 * passes the parsed results to a listener. create() must run first: it sets up the environment
 * that PurchaseUrl uses to build URLs, and it stores the signing key and user agent in static
 * fields that all instances share. The constructor refuses to build an instance until then. Each
 * public call goes through nativeApi, which signs the request, builds the headers and body, picks
 * the HTTP or HTTPS path from the URL scheme, and runs the request on an AsyncTask. Results and
 * handled failures reach the listener through onInternalFinished as an array of
 * PurchaseApiResponse.
 */
package jp.melvoza.game.android.purchase.api;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.StatusCode;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PurchaseApiクラス
 */
public class PurchaseApi {
    /**
     * Log tag for the Logger calls in this class; the constructor also passes it as the tag of
     * UninitializedException.
     */
    public static final String TAG = PurchaseApi.class.getSimpleName();

    /** リトライ回数 */
    private final static int MAX_RETRIES = 3;

    /**
     * Selects the endpoint through PurchaseUrl.apiUrl. It also decides which fields createBodyJSON
     * writes and whether createHeaderMap adds a client id.
     */
    enum NativeApi {
        /** 商品リスト取得 */
        NATIVEAPI_PRODUCT_LIST,
        /** アカウント情報取得 */
        NATIVEAPI_ACCOUNT_INFO,
        /** 購入制限チェック */
        NATIVEAPI_CHECK_PURCHASE_LIMIT,
        /** セキュリティキー取得 */
        NATIVEAPI_SECURITY_KEY,
        /** 生年月日登録 */
        NATIVEAPI_REGIST_BIRTHDAY,
        /** 課金付与 */
        NATIVEAPI_GRANT_BILLING_COIN,
        /** Deka用アカウント情報取得 */
        NATIVEAPI_DEKA_ACCOUNT_INFO,
        /** コイン交換要求API */
        NATIVEAPI_COIN_EXCHANGE,
    }

    //NativeApi URLパラメータ
	private final static String HTTPS_SCHEME = "https://";
	
    private final static String HTTP_SCHEME  = "http://";
    private final static String HTTP_METHOD_GET = "GET";
    private final static String HTTP_METHOD_POST = "POST";

    /** Signature生成用キー */
    private static String _signatureKey;

    /** アプリ固有のUserAgent */
    private static String _userAgent;

    /**
     * コンストラクタ
     */
    public PurchaseApi() throws UninitializedException {
        // isCreated only reads state held by PurchaseUrl. After destroy(), new constructions fail
        // until create() is called again.
        if (!isCreated()) {
            throw new UninitializedException(TAG, "Not Created.");
        }
    }

    /**
     * PurchaseApi初期化
     * 初期化後外部から呼び出し可能
     * 再呼び出しでも初期化される
     *
     * @param environment       実行環境 (検証環境か本番環境か)
     * @param userAgent         UserAgent
     * @param signatureKey      Signature用キー
     */
    public static void create(
            @NonNull AHGPurchase.Environment environment,
            @NonNull String userAgent,
            @NonNull String signatureKey
    ) {
        // Calling create again replaces the environment and the signing key. The user agent is
        // replaced only by a non-empty value: an empty argument keeps the earlier one. If it was
        // never set, no User-Agent header is added.
        PurchaseUrl.create(environment);

        _signatureKey = signatureKey;
        if (!TextUtils.isEmpty(userAgent)) {
            _userAgent = userAgent;
        }
    }

    /**
     * PurchaseApiに設定された環境を取得
     *
     * @return environment     実行環境 (検証環境か本番環境か)
     */
    public static AHGPurchase.Environment environment() {
        return PurchaseUrl.environment();
    }

    /**
     * PurchaseApiがProductionモードかどうかを判定する
     */
    public static boolean isProduction() {
        return (PurchaseUrl.environment() == AHGPurchase.Environment.PRODUCTION);
    }

    /**
     * PurchaseUrlの破棄
     */
    public static void destroy() {
    	// Only the URL setup is released. The signing key and user agent stay in the static fields
    	// until the next create().
    	PurchaseUrl.destroy();
    }

    /**
     * 初期化済判定
     * @return 初期化済の場合はtrue
     */
    public boolean isCreated() {
        // Although this is an instance method, it only consults PurchaseUrl's shared state, so
        // every instance reports the same value.
        return PurchaseUrl.isCreated();
    }

    /**
     * 購入制限取得
     */
    public void purchaseLimit(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //購入制限取得
        nativeApi(
                NativeApi.NATIVEAPI_CHECK_PURCHASE_LIMIT,
                purchaseApiRequest,
                callback,
                false);
    }

    /**
     * アカウント情報取得
     */
    public void accountInfo(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //アカウント情報取得
        nativeApi(
                NativeApi.NATIVEAPI_ACCOUNT_INFO,
                purchaseApiRequest,
                callback,
                false);
    }


    /**
     * 補填用アカウント情報取得
     */
    public void dekaAccountInfo(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //アカウント情報取得
        nativeApi(
                NativeApi.NATIVEAPI_DEKA_ACCOUNT_INFO,
                purchaseApiRequest,
                callback,
                false);
    }


    /**
     * 商品一覧取得
     */
    public void productList(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //商品リスト取得
        nativeApi(
                NativeApi.NATIVEAPI_PRODUCT_LIST,
                purchaseApiRequest,
                callback,
                false);
    }

    /**
     * セキュリティキー取得
     */
    public void securityKey(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //セキュリティキー取得
        nativeApi(
                NativeApi.NATIVEAPI_SECURITY_KEY,
                purchaseApiRequest,
                callback,
                false);
    }

    /**
     * 生年月日登録
     */
    public void registBirthday(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //生年月日登録
        nativeApi(
                NativeApi.NATIVEAPI_REGIST_BIRTHDAY,
                purchaseApiRequest,
                callback,
                false);
    }

    /**
     * 課金付与
     */
    public void grant(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback) {
        //課金付与
        nativeApi(
        		  NativeApi.NATIVEAPI_GRANT_BILLING_COIN,
                  purchaseApiRequest,
                  callback,
                  true);
    }

    /**
     * コイン交換
     */
    public void exchangeCoin(
            PurchaseApiRequest purchaseApiRequest,
            AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback
    ) {
        //コイン交換
        nativeApi(
                NativeApi.NATIVEAPI_COIN_EXCHANGE,
                purchaseApiRequest,
                callback,
                false);
    }

    /**
     * NativeApiをこのメソッドIF上でまとめて実行する
     * @param apiInfo     API定義情報
     * @param purchaseApiRequest APIリクエストデータ
     */
    private void nativeApi(
            NativeApi apiInfo,
            PurchaseApiRequest purchaseApiRequest,
            final AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback,
            boolean isResponseArray) {

        //SIGNATURE生成と設定
        try {
            // The signature must be set before the body is built, because createBodyJSON copies it
            // from the request into the "signature" field. setSignature stores it on the caller's
            // own request object. Grant is the only public call that passes isResponseArray as
            // true, so its reply is parsed as a JSON array; every other call expects one JSON
            // object.
            purchaseApiRequest.setSignature(createSignature(_signatureKey, purchaseApiRequest));
        } catch (NoSuchAlgorithmException|InvalidKeyException|UnsupportedEncodingException e) {
        	// On a signing failure nothing is sent. The listener gets a single internal-error
        	// response that carries the exception message.
        	Logger.e(TAG, "Exception Occurred in createSignature()", e);
            Crashlytics.getInstance().core.logException(e);
        	callback.onInternalFinished(
                    errorPurchaseApiResponse("Exception Occurred in createSignature():" + e.getMessage()));
            return;
		}

        //Header情報設定
        Map<String,String> headerMap = createHeaderMap(apiInfo, purchaseApiRequest);
        //Body情報設定
        JSONObject bodyJSON;
        try {
            // Besides JSONException, createBodyJSON throws NumberFormatException when deviceType
            // (or, for coin exchange, amount) is null or not a decimal integer. A grant with no
            // purchase list gives a NullPointerException. The generic catch below turns these into
            // an internal-error response too.
            bodyJSON = createBodyJSON(apiInfo, purchaseApiRequest);
        } catch (JSONException e) {
            Logger.e(TAG, "JSONException Occurred in createBodyJSON()", e);
            Crashlytics.getInstance().core.logException(e);
            callback.onInternalFinished(
                    errorPurchaseApiResponse("JSONException Occurred in createBodyJSON():" + e.getMessage())
            );
            return;
        } catch (Exception e) {
            Logger.e(TAG, "Exception Occurred in createBodyJSON()", e);
            Crashlytics.getInstance().core.logException(e);
            callback.onInternalFinished(
                    errorPurchaseApiResponse("Exception Occurred in createBodyJSON():" + e.getMessage())
            );
            return;
        }

        String apiUrl = PurchaseUrl.apiUrl(apiInfo);
        //Request実行
        if (TextUtils.isEmpty(apiUrl)) {
            callback.onInternalFinished(
                    errorPurchaseApiResponse("PurchaseUrl.apiUrl() is Empty.")
            );
        } else if (apiUrl.startsWith(HTTPS_SCHEME)) {
        	// The request runs asynchronously: nativeApi returns at once, and the listener is
        	// called later from onPostExecute.
        	executeSSLHttpConnection(
   				PurchaseUrl.apiUrl(apiInfo),
   				headerMap,
   				bodyJSON,
   				callback,
   				isResponseArray);
         } else if (apiUrl.startsWith(HTTP_SCHEME)){
        	executeHttpConnection(
   				PurchaseUrl.apiUrl(apiInfo),
   				headerMap,
   				bodyJSON,
   				callback,
   				isResponseArray);

        } else {
        	callback.onInternalFinished(
                    errorPurchaseApiResponse("Scheme of PurchaseUrl.apiUrl() is wrong."));
        }
    }

    /**
     * SIGNATURE生成
     *
     * @param nativeApiSignatureKey
     * @param purchaseApiRequest
     * @return
     */
    private static String createSignature(
            String nativeApiSignatureKey,
            PurchaseApiRequest purchaseApiRequest
    ) throws NoSuchAlgorithmException,InvalidKeyException,UnsupportedEncodingException {

        // Only non-empty fields are added, so an absent value is left out of the signature rather
        // than signed as an empty string. A HashMap keeps no key order.
        Map<String,String[]> signatureMap = new HashMap<>();

        if (!TextUtils.isEmpty(purchaseApiRequest.getDeviceType())) {
            signatureMap.put("deviceType", new String[]{purchaseApiRequest.getDeviceType()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getUserToken())) {
            signatureMap.put("userToken", new String[]{purchaseApiRequest.getUserToken()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getAsUserId())) {
            signatureMap.put("asUserId", new String[]{purchaseApiRequest.getAsUserId()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getAsId())) {
            signatureMap.put("asId", new String[]{purchaseApiRequest.getAsId()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getAccessToken())) {
            signatureMap.put("accessToken", new String[]{purchaseApiRequest.getAccessToken()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getProductId())) {
            signatureMap.put("productId", new String[]{purchaseApiRequest.getProductId()});
        }
        if (!TextUtils.isEmpty(purchaseApiRequest.getBirthday())) {
            signatureMap.put("birthday", new String[]{purchaseApiRequest.getBirthday()});
        }
        // With a purchase list, the single productId entry added above is replaced by an array of
        // per-purchase product ids. The four arrays are parallel: two purchases give four arrays
        // of length two, and index 1 in each describes the second purchase.
        if (purchaseApiRequest.getPurchaseDataList() != null) {
            List<PurchaseApiRequest.PurchaseData> purchaseList = purchaseApiRequest.getPurchaseDataList();
            String[] productId        = new String[purchaseList.size()];
            String[] inappPurchaseData   = new String[purchaseList.size()];
            String[] inappDataSignature = new String[purchaseList.size()];
            String[] securityKey      = new String[purchaseList.size()];
            // counter is the shared index that keeps the four arrays aligned with the list order.
            int counter = 0;
            for (PurchaseApiRequest.PurchaseData data : purchaseList) {
                productId[counter]        = data.getProductId();
                inappPurchaseData[counter]   = data.getInappPurchaseData();
                inappDataSignature[counter]  = data.getInappDataSignature();
                securityKey[counter]      = data.getSecurityKey();
                counter ++;
            }
            signatureMap.put("productId", productId);
            signatureMap.put("inappPurchaseData", inappPurchaseData);
            signatureMap.put("inappDataSignature", inappDataSignature);
            signatureMap.put("securityKey", securityKey);
        }

        // The signing key is the one stored by the last create() call.
        return PurchaseApiSignature.createGameApiSignatureArray(nativeApiSignatureKey, signatureMap);
    }

    /**
     * Header情報設定
     *
     * @param apiInfo
     * @param purchaseApiRequest
     * @return
     */
    private static Map<String,String> createHeaderMap(
            NativeApi apiInfo,
            PurchaseApiRequest purchaseApiRequest
    ) {
        // LinkedHashMap keeps insertion order, and the executors apply headers in that order.
        // X-AppCode is added for every API.
        Map<String,String> headerMap = new LinkedHashMap<>();
        headerMap.put("X-AppCode", purchaseApiRequest.getPackageName());
        // X-ClientId is sent only for coin exchange, and only when a client id is present.
        if (apiInfo == NativeApi.NATIVEAPI_COIN_EXCHANGE) {
            if (!TextUtils.isEmpty(purchaseApiRequest.getClientId())) {
                headerMap.put("X-ClientId", purchaseApiRequest.getClientId());
            }
        }
        return headerMap;
    }

    /**
     * BODY情報設定
     *
     * @param apiInfo
     * @param purchaseApiRequest
     * @return
     */
    private static JSONObject createBodyJSON(
            @NonNull NativeApi apiInfo,
            @NonNull PurchaseApiRequest purchaseApiRequest
    ) throws JSONException, NumberFormatException {

        JSONObject body = new JSONObject();
        // deviceType goes out as a JSON number, so "2" becomes 2. parseInt throws
        // NumberFormatException on null, empty or non-digit text.
        body.put("deviceType"  , Integer.parseInt(purchaseApiRequest.getDeviceType()));
        // This reads the signature that nativeApi set on the request just before this method was
        // called.
        body.put("signature", purchaseApiRequest.getSignature());

        // Each API adds its own fields on top of deviceType and signature. Unlisted constants add
        // nothing here.
        switch (apiInfo) {
            //アカウント情報 (補填用)
            case NATIVEAPI_DEKA_ACCOUNT_INFO :
                body.put("accessToken"  , purchaseApiRequest.getAccessToken());
                break;
            case NATIVEAPI_ACCOUNT_INFO :
            case NATIVEAPI_PRODUCT_LIST :
                body.put("userToken"  , purchaseApiRequest.getUserToken());
                break;
            case NATIVEAPI_CHECK_PURCHASE_LIMIT:
            case NATIVEAPI_SECURITY_KEY:
                body.put("userToken", purchaseApiRequest.getUserToken());
                body.put("productId", purchaseApiRequest.getProductId());
                break;
            case NATIVEAPI_REGIST_BIRTHDAY:
                body.put("userToken", purchaseApiRequest.getUserToken());
                body.put("birthday", purchaseApiRequest.getBirthday());
                break;
            // A grant requires a non-null purchase list; with a null list the for-each throws
            // NullPointerException.
            case NATIVEAPI_GRANT_BILLING_COIN:
            	JSONArray purchaseArray = new JSONArray();
                for (PurchaseApiRequest.PurchaseData data : purchaseApiRequest.getPurchaseDataList()) {
                	JSONObject purchase = new JSONObject();
                	purchase.put("productId"        , data.getProductId());
                	purchase.put("inappDataSignature"  , data.getInappDataSignature());
                	purchase.put("inappPurchaseData" , data.getInappPurchaseData());
                	purchase.put("securityKey"      , data.getSecurityKey());
                	purchaseArray.put(purchase);
                }
                body.put("receipts", purchaseArray);
                body.put("userToken", purchaseApiRequest.getUserToken());
                break;
            case NATIVEAPI_COIN_EXCHANGE:
                body.put("userToken", purchaseApiRequest.getUserToken());
                body.put("asUserId", purchaseApiRequest.getAsUserId());
                body.put("asId", purchaseApiRequest.getAsId());
                // amount is converted like deviceType, so a non-numeric amount fails the whole
                // request before sending.
                body.put("amount", Integer.parseInt(purchaseApiRequest.getAmount()));
                body.put("accessToken", purchaseApiRequest.getAccessToken());
                break;
            default:
                break;
        }

        // After the switch, any request with a purchase list gets "receipts" rebuilt from that
        // list; for a grant this replaces the array built above with one of the same content.
        // Without a list, the request's productId is written. This repeats the value the limit and
        // security-key cases already put and adds the field for the other APIs.
        if (purchaseApiRequest.getPurchaseDataList() != null) {

        	JSONArray purchaseArray = new JSONArray();
            for (PurchaseApiRequest.PurchaseData data : purchaseApiRequest.getPurchaseDataList()) {
            	JSONObject purchase = new JSONObject();
            	purchase.put("productId"        , data.getProductId());
            	purchase.put("inappDataSignature"  , data.getInappDataSignature());
            	purchase.put("inappPurchaseData" , data.getInappPurchaseData());
            	purchase.put("securityKey"      , data.getSecurityKey());
            	purchaseArray.put(purchase);
            }
            body.put("receipts", purchaseArray);
        } else {
        	body.put("productId"          , purchaseApiRequest.getProductId());
        }

        return body;
    }

    /**
     *
     * @param requestUrl
     * @param headerMap
     * @param postBodyJSON
     * @param callback
     */
    private void executeHttpConnection(
            final String requestUrl,
            final Map<String, String> headerMap,
            final JSONObject postBodyJSON,
            final AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback,
            final boolean isResponseArray){

        Logger.d(TAG, "executeHttpConnection() START");

        // AsyncTask expects execute() on the UI thread. doInBackground runs on a worker thread,
        // and onPostExecute, and with it the listener, runs back on the UI thread.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {

                HttpURLConnection connection = null;
                BufferedReader content = null;
                int response = 0;
                StringBuilder recvString = null;
                String recvMessage = null;
                JSONArray resultArray = null;
                String postBodyString = "";

                try {
                    // The connection comes back unopened, so the header map and streaming mode set
                    // below still take effect.
                    connection = getHttpURLConnection(HTTP_METHOD_POST,  requestUrl);
                    Logger.d(TAG, "[ REQUEST-URL    ]: " + requestUrl);

                    // These are applied after the defaults from getHttpURLConnection, so an entry
                    // with the same key would replace a default header.
                    for(Map.Entry<String, String> item: headerMap.entrySet()){
                        connection.setRequestProperty(item.getKey(), item.getValue());
                    }
                    if (Logger.isDebug()) {
                        Iterator it = connection.getRequestProperties().entrySet().iterator();
                        while(it.hasNext()) {
                            Map.Entry pair = (Map.Entry)it.next();
                            Logger.d(TAG, "[ REQUEST-HEADER ]: " + pair.getKey() + " : " + pair.getValue());
                        }
                    }

                    if(postBodyJSON != null) {
                        postBodyString = postBodyJSON.toString();
                    }
                    Logger.d(TAG, "[ REQUEST-BODY   ]: " + postBodyString);

                    // Fixed-length mode needs the UTF-8 byte count, not the character count. Ten
                    // ASCII characters plus one "é" make 12 bytes. The body written in
                    // getResponseCode must be exactly this long.
                    connection.setFixedLengthStreamingMode(postBodyString.getBytes("UTF-8").length);
                    // After all retries fail this returns 0, and 0 then takes the error-stream
                    // branch below.
                    response = getResponseCode(connection, postBodyString);

                    // Codes 200 to 399 read the normal stream; 400 and above, and 0, read the
                    // error stream. getErrorStream returns null when there is no error body, and
                    // wrapping null in InputStreamReader throws the NullPointerException caught
                    // below.
                    if (response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_BAD_REQUEST){
                   		content = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                   	} else {
                   		content = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                   	}

                    recvString = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks, so a multi-line body is joined into one string.
                    // JSON parsing only changes if a break sits inside a string value.
                    while ((line = content.readLine()) != null)	{
                    	recvString.append(line);
                    }
                    content.close();
                    recvMessage = recvString.toString();

                    Logger.d(TAG, "[ RECEIVED (" + response + ") ]: " + recvMessage);
                    
                    // A grant expects the whole body to be a JSON array whatever the status code
                    // is. A body that is an object or plain text throws JSONException, and the
                    // task then returns null.
                    if(isResponseArray) {
                    	resultArray = new JSONArray(recvMessage);
                    }else{
                    	resultArray = new JSONArray();
                    	// For single-object APIs, bodies with codes 200 to 499 are parsed as one
                    	// JSON object, so client errors keep the server's own fields. Codes of 500
                    	// and above are wrapped with the HTTP code and the raw text, because such
                    	// a body need not be JSON. A code under 200 fits neither branch and leaves
                    	// the array empty.
                    	if(response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    		JSONObject json = new JSONObject(recvMessage);
                    		resultArray.put(0, json);
                    	} else if(response >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    		JSONObject json = new JSONObject();
                    		json.put("status", response);
                    		json.put("message", recvMessage);
                    		resultArray.put(0, json);
                    	}
                    }
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is a subclass of IOException, so it has to be caught
                    // before the IOException handler to get its own timeout status.
                    Logger.e(TAG, "doInBackground() : SocketTimeoutException Occured. : " + e.getMessage(), e);
                    resultArray = createErrorJSONArray(StatusCode.HTTP_NETWORK_TIMEOUT_ERROR, e.getMessage(), "server.timeout.error");
                } catch (IOException e) {
                    Logger.e(TAG, "doInBackground() : IOException Occured. : " + e.getMessage(), e);
                    // Status 901 is used only when the message contains the fixed phrase. Every
                    // other IOException is sent to Crashlytics and yields null, which onPostExecute
                    // turns into status 50000.
                    if(!TextUtils.isEmpty(e.getMessage())
                        && e.getMessage().contains("No address associated with hostname")) {
                        resultArray = createErrorJSONArray(StatusCode.HTTP_NETWORK_ACCESS_ERROR, e.getMessage(), "network.access.error");
                    } else {
                        Crashlytics.getInstance().core.logException(e);
                        resultArray = null;
                    }
                } catch (JSONException e) {
                    // Reached when a 200 to 499 body, or a grant body, does not have the JSON
                    // shape that was expected.
                    Logger.e(TAG, "doInBackground() : JSONException Occured. : " + e.getMessage(), e);
                    Crashlytics.getInstance().core.logException(e);
                    resultArray = null;
                } catch (NullPointerException e) {
                    Logger.e(TAG, "doInBackground() : NullPointerException Occured. : " + e.getMessage(), e);
                    Crashlytics.getInstance().core.logException(e);
                    resultArray = null;
                } finally {
                    // disconnect runs on every exit path, including after a caught exception; the
                    // reader is only closed on the success path.
                    if(connection != null){
                        connection.disconnect();
                    }
                }

                // null means a failure with no specific status. onPostExecute replaces it with one
                // internal-error response.
                return resultArray;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                PurchaseApiResponse[] resultArray;

                // Each element becomes one response. An element that is not a JSON object (only
                // possible in a grant reply) gets an HTTP_OTHER_ERROR entry in its slot, so the
                // output array has the same length as the input.
                if (result != null) {
                    resultArray = new PurchaseApiResponse[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject json = result.getJSONObject(i);
                            PurchaseApiResponse elm = new PurchaseApiResponse(json);
                            resultArray[i] = elm;
                        } catch (JSONException e) {
                            Logger.e(TAG, e.getMessage(), e);
                            Crashlytics.getInstance().core.logException(e);
                            resultArray[i] = new PurchaseApiResponse();
                            resultArray[i].setStatus(StatusCode.HTTP_OTHER_ERROR);
                            resultArray[i].setMessage(e.getMessage());
                        }
                    }
                } else {
                    Logger.e(TAG, "NativeApi Result(JSONArray) is Null.");
                    resultArray = errorPurchaseApiResponse("NativeApi Result(JSONArray) is Null.");
                }

                if (Logger.isDebug()) {
                    for (PurchaseApiResponse res : resultArray) {
                        Logger.d(TAG, res.toString());
                    }
                }
                // The listener runs on the UI thread with an array that is never null, though it
                // can be empty.
                callback.onInternalFinished(resultArray);
            }

        }.execute();
    }

    /**
     * Starts the write-and-read cycle with a retry count of zero.
     */
    private int getResponseCode(HttpURLConnection connection, String postBodyString) {
        return getResponseCode(connection, postBodyString, 0);
    }

    /**
     * Each attempt writes the whole body and reads the status code. On IOException it waits one
     * second and recurses with retryCount plus one. That allows at most four attempts (counts 0 to
     * 3) with three pauses, and after the last failure it returns 0. Connect and read timeouts are
     * IOExceptions too, so they are retried here and end as 0 instead of reaching the timeout
     * catch in doInBackground.
     */
    private int getResponseCode(HttpURLConnection connection, String postBodyString, int retryCount) {

        int responseCode = 0;

        try {
            connection.getOutputStream().write(postBodyString.getBytes("UTF-8"));
            responseCode = connection.getResponseCode();

        } catch (IOException e) {
            Logger.e(TAG, "connection.getResponseCode() is IOException: " + e.getMessage(), e);

            if (retryCount < MAX_RETRIES) {
                try {
                    // An interrupt during this pause is not passed on; the next attempt simply
                    // starts at once.
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e.printStackTrace();
                }

                responseCode = getResponseCode(connection, postBodyString, retryCount + 1);
            }

        }

        return responseCode;
    }

    private static HttpURLConnection getHttpURLConnection(String requestMethod, String requestUrl) throws IOException {
        //インスタンスの生成
        URL url = new URL(requestUrl);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();

        // These defaults are set on every request: a JSON body, no response compression, and no
        // kept-alive connection.
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("connection", "close");
        conn.setRequestProperty("Content-Encoding", "UTF-8");

        // The User-Agent header is sent only if create() has stored a non-empty user agent.
        if (!TextUtils.isEmpty(_userAgent)) {
            conn.setRequestProperty("User-Agent", _userAgent);
        }

        conn.setRequestMethod(requestMethod);

        // タイムアウトを設定
        conn.setConnectTimeout(10000);
        // Both timeouts are 10 seconds. Together with the retries, a failing request can hold the
        // worker for up to about 83 seconds: four attempts of 10 s connect plus 10 s read, and
        // three 1 s pauses.
        conn.setReadTimeout(10000);
        //リクエストボディの送信を許可
        conn.setDoOutput(true);
        //リダイレクトを自動で許可しない
        conn.setInstanceFollowRedirects(false);

        // With redirects off, a 3xx reply comes back as it is and is read from the normal stream.
        // For single-object APIs its body must then be JSON, or the task yields null.
        return conn;
    }

    /**
     *
     * @param requestUrl
     * @param headerMap
     * @param postBodyJSON
     * @param callback
     */
    private void executeSSLHttpConnection(
            final String requestUrl,
            final Map<String, String> headerMap,
            final JSONObject postBodyJSON,
            final AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback,
            final boolean isResponseArray){

        Logger.d(TAG, "executeSSLHttpConnection() START");

        // Same flow as executeHttpConnection, using an HttpsURLConnection. The status ranges,
        // stream choice, parsing and error mapping are identical.
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {

                HttpsURLConnection connection = null;
                BufferedReader content = null;
                int response = 0;
                StringBuilder recvString = null;
                String recvMessage = null;
                JSONArray resultArray = null;
                String postBodyString = "";

                try {
                    connection = getSSLHttpURLConnection(HTTP_METHOD_POST,  requestUrl);
                    Logger.d(TAG, "[ REQUEST-URL    ]: " + requestUrl);

                    for(Map.Entry<String, String> item: headerMap.entrySet()){
                        connection.setRequestProperty(item.getKey(), item.getValue());
                    }
                    if (Logger.isDebug()) {
                        Iterator it = connection.getRequestProperties().entrySet().iterator();
                        while(it.hasNext()) {
                            Map.Entry pair = (Map.Entry)it.next();
                            Logger.d(TAG, "[ REQUEST-HEADER ]: " + pair.getKey() + " : " + pair.getValue());
                        }
                    }

                    if(postBodyJSON != null) {
                        postBodyString = postBodyJSON.toString();
                    }
                    Logger.d(TAG, "[ REQUEST-BODY   ]: " + postBodyString);

                    // The UTF-8 byte length must match the bytes written in getSSLResponseCode, as
                    // in the plain HTTP path.
                    connection.setFixedLengthStreamingMode(postBodyString.getBytes("UTF-8").length);
                    response = getSSLResponseCode(connection, postBodyString);

                    // The 200 to 399 range reads the normal stream; anything else, including 0
                    // after failed retries, reads the possibly null error stream.
                    if (response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_BAD_REQUEST){
                   		content = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                   	} else {
                   		content = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
                   	}

                    recvString = new StringBuilder();
                    String line = "";
                    while ((line = content.readLine()) != null)	{
                    	recvString.append(line);
                    }
                    content.close();
                    recvMessage = recvString.toString();

                    Logger.d(TAG, "[ RECEIVED (" + response + ") ]: " + recvMessage);

                    // A grant needs a JSON array body. Other APIs parse 200 to 499 as one object,
                    // wrap 500 and above, and leave the array empty below 200.
                    if(isResponseArray) {
                    	resultArray = new JSONArray(recvMessage);
                    }else{
                    	resultArray = new JSONArray();
                    	if(response >= HttpURLConnection.HTTP_OK && response < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    		JSONObject json = new JSONObject(recvMessage);
                    		resultArray.put(0, json);
                    	} else if(response >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    		JSONObject json = new JSONObject();
                    		json.put("status", response);
                    		json.put("message", recvMessage);
                    		resultArray.put(0, json);
                    	}
                    }
                } catch (SocketTimeoutException e) {
                    Logger.e(TAG, "doInBackground() : SocketTimeoutException Occured. : " + e.getMessage(), e);
                    resultArray = createErrorJSONArray(StatusCode.HTTP_NETWORK_TIMEOUT_ERROR, e.getMessage(), "server.timeout.error");
                } catch (IOException e) {
                    Logger.e(TAG, "doInBackground() : IOException Occured. : " + e.getMessage(), e);
                    // Same IOException rule as the plain HTTP path: 901 only for a message
                    // containing the phrase, otherwise null and status 50000.
                    if(!TextUtils.isEmpty(e.getMessage())
                        && e.getMessage().contains("No address associated with hostname")) {
                        resultArray = createErrorJSONArray(StatusCode.HTTP_NETWORK_ACCESS_ERROR, e.getMessage(), "network.access.error");
                    } else {
                        Crashlytics.getInstance().core.logException(e);
                        resultArray = null;
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "doInBackground() : JSONException Occured. : " + e.getMessage(), e);
                    Crashlytics.getInstance().core.logException(e);
                    resultArray = null;
                } catch (NullPointerException e) {
                    Logger.e(TAG, "doInBackground() : NullPointerException Occured. : " + e.getMessage(), e);
                    Crashlytics.getInstance().core.logException(e);
                    resultArray = null;
                } finally {
                    // The connection is released even when an exception was caught.
                    if(connection != null){
                        connection.disconnect();
                    }
                }

                return resultArray;
            }

            @Override
            protected void onPostExecute(JSONArray result) {
                PurchaseApiResponse[] resultArray;

                // A non-object element becomes an HTTP_OTHER_ERROR response in the same slot, so
                // the output length matches the input length.
                if (result != null) {
                    resultArray = new PurchaseApiResponse[result.length()];
                    for (int i = 0; i < result.length(); i++) {
                        try {
                            JSONObject json = result.getJSONObject(i);
                            PurchaseApiResponse elm = new PurchaseApiResponse(json);
                            resultArray[i] = elm;
                        } catch (JSONException e) {
                            Logger.e(TAG, e.getMessage(), e);
                            Crashlytics.getInstance().core.logException(e);
                            resultArray[i] = new PurchaseApiResponse();
                            resultArray[i].setStatus(StatusCode.HTTP_OTHER_ERROR);
                            resultArray[i].setMessage(e.getMessage());
                        }
                    }
                } else {
                    Logger.e(TAG, "NativeApi Result(JSONArray) is Null.");
                    resultArray = errorPurchaseApiResponse("NativeApi Result(JSONArray) is Null.");
                }

                if (Logger.isDebug()) {
                    for (PurchaseApiResponse res : resultArray) {
                        Logger.d(TAG, res.toString());
                    }
                }
                // Called on the UI thread with a non-null array.
                callback.onInternalFinished(resultArray);
            }

        }.execute();
    }

    private int getSSLResponseCode(HttpsURLConnection connection, String postBodyString) {
        return getSSLResponseCode(connection, postBodyString, 0);
    }

    /**
     * The retry rule matches getResponseCode: up to four write-and-read attempts a second apart,
     * then 0. Timeouts are absorbed as IOExceptions.
     */
    private int getSSLResponseCode(HttpsURLConnection connection, String postBodyString, int retryCount) {

        int responseCode = 0;

        try {
            connection.getOutputStream().write(postBodyString.getBytes("UTF-8"));
            responseCode = connection.getResponseCode();

        } catch (IOException e) {
            Logger.e(TAG, "connection.getSSLResponseCode() is IOException: " + e.getMessage(), e);

            if (retryCount < MAX_RETRIES) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                    e.printStackTrace();
                }

                responseCode = getSSLResponseCode(connection, postBodyString, retryCount + 1);
            }

        }

        return responseCode;
    }

    /**
     * The defaults match getHttpURLConnection: JSON content type, identity encoding, connection
     * close, an optional User-Agent, 10-second timeouts, output on and redirects off.
     */
    private static HttpsURLConnection getSSLHttpURLConnection(String requestMethod, String requestUrl) throws IOException {
        //インスタンスの生成
        URL url = new URL(requestUrl);
        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();

        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("connection", "close");
        conn.setRequestProperty("Content-Encoding", "UTF-8");

        if (!TextUtils.isEmpty(_userAgent)) {
            conn.setRequestProperty("User-Agent", _userAgent);
        }

        conn.setRequestMethod(requestMethod);

        // タイムアウトを設定
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        //リクエストボディの送信を許可
        conn.setDoOutput(true);
        //リダイレクトを自動で許可しない
        conn.setInstanceFollowRedirects(false);

        return conn;
    }

    /**
     * 失敗時の内部レスポンス作成
     *
     * @param errorMessage
     * @return
     */
    private static PurchaseApiResponse[] errorPurchaseApiResponse(String errorMessage) {
        // Builds the one-element array used for failures found before or after the network
        // exchange. Each of these has API_INTERNAL_ERROR status and the given text.
        PurchaseApiResponse response = new PurchaseApiResponse();
        response.setStatus(StatusCode.API_INTERNAL_ERROR);
        response.setMessage(errorMessage);

        return new PurchaseApiResponse[]{response};
    }

    /**
     * 失敗時の内部レスポンス作成
     *
     * @param status
     * @param recvMessage
     * @return
     */
    private static JSONArray createErrorJSONArray(int status, String recvMessage, String code) {
        // JSONArray.put returns the same array, so result ends as a one-element array. It stays
        // null only if a put throws; that null then reaches the null branch of onPostExecute.
        JSONArray result = null;

        try {
            JSONArray resultArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("message", recvMessage);
            jsonObject.put("code", code);

            result = resultArray.put(jsonObject);

        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
