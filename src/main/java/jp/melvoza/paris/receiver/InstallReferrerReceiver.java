/*
 * Fans each incoming broadcast out to three receivers in a fixed order, so one manifest entry
 * feeds the install tracker, FrmIdReceiver and the invitation code store.
 */
package jp.melvoza.paris.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.peldeVan.android.InstallReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
  InstallReceiver foxReceiver = new InstallReceiver();
  FrmIdReceiver frmIdReceiver = new FrmIdReceiver();
  InvitedReceiver invitedReceiver = new InvitedReceiver();

  @Override
  public void onReceive(Context context, Intent intent) {
    // Each receiver filters the intent itself, and an exception thrown by one stops the ones after
    // it.
    foxReceiver.onReceive(context, intent);
    frmIdReceiver.onReceive(context, intent);
    invitedReceiver.onReceive(context, intent);
  }
}
