package com.solvoria.android.sdk.common.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solvoria.android.sdk.common.util.AmLog;

import java.util.Map;

@SuppressWarnings({ "rawtypes" })
class GetTicketConnection implements ServiceConnection {
	final GetTicketTask task;
	
	GetTicketConnection(GetTicketTask task) {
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
			Map resp = authService.getSsoTicket(task.manager.appId);
			
			// Status is checked before "ticket" is read, so a non-zero status reaches onFailure as
			// SecurityException or SolvoriaException.
			task.manager.verifyStatus(resp);
			
			String ticket = task.manager.decryptTicket(resp.get("ticket"));
			
			task.callback.onSuccess(ticket);
		} catch (Exception e) {
			task.callback.onFailure(e);
		} finally {
			// Unbinds after every outcome, including exceptions thrown by the callback.
			task.manager.unbindRemoteService(this);
		}	
	}
}
