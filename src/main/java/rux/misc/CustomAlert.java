package rux.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import rux.app.R;

/**
 * Dialog like QtnAlert, but the message is HTML shown in the WebView of the given layout. It is
 * shown from the constructor; each button passes its label to onAnswer.
 */
public abstract class CustomAlert {

    WebView mMessage;

    public CustomAlert(Activity activity, String message, int layoutResId, final String yesOption,
                       final String noOption, final String neutralOption) {
        View view = LayoutInflater.from(activity).inflate(layoutResId, null);
        ButterKnife.bind(this, view);
        mMessage.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setView(view)
                .setCancelable(true);

        if (yesOption != null)
            dialog.setPositiveButton(yesOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onAnswer(yesOption);
                }
            });

        if (noOption != null)
            dialog.setNegativeButton(noOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onAnswer(noOption);
                }
            });

        if (neutralOption != null)
            dialog.setNeutralButton(neutralOption, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onAnswer(neutralOption);
                }
            });

        dialog.show();
    }

    protected abstract void onAnswer(String answer);
}
