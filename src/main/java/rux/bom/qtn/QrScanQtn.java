/*
 * Presents a question answered by scanning a QR code. A scan button hands off to an external
 * scanner activity, a read-only text field shows the decoded text, and a delete button clears it.
 * The instance registers itself as the activity's result listener right before launching the scan,
 * so the reply reaches onResult, which copies the text into the field. onChange then marks the
 * question modified and refreshes the delete button, and save writes the field text back to the
 * question data only when modified.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;

public class QrScanQtn extends QtnGui implements QnrActivity.ActivityResultListener {
    LinearLayout butnLayout;
    Button scanButn;
    Button deleteButn;
    TextView textView;

    public QrScanQtn(QtnData data) {
        super(data);
    }

    /**
     * Views are built once and reused. On later calls the button row is first detached from its
     * old parent, which clears that parent's children, because a view can have only one parent.
     */
    protected void addAnswerGui(LinearLayout layout) {
        if (! created) {
            butnLayout = new LinearLayout(qnrAct);
            butnLayout.setOrientation(LinearLayout.HORIZONTAL);
            butnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            if (scanButn == null) {
                scanButn = new Button(layout.getContext());
                scanButn.setText(MLHelper.get("scanQr"));
                scanButn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        qnrAct.setActivityResultListener(QrScanQtn.this);
                        scan();
                    }
                });
                butnLayout.addView(scanButn);
                deleteButn = new Button(layout.getContext());
                deleteButn.setText(MLHelper.get("delete"));
                deleteButn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Clears the stored answer at once, unlike a scan, whose text reaches the
                        // data only through save.
                        data.setAnswer("string", null);
                        textView.setText("");
                        onChange();
                    }
                });
                butnLayout.addView(deleteButn);
            }

            if (textView == null) {
                textView = new EditText(layout.getContext());
                // TYPE_NULL brings up no soft keyboard, so the text comes only from a scan or is
                // cleared by the delete button.
                textView.setInputType(InputType.TYPE_NULL);
            }
            created = true;
        } else
            removeParentViews(butnLayout);

        layout.addView(butnLayout);
        layout.addView(textView);
        maintainButns();
    }

    /**
     * The result arrives asynchronously in onResult, tagged with the shared QR request code.
     */
    protected void scan() {
        Intent intent = new Intent("la.droid.qr.scan");
        intent.putExtra("la.droid.qr.complete", false);

        try {
            qnrAct.startActivityForResult(intent, MultimediaQtn.QR_SCAN_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            qrDroidRequired(qnrAct);
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        // Ignores replies to other request codes, and scans that come back with no data or no
        // extras.
        if (requestCode == MultimediaQtn.QR_SCAN_REQUEST_CODE && data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("la.droid.qr.result");
            textView.setText(result);
            onChange();
        }
    }

    public void maintainButns() {
        // Delete is enabled only while the field holds text, so an empty answer cannot be deleted.
        deleteButn.setEnabled(textView.getText().length() > 0);
    }

    protected boolean onChange() {
        // The base returns false while bind runs with changes muted; the buttons are then
        // refreshed by bind itself.
        if (super.onChange()) {
            maintainButns();
            return true;
        } else
            return false;
    }

    public void bind() {
        textView.setText(data.getAnswer().getStringVal());
        maintainButns();
    }

    public boolean save() {
        if (modified) {
            // Answered means non-empty text; an emptied field still saves, storing the empty text.
            setAnswered(textView.getText().length() > 0);
            data.setAnswer("string", textView.getText());
            modified = false;
            return true;
        } else
            return false;
    }

    /**
     * Cancel just closes the dialog, and the positive button opens a store page for the scanner
     * through a VIEW intent.
     */
    protected void qrDroidRequired(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setMessage(MLHelper.get("qrDroidRequired"))
          .setCancelable(true)
          .setNegativeButton(MLHelper.get("cancel"), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
              }
          })
          .setPositiveButton(MLHelper.get("download"), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                  activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=la.droid.qr")));
              }
          });

        builder.create().show();
    }
}
