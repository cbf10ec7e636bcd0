/*
 * Shows a yes/no alert whose title and message are set beforehand and reports the choice to a
 * listener as a boolean. setMessage and setListener must be called before the dialog is built and
 * a button is tapped, because both buttons call the listener without a null check. The dialog
 * dismisses itself whenever it pauses.
 */
package com.PrileRex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;

public class MenuActionConfirmDialog extends AppCompatDialogFragment {

    private String message;
    private String title;

    private Listener listener;

    interface Listener
    {
        void onClick(boolean answer);
    }

    public void setListener(Listener listener)
    {
        this.listener=listener;
    }

    public void setMessage(String title, String message)
    {
        this.message=message;
        this.title=title;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The base dialog is not used; the alert built below is returned instead.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getActivity().getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(true);
            }
        });

        builder.setNegativeButton(getActivity().getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(false);
            }
        });

        // Back or an outside tap cancels the dialog without calling the listener.
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag)
    {
        return super.show(transaction,tag);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closes on pause without reporting any answer to the listener.
        dismiss();
    }
}
