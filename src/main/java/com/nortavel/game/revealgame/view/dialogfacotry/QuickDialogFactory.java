/*
 * Builds ready-made QuickDialog instances for fixed confirmation messages, with callers supplying
 * the click behaviour.
 */
package com.nortavel.game.revealgame.view.dialogfacotry;

import android.content.DialogInterface;

import com.nortavel.game.revealgame.R;

public class QuickDialogFactory {

    public static QuickDialog getLogoutConfirmationDialog(DialogInterface.OnClickListener okListener) {
        QuickDialog dialog = new QuickDialog();
        // The lambda captures the dialog itself, so "No" just closes it and only "Yes" runs the
        // caller's code.
        dialog.setupDialog(R.string.dialog_logout_message, R.string.yes, okListener, R.string.no, (dialogInterface, i) -> dialog.dismiss());
        return dialog;
    }

    public static QuickDialog getInternetConnectionProblemDialog(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancleListner) {
        QuickDialog dialog = new QuickDialog();
        // Both buttons run the caller's listeners; the dialog is left to the caller to close.
        dialog.setupDialog(R.string.internet_connection_problem_dialog, R.string.try_again, okListener, R.string.exit, cancleListner);
        return dialog;
    }


}
