/*
 * Common base for Parrot API requests: it picks the production or staging URL by environment,
 * serializes a request body as JSON, and signs requests with HMAC-SHA256. The signature is taken
 * over the device id, token and body JSON joined together. Subclasses use the header name
 * constants to send the application id, device id and signature.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import jp.co.cyberagent.base.dto.Loggable;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

public abstract class ParrotAbstractApi extends ParrotApiBase {

  protected static final String HEADER_APP_ID = "x-parrot-application-id";
  protected static final String HEADER_DEVICE_ID = "x-parrot-device-id";
  protected static final String HEADER_SIGNATURE = "x-parrot-signature";
  private static final String TAG = ParrotAbstractApi.class.getSimpleName();

  @NonNull
  @Override
  protected String baseUrl(@NonNull Base.Environment env) {
    return env == Base.Environment.PRODUCT ? "https://api.example/api/v1/"
        : "https://stg.api.example/api/v1/";
  }

  @NonNull
  protected RequestBody newBody(@NonNull ParrotApiBody<?> parrotApiBody) {

    // The body is serialized with the JSON content type declared in the base class.
    return RequestBody.create(MediaType.parse(CONTENT_TYPE_JSON),
        JsonUtil.toJson(parrotApiBody));
  }


  protected String provideSignature(
      @NonNull ParrotDevice device,
      @NonNull ParrotApiBody<? extends Loggable> body) {

    // The same joined string is passed as both arguments, and the body is serialized again here,
    // so the signature matches the sent body only if serialization gives the same text each time.
    String text = device.id + device.token + JsonUtil.toJson(body);
    final String hashedSignature = Util.hmacSHA256hash(text, text);
    BLog.v(TAG, "hashedSignature: %s", hashedSignature);
    return hashedSignature;
  }

  /**
   * Same signature built from a raw id and token; a null token is joined as the text "null" by
   * string concatenation.
   */
  protected String provideSignature(
      @NonNull String id,
      String token,
      @NonNull ParrotApiBody<? extends Loggable> body) {

    String text = id + token + JsonUtil.toJson(body);
    return Util.hmacSHA256hash(text, text);
  }


  @Override
  @NonNull
  protected String domainIdentifier() {
    return "api.example";
  }
}
