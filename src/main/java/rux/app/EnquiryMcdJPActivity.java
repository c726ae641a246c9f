/*
 * Shows an enquiries screen with three contact routes: a mail composer prefilled with device
 * details, the phone dialer, and an FAQ page fetched from the server. onCreate binds the views,
 * builds the mail body once and fills the labels from MLHelper lookups, while the generated view
 * binding wires taps to the three handlers. openFaq starts an FaqTnCTask that reports back to this
 * activity through onFinishRetrieving, which opens HtmlActivity with the fetched content, or
 * through onError, which shows a blocking dialog.
 */
package rux.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import rux.app.app.BaseActivity;
import rux.app.ui.html.HtmlActivity;
import rux.bom.ActivityState;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.GlobalSpecific;
import rux.ws.BomTuple;
import rux.ws.task.FaqTnCTask;
import rux.ws.task.FaqTncTaskType;

public class EnquiryMcdJPActivity extends BaseActivity implements FaqTnCTask.OnFinishRetrievingFAQTNCListener {

    @BindView(R.id.faq_lable)
    TextView mFaqLabel;
    @BindView(R.id.enquiry_label)
    TextView mEnquiryLabel;
    @BindView(R.id.app_enquiry_label)
    TextView mAppEnquiryLabel;
    @BindView(R.id.title)
    TextView mTitle;
    /**
     * The recipient for startEmail and the number for startGeneralEnquiry; both are read at click
     * time.
     */
    String email = "support@mail.example", phone = "0120-000-000";

    /**
     * The mail body, built once in onCreate and sent as EXTRA_TEXT; it is null until then.
     */
    String deviceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_mcdjp);
        // Must follow setContentView, since the binding looks the views up in the inflated layout;
        // the label fields are null before this call.
        ButterKnife.bind(this);

        // The device values are read once here, so the body shows the user id and app version as
        // they were when the screen opened. The blank lines under the arrows leave room for the
        // user's own text above the device block.
        deviceInfo =
                "メール本文にお問い合わせ内容をご記入下さい。\r\n" + "↓↓↓\r\n\r\n\r\n\r\n\r\n\r\n----------------------------------\r\n" +
               "*下記の情報はお問い合わせ時に必要な為、削除しないようお願い致します。\r\n\r\n" +
               "****お問い合わせ端末情報****\r\n" +
               "ユーザーID : " + DeviceUserObject.getId(Global.deviceUser) + "\r\n" +
               "端末モデル : " + Build.MANUFACTURER + " " + Build.MODEL + "\r\n" +
               "OSバージョン : " + Build.VERSION.RELEASE + "\r\n" +
               "アプリバージョン : " + Global.ruxVersionName +
               "\r\n\r\nこちらはサンプルアプリ（操作・不具合）についてのお問い合わせのみ受け付けさせていただいております。\r\n" +
                "\r\nサンプルのサービス、店舗についてのお問い合わせは、誠にお手数ではございますが、\n" +
                "サンプルお客様サービス室（0120-000-000、受付時間：9:00-17:00）まで\n" +
                "ご連絡いただきますようお願い申し上げます。\n" +
                "\r\n尚、頂いたお問い合わせには、なるべく早い返答をさせて頂いておりますが、\n" +
                "内容によっては、お時間を頂く場合がございますので、予めご了承の程お願い申し上げます。\n" +
                "\r\nサンプルアプリサポートデスク";

        mFaqLabel.setText(MLHelper.get("checkFAQ"));
        mEnquiryLabel.setText(MLHelper.get("generalEnquiriesBody_a"));
        mAppEnquiryLabel.setText(MLHelper.get("contactAppSupport_a"));
        // mTitle is bound as optional, so a layout without that id leaves it null. The three
        // labels above are required, and binding fails before this point if any of them is
        // missing.
        if (mTitle != null)
            mTitle.setText(MLHelper.get("enquiries"));

        UserFactory.setClientSettings(this, null);
        ActivityState.setNeedsUpdate(this, true);
        Global.sendFAScreenOnly(this, "Enquiry");
    }

    @Optional
    @OnClick({R.id.btn_app_enquiry, R.id.app_enquiry_label, R.id.app_enquiry_view})
    public void startEmail(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // setType after setData clears the data on Intent, so the mailto: URI does not reach the
        // send intent; the mailto: selector keeps the choice to mail clients. Recipients come
        // only from EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/html");
        emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        try {
            // The chooser lists the mail clients. If there are none, the catch below shows a toast
            // instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ACTION_DIAL only fills in the number and leaves the call to the user, so it needs no call
     * permission.
     */
    @Optional
    @OnClick({R.id.btn_enquiry, R.id.enquiry_label, R.id.enquiry_view})
    public void startGeneralEnquiry() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        try {
            // A device with no dialer throws here, and the catch below shows a toast instead.
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "There is no phone app installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result comes later through onFinishRetrieving or onError, not as a return value. The
     * locale id and the active client are passed to the task to select the FAQ to fetch.
     */
    @Optional
    @OnClick({R.id.btn_faq, R.id.faq_lable, R.id.faq_view})
    public void openFaq() {
        new FaqTnCTask()
                .forLcid(Common.getLocaleLcid())
                .forOrg(GlobalSpecific.ACTIVE_CLIENT)
                .callbackTo(EnquiryMcdJPActivity.this, FaqTnCTask.class)
                .type(FaqTncTaskType.FAQ_TASK_TYPE)
                .executeWithConnectivityCheckingAgainstURL("http://clients3.google.com/generate_204");
    }

    @Override
    public void onFinishRetrieving(BomTuple faqbt, String title) {
        // HtmlActivity gets the page as a string extra rather than a URL, so the content is
        // already fully fetched when it opens.
        Intent intent = new Intent(EnquiryMcdJPActivity.this, HtmlActivity.class);
        intent.putExtra(HtmlActivity.CONTENT, faqbt.getTuple().getElemByKey(Global.CONTENT_STR).getStringVal());
        intent.putExtra(HtmlActivity.TITLE, title);
        startActivity(intent);
    }

    @Override
    public void onError(String message) {
        // Back and outside taps cannot dismiss this dialog. Only the OK button closes it, and its
        // listener does nothing else.
        new AlertDialog
                .Builder(this, R.style.AlertDialogCustom)
                .setMessage(message)
                .setNeutralButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setCancelable(false)
                .show();
    }
}
