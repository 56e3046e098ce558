/*
 * Converts objects to and from JSON through one parser picked once, when the class loads: Gson if
 * its class can be found, otherwise JSONIC. The public static methods all delegate to that single
 * PARSER, so callers never depend on which library is used. Both backends keep the same contract:
 * failed serialisation returns null, and failed parsing surfaces as an IOException wrapping the
 * library's own exception. If neither library is found, the class fails to initialise.
 */
package jp.co.cyberagent.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * json変換ユーティリティ
 *
 */
public final class JsonUtil {

    /**
     * Common contract both backends implement so PARSER can hold either one.
     */
    private interface JsonParser {
        String toJson(Object object);

        <T> T toObject(String json, Class<T> classOfT) throws IOException;

        <T> T toObject(String json, Type typeOfT) throws IOException;

        <T> T toObject(Reader json, Class<T> classOfT) throws IOException;
    }

    private static class GsonParser implements JsonParser {

        /**
         * HTML escaping is off, so characters such as <, > and & are written literally instead of
         * as unicode escapes. One instance serves every call.
         */
        private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        @Override
        public String toJson(Object object) {
            String json = null;
            try {
                json = GSON.toJson(object);
            } catch (JsonIOException ex) {
                // 失敗時は握りつぶして null を返す
            }
            return json;
        }

        @Override
        public <T> T toObject(String json, Class<T> classOfT) throws IOException {
            // Wrapping in IOException keeps the checked exception identical whichever backend is
            // active, so callers need only one catch.
            try {
                return GSON.fromJson(json, classOfT);
            } catch (JsonSyntaxException | JsonIOException ex) {
                // 本メソッドからは GSONの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }

        @Override
        public <T> T toObject(String json, Type typeOfT) throws IOException {
            try {
                return GSON.fromJson(json, typeOfT);
            } catch (JsonSyntaxException | JsonIOException ex) {
                // 本メソッドからは GSONの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }

        @Override
        public <T> T toObject(Reader json, Class<T> classOfT) throws IOException {
            try {
                return GSON.fromJson(json, classOfT);
            } catch (JsonSyntaxException | JsonIOException ex) {
                // 本メソッドからは GSONの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }
    }

    private static class JsonicParser implements JsonParser {

        private static final JSON JSONIC = new JSON();

        @Override
        public String toJson(Object object) {
            String json = null;
            try {
                json = JSON.encode(object);
            } catch (JSONException ex) {
                // 失敗時は握りつぶして null を返す
            }
            return json;
        }

        @Override
        public <T> T toObject(String json, Class<T> classOfT) throws IOException {
            // JSONException is wrapped as IOException, matching the Gson backend's behaviour for
            // the same input.
            try {
                return JSON.decode(json, classOfT);
            } catch (JSONException ex) {
                // 本メソッドからは JSONICの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }

        @Override
        public <T> T toObject(String json, Type typeOfT) throws IOException {
            try {
                return JSON.decode(json, typeOfT);
            } catch (JSONException ex) {
                // 本メソッドからは JSONICの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }

        @Override
        public <T> T toObject(Reader json, Class<T> classOfT) throws IOException {
            try {
                return JSON.decode(json, classOfT);
            } catch (JSONException ex) {
                // 本メソッドからは JSONICの各Exceptionは伝搬させない
                throw new IOException(ex);
            }
        }
    }

    /**
     * Set once in the static initializer; the choice of backend then holds for as long as the
     * class stays loaded.
     */
    private static final JsonParser PARSER = createDefaultParser();

    private JsonUtil() {
    }

    /**
     * Returns null rather than throwing when the backend cannot serialise the object.
     */
    public static String toJson(Object object) {
        return PARSER.toJson(object);
    }

    /**
     * Throws IOException for malformed JSON; its cause holds the backend's own exception.
     */
    public static <T> T toObject(String json, Class<T> classOfT) throws IOException {
        return PARSER.toObject(json, classOfT);
    }

    /**
     * The Type overload lets generic targets, such as a parameterised List, be decoded, which a
     * Class alone cannot express.
     */
    public static <T> T toObject(String json, Type typeOfT) throws IOException {
        return PARSER.toObject(json, typeOfT);
    }

    /**
     * Reads JSON from a Reader instead of a String; errors are wrapped the same way as in the
     * String overloads.
     */
    public static <T> T toObject(Reader json, Class<T> classOfT) throws IOException {
        return PARSER.toObject(json, classOfT);
    }

    private static JsonParser createDefaultParser() {
        JsonParser parser;
        // Gson is tried first, so it wins when both libraries are present; Class.forName is used
        // only to check availability.
        try {
            Class.forName("com.google.gson.Gson");
            parser = new GsonParser();
        } catch (ClassNotFoundException ex) {
            try {
                Class.forName("net.arnx.jsonic.JSON");
                parser = new JsonicParser();
            } catch (ClassNotFoundException ex1) {
                // Thrown during static initialisation, so the first use of JsonUtil fails with an
                // ExceptionInInitializerError wrapping this exception.
                throw new IllegalStateException("need Gson or JSONIC.");
            }
        }
        return parser;
    }
}
