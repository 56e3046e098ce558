/*
 * Shows a purchase result message in a dialog that has only a close button, titled as an error
 * when the error flag is set. The message and the flag travel in the fragment arguments, so they
 * survive the fragment being recreated, and onCreateDialog reads them back from there.
 */
package jp.melvoza.game.android.purchase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import jp.melvoza.game.android.purchase.res.RString;

/**
 * 購入処理の結果(エラー・完了)を知らせる、閉じるボタンだけのダイアログ.
 */
public class AHGPurchaseDialogFragment extends DialogFragment {

    private static final String TAG = AHGPurchaseDialogFragment.class.getSimpleName();
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_IS_ERROR = "isError";

    /**
     * 非同期の結果から呼ばれるため、onSaveInstanceState の後でも落ちないように追加する。
     */
    public static void showPurchaseDialog(FragmentManager fm, String message, boolean isError) {
        final Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_IS_ERROR, isError);
        final AHGPurchaseDialogFragment fragment = new AHGPurchaseDialogFragment();
        fragment.setArguments(args);
        // If the activity's state was already saved, commitAllowingStateLoss still shows the
        // dialog, but the dialog can be lost when the activity is recreated from that saved state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(RString.purchaseDialogCloseButton(), null);
        // Without the flag the dialog has no title, only the message.
        if (getArguments().getBoolean(KEY_IS_ERROR)) {
            builder.setTitle(RString.dialogTitleError());
        }
        return builder.create();
    }
}
