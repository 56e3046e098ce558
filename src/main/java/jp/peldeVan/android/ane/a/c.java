/*
 * Exposes LTV conversion reporting to an Adobe AIR native extension. The three FREFunction classes
 * read their arguments from the FREObject array and act on one LtvManager held in the static a_4.
 * ensureManagers builds that manager lazily on top of an AdManager stored in the other class's
 * a_4. Class a adds a tag/value parameter, while b and c_2 send a conversion, after which the
 * parameters are cleared. Any exception is printed and swallowed, and the call returns null.
 */
package jp.peldeVan.android.ane.a;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;
import jp.peldeVan.android.ane.PeldeVanContext;

public final class c {
	/**
	 * Drops both shared managers; the next ensureManagers(FREContext) call builds new ones from
	 * that context's activity.
	 */
	private static void clearManagers() {
		jp.peldeVan.android.ane.a.a.a_4 = null;
		a_4 = null;
	}
	
	// Creates the shared AdManager and LtvManager on first use
	private static void ensureManagers(FREContext freContext) {
		if (jp.peldeVan.android.ane.a.a.a_4 == null) {
			// This cast throws ClassCastException unless the context is a PeldeVanContext, and the
			// calling functions catch it.
			jp.peldeVan.android.ane.a.a.a_4 = new AdManager(((PeldeVanContext) freContext).getActivity());
		}
		
		// The LtvManager is built only after the AdManager exists, because it wraps that instance.
		if (a_4 == null) {
			a_4 = new LtvManager(jp.peldeVan.android.ane.a.a.a_4);
		}
	}
	
	private static void sendLtvConversion(FREContext freContext, int conversionId, String tag) {
		ensureManagers(freContext);
		
		// c_2 also reaches the one-argument overload when params[1] yields a null string.
		if (tag == null) {
			a_4.sendLtvConversion(conversionId);
		} else {
			a_4.sendLtvConversion(conversionId, tag);
		}
		
		// Clearing here makes parameters added through a apply to one conversion only.
		a_4.clearParam();
	}
	
	public static LtvManager a_4;

	public final class b implements FREFunction {
		@Override
		public FREObject call(FREContext freContext, FREObject[] params) {
			try {
				int conversionId = params[0].getAsInt();
				c.sendLtvConversion(freContext, conversionId, null);
			} catch (Exception e) {
				e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
			}

			return null;
		}
	}
	
	public final class c_2 implements FREFunction {
		@Override
		public FREObject call(FREContext freContext, FREObject[] params) {
			try {
				int conversionId = params[0].getAsInt();
				String tag = params[1].getAsString();
				c.sendLtvConversion(freContext, conversionId, tag);
			} catch (Exception e) {
				e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
			}

			return null;
		}
	}
	
	public final class a implements FREFunction {
		@Override
		public FREObject call(FREContext freContext, FREObject[] params) {
			try {
				c.ensureManagers(freContext);
				String tag = params[0].getAsString();
				String value = params[1].getAsString();
				a_4.addParam(tag, value);
			} catch (Exception e) {
				e.printStackTrace();
                if (e.getCause() != null) {
                    e.getCause().printStackTrace();
                }
			}
			
			return null;
		}
	}
}
