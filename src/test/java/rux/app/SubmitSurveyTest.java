/*
 * Walks the whole questionnaire with SurveyWalk, submits it and checks the reward screen it opens
 * and the screens reachable from it. After the confirm dialog is accepted, ConfirmSubmitActivity
 * must show the reward's title, a validity running from today to thirty days on, and a QR code
 * that ZXing decodes back into a number. The reward's links then lead to the terms page, the
 * surveys list and the rewards list, each built with follow. Native graphics mode gives the QR
 * bitmap real pixels to decode.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubmitSurveyTest {

    @Test
    public void submittingShowsTheRewardAndItsWaysOn() throws Exception {
        QnrActivity q = SurveyWalk.openSurvey();
        SurveyWalk.answerUpToReceipt(q);
        SurveyWalk.enterReceipt(q, "RCPT6789");
        SurveyWalk.answerAfterReceipt(q);

        SurveyWalk.press(q, R.id.submit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text is checked before its positive button is pressed.
        assertEquals("Please confirm that you want to submit your answers.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Submitting must start ConfirmSubmitActivity.
        ConfirmSubmitActivity reward = follow(q, ConfirmSubmitActivity.class);

        assertEquals("Free Coffee", ((TextView) reward.findViewById(R.id.reward_title)).getText().toString());
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
        String valid = ((TextView) reward.findViewById(R.id.reward_valid_from)).getText().toString();
        // 30 * 86400000L is thirty days in milliseconds, 2,592,000,000; the L keeps it in long,
        // since the product exceeds the int range.
        assertTrue(valid, valid.contains(day.format(new Date())) && valid.contains(day.format(new Date(System.currentTimeMillis() + 30 * 86400000L))));
        ImageView qr = reward.findViewById(R.id.reward_qrcode);
        assertTrue(qr.isShown());
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One int per pixel; the stride passed to getPixels equals the width, so rows lie end to
        // end.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // Decodes the pixels as a QR code through a luminance source and a hybrid binarizer.
        String number = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text must be the fixed four-digit prefix followed by nine digits.
        assertTrue(number, number.matches("0011\\d{9}"));

        SurveyWalk.tap(reward, "Terms and conditions");
        TnCActivity terms = follow(reward, TnCActivity.class);
        WebView text = terms.findViewById(R.id.web_view);
        // The terms are loaded into the WebView as data with a base URL, and that data must
        // contain the reward's terms.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("One regular coffee per reward."));

        SurveyWalk.tap(reward, "Surveys");
        assertTrue(AppHost.shownTexts(follow(reward, MainActivity.class).findViewById(R.id.content_frame)).contains("Orchard Cafe"));
        SurveyWalk.tap(reward, "Rewards");
        RecyclerView rewards = follow(reward, MainActivity.class).findViewById(R.id.reward_list);
        // RecyclerView lays out only the rows in view, so it is scrolled to the last position
        // before the texts are read.
        rewards.scrollToPosition(rewards.getAdapter().getItemCount() - 1);
        SurveyWalk.idle();
        assertTrue(AppHost.shownTexts(rewards).contains("Free Coffee"));
    }

    /** Builds the activity that the given one started last, as Android would. */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> cls) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, started).setup().get();
        AppHost.settle();
        return next;
    }
}
