package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.util.AmLog;

/**
 * One-shot connection: encrypts and pushes the task's ticket once bound, then unbinds itself.
 */
class SetTicketConnection implements ServiceConnection {
	final SetTicketTask task;
	
	SetTicketConnection(SetTicketTask task) {
		this.task = task;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		AmLog.d(SsoTicketManager.TAG, "disconnected RemoteAuthService");
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		IRemoteAuthService authService = IRemoteAuthService.Stub.asInterface(service);
		
		AmLog.d(SsoTicketManager.TAG, "connected RemoteAuthService");

		try {
			String encryptedTicket = TicketCipher.encrypt(task.ticket);
			authService.setSsoTicket(task.manager.appId, encryptedTicket);
			
			task.callback.onSuccess(null);
		} catch (Exception e) {
			task.callback.onFailure(e);
		} finally {
			// Unbinding in finally releases the binding after success and after any exception.
			task.manager.unbindRemoteService(this);
		}	
	}
}
