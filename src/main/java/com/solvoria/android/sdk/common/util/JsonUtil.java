package com.solvoria.android.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * depends on JSONIC or Gson.
 * 
 */
public class JsonUtil {
	
	private static final String TAG = JsonUtil.class.getSimpleName();
	
	/**
	 * Chosen once when the class loads, and Gson wins if both libraries are present. With neither
	 * present, createCodec's IllegalStateException surfaces as ExceptionInInitializerError on
	 * first use.
	 */
	private static final JsonCodec CODEC = createCodec();
	
	private JsonUtil() {
	}
	
	public static String encode(Object obj) {
		return CODEC.encode(obj);
	}
	
	/**
	 * Returns null instead of throwing when the text fails to parse.
	 */
	public static <T> T decodeSafely(String text, Class<T> type) {
		T object = null;
		
		try {
			object = decode(text, type);
		} catch (IOException e) {
		}
		
		return object;
	}
	
	public static <T> T decode(String text, Class<T> type) throws IOException {
		return CODEC.decode(text, type);
	}
	
	private static JsonCodec createCodec() {
		try {
			// Probing with Class.forName lets either library be left out of the build.
			Class.forName("com.google.gson.Gson");
			return new GsonCodec();
		} catch (ClassNotFoundException e) {
		}
		
		try {
			Class.forName("net.arnx.jsonic.JSON");
			return new JsonicCodec();
		} catch (ClassNotFoundException e) {
		}
		
		throw new IllegalStateException("need Gson or JSONIC.");
	}
	
	/**
	 * Both codecs wrap parse errors in IOException, and encode returns null when the library
	 * throws.
	 */
	private static interface JsonCodec {
		
		public String encode(Object obj);
		
		public <T> T decode(String text, Class<T> type) throws IOException;
		
	}
	
	private static class JsonicCodec implements JsonCodec {
		
		@Override
		public String encode(Object obj) {
			String ret = null;
			try {
				ret = JSON.encode(obj);
			} catch (JSONException e) {
			}
			return ret;
		}
		
		@Override
		public <T> T decode(String text, Class<T> type) throws IOException {
			T object;
			try {
				object = JSON.decode(text, type);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			return object;
		}
	}
	
	private static class GsonCodec implements JsonCodec {
		
		private static final Gson gson = new Gson();
		
		@Override
		public String encode(Object obj) {
			String ret = null;
			try {
				ret = gson.toJson(obj);
			} catch (JsonIOException e) {
			}
			return ret;
		}
		
		@Override
		public <T> T decode(String str, Class<T> type) throws IOException {
			T object;
			try {
				object = gson.fromJson(str, type);
			} catch (JsonSyntaxException e) {
				throw new IOException(e);
			} catch (JsonIOException e) {
				throw new IOException(e);
			}
			return object;
		}
	}
}
