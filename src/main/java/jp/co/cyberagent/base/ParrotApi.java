/*
 * Builds the JSON calls of the device API. Each method wraps its DTO in a ParrotApiBody whose
 * method field names the remote operation, posts it, adds the application id header, and asks
 * newCall to parse success and failure bodies into the given classes. registerDevice alone targets
 * the "register" path and sends no device id or signature; every other method targets "device",
 * needs a non-null ParrotDevice, and signs the finished body with provideSignature, so the body
 * must be complete before the request is built.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotAmebaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotFailureResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;

public class ParrotApi extends ParrotAbstractApi {

    /**
     * The constructor is protected and empty, so any setup comes from ParrotAbstractApi.
     */
    protected ParrotApi() {
    }

    /**
     * Registration sends "device.register" with only the application id header, since there is no
     * device to sign with yet; the success body is parsed as ParrotRegisterResponse, whose device
     * field DeviceRegisterFilter hands to ParrotBase.
     */
    ApiCall<ParrotRegisterResponse, ParrotFailureResponse> registerDevice(String applicationId, ParrotDeviceRegister data) {
        final String url = newUri("register").toString();
        final ParrotApiBody<ParrotDeviceRegister> body = new ParrotApiBody<>();
        body.method = "device.register";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId)), ParrotRegisterResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "device.update"; device.id goes into a header, so a null device throws before any
     * request is made. Success carries no body, so it maps to Void, and only the failure body is
     * parsed.
     */
    ApiCall<Void, ParrotFailureResponse> updateDevice(String applicationId, ParrotDevice device, ParrotDeviceUpdate data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotDeviceUpdate> body = new ParrotApiBody<>();
        body.method = "device.update";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "application.create"; the ParrotApplicationCreateResponse it yields is what
     * ApplicationCreateFilter checks with isValid before passing the user token on.
     */
    ApiCall<ParrotApplicationCreateResponse, ParrotFailureResponse> createApplication(String applicationId, ParrotDevice device, ParrotApplicationCreate data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotApplicationCreate> body = new ParrotApiBody<>();
        body.method = "application.create";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotApplicationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "application.check"; success has no body and maps to Void, while a failure body is
     * parsed as ParrotFailureResponse.
     */
    ApiCall<Void, ParrotFailureResponse> checkApplication(String applicationId, ParrotDevice device, ParrotApplicationCheck data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotApplicationCheck> body = new ParrotApiBody<>();
        body.method = "application.check";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "application.reset"; the user field of the ParrotApplicationResetResponse is what
     * ApplicationResetFilter and ResetUserTokenCallback pass to onResetUserToken.
     */
    ApiCall<ParrotApplicationResetResponse, ParrotFailureResponse> resetApplication(String applicationId, ParrotDevice device, ParrotApplicationReset data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotApplicationReset> body = new ParrotApiBody<>();
        body.method = "application.reset";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotApplicationResetResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "migration.create", signed with the device; the success body is parsed as
     * ParrotMigrationCreateResponse.
     */
    ApiCall<ParrotMigrationCreateResponse, ParrotFailureResponse> createMigration(String applicationId, ParrotDevice device, ParrotMigrationCreate data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotMigrationCreate> body = new ParrotApiBody<>();
        body.method = "migration.create";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotMigrationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * The remote name for applying a migration is "migration.setting", not a name with "apply" in
     * it; the success body is parsed as ParrotMigrationApplyResponse.
     */
    ApiCall<ParrotMigrationApplyResponse, ParrotFailureResponse> applyMigration(String applicationId, ParrotDevice device, ParrotMigrationApply data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotMigrationApply> body = new ParrotApiBody<>();
        body.method = "migration.setting";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "migration.user.create"; the success body is parsed as
     * ParrotUserMigrationCreateResponse.
     */
    ApiCall<ParrotUserMigrationCreateResponse, ParrotFailureResponse> createUserMigration(String applicationId, ParrotDevice device, ParrotUserMigrationCreate data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotUserMigrationCreate> body = new ParrotApiBody<>();
        body.method = "migration.user.create";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotUserMigrationCreateResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Applying a user migration uses the name "migration.user.setting"; the success body is parsed
     * as ParrotUserMigrationApplyResponse.
     */
    ApiCall<ParrotUserMigrationApplyResponse, ParrotFailureResponse> applyUserMigration(String applicationId, ParrotDevice device, ParrotUserMigrationApply data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotUserMigrationApply> body = new ParrotApiBody<>();
        body.method = "migration.user.setting";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotUserMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Melvoza create has no success body, so Void is passed as the response type.
     */
    ApiCall<Void, ParrotFailureResponse> createMelvozaMigration(String applicationId, ParrotDevice device, ParrotAmebaMigrationCreate data) {
        // The request body carries a ParrotAmebaMigrationCreate under the melvoza method name,
        // with the same headers and signature as the other device calls.
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotAmebaMigrationCreate> body = new ParrotApiBody<>();
        body.method = "migration.melvoza.create";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Wire method is "migration.melvoza.setting".
     */
    ApiCall<ParrotAmebaMigrationApplyResponse, ParrotFailureResponse> applyMelvozaMigration(String applicationId, ParrotDevice device, ParrotAmebaMigrationApply data) {
        // Like the create call, this pairs a ParrotAmebaMigrationApply body with the melvoza
        // method; success is parsed as ParrotAmebaMigrationApplyResponse.
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotAmebaMigrationApply> body = new ParrotApiBody<>();
        body.method = "migration.melvoza.setting";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotAmebaMigrationApplyResponse.class, ParrotFailureResponse.class);
    }

    /**
     * Sends "migration.google.create"; like the melvoza create, success has no body and maps to
     * Void.
     */
    ApiCall<Void, ParrotFailureResponse> createGoogleMigration(String applicationId, ParrotDevice device, ParrotGoogleMigrationCreate data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotGoogleMigrationCreate> body = new ParrotApiBody<>();
        body.method = "migration.google.create";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), Void.class, ParrotFailureResponse.class);
    }

    /**
     * Applying a Google migration uses "migration.google.setting"; the success body is parsed as
     * ParrotGoogleMigrationApplyResponse.
     */
    ApiCall<ParrotGoogleMigrationApplyResponse, ParrotFailureResponse> applyGoogleMigration(String applicationId, ParrotDevice device, ParrotGoogleMigrationApply data) {
        final String url = newUri("device").toString();
        final ParrotApiBody<ParrotGoogleMigrationApply> body = new ParrotApiBody<>();
        body.method = "migration.google.setting";
        body.data = data;
        return newCall(newRequest(url).post(newBody(body))
                .addHeader(HEADER_APP_ID, toHeaderValue(applicationId))
                .addHeader(HEADER_DEVICE_ID, toHeaderValue(device.id))
                .addHeader(HEADER_SIGNATURE, provideSignature(device, body)), ParrotGoogleMigrationApplyResponse.class, ParrotFailureResponse.class);
    }
}
