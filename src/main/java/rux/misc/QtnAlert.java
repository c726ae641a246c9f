/*
 * Builds a cancelable alert dialog in the constructor and shows it at once; subclasses receive the
 * chosen button's label through onAnswer. An option left null gets no button, and because only the
 * label is passed back, options with equal labels cannot be told apart.
 */
package rux.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rux.app.R;

public abstract class QtnAlert {

    AlertDialog.Builder dialog;
    public QtnAlert(Activity activity, String title, String message, final String yesOption,
  	  final String noOption, final String closeOption){

        dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
        .setMessage(message)
        .setTitle(title)
    	.setIcon(R.drawable.ic_dialog_alert)
        .setCancelable(true);

        if(yesOption != null)
        dialog.setPositiveButton(yesOption,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	
                onAnswer(yesOption);
            }
        });
        
        if(noOption != null)
        dialog.setNegativeButton(noOption,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
                onAnswer(noOption);
            }
        });

        if(closeOption != null)
        dialog.setNeutralButton(closeOption,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
                onAnswer(closeOption);
            }
        });

        dialog.show();
    }

    /**
     * Called when a button is pressed, with that button's label; dismissing the dialog with back
     * or an outside touch does not call it.
     */
    protected abstract void onAnswer(String answer);
}
