/*
 * API client that posts a batch of tracking logs as one JSON array. It uses the production host
 * for the PRODUCT environment and the staging host otherwise. trackLogs converts each log to its
 * DTO, serializes the array, and builds the call with the inherited newUri, newRequest and newCall
 * helpers, so the request also gets any User-Agent header ParrotApiBase adds.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.ApiFailureResponse;
import jp.co.cyberagent.base.dto.mine.AbstractMineLog;
import jp.co.cyberagent.base.util.JsonUtil;

class MineApi extends ParrotApiBase {

    private static final String TAG = MineApi.class.getSimpleName();

    @Override
    @NonNull
    protected String baseUrl(@NonNull Base.Environment env) {
        // Every environment other than PRODUCT goes to the staging host.
        if (env == Base.Environment.PRODUCT) {
            return "https://logs.example";
        }
        return "https://staging.logs.example";
    }

    @Override
    @NonNull
    protected String domainIdentifier() {
        return "logs.example";
    }

    @NonNull
    public <T extends AbstractMineLog> ApiCall<Void, ApiFailureResponse> trackLogs(@NonNull T[] logs) {
        Object[] dtoArray = toDtoArray(logs);
        // logs must hold at least one entry, because logs[0] supplies the path segment after tr;
        // every log in the batch is sent under that first log's mine_id.
        return newCall(newRequest(newUri("tr").appendPath(logs[0].mine_id).toString()).post(toJsonBody(dtoArray)), Void.class, ApiFailureResponse.class);
    }

    private <T extends AbstractMineLog> Object[] toDtoArray(T[] input) {
        Object[] output = new Object[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = input[i].toDto();
        }
        return output;
    }

    @NonNull
    private RequestBody toJsonBody(@NonNull Object obj) {
        return RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON), JsonUtil.toJson(obj));
    }

}
