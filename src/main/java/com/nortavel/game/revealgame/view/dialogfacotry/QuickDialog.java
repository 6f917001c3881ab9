/*
 * Shows a two-button alert dialog whose message, button labels and click listeners are set by
 * setupDialog before it is shown. State is kept only in fields and is never saved. A recreated
 * instance therefore has message 0 and closes itself at once, and no dialog appears with missing
 * labels or listeners.
 */
package com.nortavel.game.revealgame.view.dialogfacotry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class QuickDialog extends DialogFragment {
    /**
     * String resource ids; 0 means setupDialog was never called on this instance.
     */
    int okText, cancelText, message;

    DialogInterface.OnClickListener okListner, cancelListner;

   public void setupDialog(int message, int okText, DialogInterface.OnClickListener okListner, int cancelText, DialogInterface.OnClickListener cancelListner) {
       this.message = message;
       this.okText = okText;
       this.cancelText = cancelText;
       this.cancelListner = cancelListner;
       this.okListner = okListner;
    }

   /**
    * Saves nothing, not even the superclass state. Listeners and ids from setupDialog live only in
    * this instance, so a dialog the system recreates closes itself in onCreate.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
       // do nothing
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismisses a dialog the system recreated, since its fields are back to their defaults.
        if (message == 0) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder reads the ids and listeners stored by setupDialog when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(okText, okListner)
                .setNegativeButton(cancelText, cancelListner);
        return builder.create();
    }

    /**
     * Shows the dialog with the activity's support fragment manager, under the caller's tag.
     */
    public void showDialog(AppCompatActivity appCompatActivity, String tag){
        FragmentManager fm = appCompatActivity.getSupportFragmentManager();
        show(fm, tag);
    }
}
