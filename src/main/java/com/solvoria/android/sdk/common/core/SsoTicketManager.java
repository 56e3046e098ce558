package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.SsoCallbacks;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.IntentUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Keeps the SSO ticket encrypted in SsoTicketStore and exchanges it with the remote auth service,
 * which is bound for one request at a time.
 */
public class SsoTicketManager {
	
	static final String TAG = SsoTicketManager.class.getSimpleName();
	
	private final Context appContext;
	
	final String appId;
	
	public SsoTicketManager(Context context, String appId) {
		// Holds only the application context, so no Activity is retained; the same context binds
		// and unbinds the service.
		this.appContext = context.getApplicationContext();
		this.appId = appId;
	}
	
	/**
	 * Returns false, storing nothing, when the ticket cannot be encrypted.
	 */
	public boolean saveTicket(String ticket) {
		try {
			ticket = TicketCipher.encrypt(ticket);
		} catch (CryptException e) {
			return false;
		}
		new SsoTicketStore(appContext).save(ticket);
		return true;
	}
	
	/**
	 * Returns "" when nothing is stored or when reading or decryption throws; failures are logged,
	 * not rethrown.
	 */
	public String getTicket() {
		String ticket = "";
		SsoTicketStore store = new SsoTicketStore(appContext);
		try {
			String encryptedTicket = store.get();
			if (TextUtils.isEmpty(encryptedTicket)) {
				AmLog.d(TAG, "getSsoTciket skip. ticket is blank or null.");
			} else {
				ticket = TicketCipher.decrypt(encryptedTicket);
			}
		} catch (Exception e) {
			AmLog.e(TAG, "getSsoTicket　decrypt failure(ignore).", e);
		}
		return ticket;
	}
	
	public void deleteTicket() {
		AmLog.d(TAG, "removeSsoTicket");
		new SsoTicketStore(appContext).deleteAll();
	}
	
	/**
	 * Runs on a new thread; the result arrives later through the connection's callback.
	 */
	public void sendTicketToService(String ticket, SsoCallbacks.Callback2 callback) {
		new Thread(new SetTicketTask(this, ticket, callback)).start();
	}
	
	public void fetchTicketFromService(SsoCallbacks.Callback2 callback) {
		new Thread(new GetTicketTask(this, callback)).start();
	}
	
	void unbindRemoteService(ServiceConnection conn) {
		appContext.unbindService(conn);
	}
	
	/**
	 * Returns false when no explicit intent can be built for the service; otherwise returns what
	 * bindService reports.
	 */
	final boolean bindRemoteService(ServiceConnection conn) {
		AmLog.d(TAG, "bindRemoteService");
		
		Intent serviceIntent = IntentUtil.getExplicitServiceIntent(appContext, IRemoteAuthService.class.getName());
		if (serviceIntent == null) {
			return false;
		}
		
		serviceIntent.setAction(IRemoteAuthService.class.getName());
		return appContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
	}
	
	// status 0 passes, 1 raises a SecurityException, anything else a server error
	void verifyStatus(Map resp) throws SecurityException, SolvoriaException {
		// The "status" value must be an Integer; any other type fails this cast before the switch.
		int status = (Integer) resp.get("status");
		
		AmLog.d(TAG, "verifyStatus : %s", status);
		
		switch (status) {
		case 0:
			return;
		case 1:
			throw new SecurityException();
		default:
			throw new SolvoriaException("SSO login. server request error.");
		}
	}
	
	// the service's value is expected to be an encrypted String; empty gives ""
	String decryptTicket(Object encryptedTicket) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalStateException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		String ticket = "";
		// A non-String value from the service throws ClassCastException here.
		String encryptedTicketString = (String) encryptedTicket;
		if (!TextUtils.isEmpty(encryptedTicketString)) {
			ticket = TicketCipher.decrypt(encryptedTicketString);
		}
		return ticket;
	}	
}
