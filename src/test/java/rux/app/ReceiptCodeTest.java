/*
 * Walks the survey up to the receipt question and enters a code, which moves on to the
 * recommendation question. The test then goes back and submits the same code again. That code must
 * be refused with an alert, and the receipt question must stay shown.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReceiptCodeTest {

    @Test
    public void aReceiptCodeIsAcceptedOnceAndRefusedTheSecondTime() {
        QnrActivity q = SurveyWalk.openSurvey();
        SurveyWalk.answerUpToReceipt(q);
        SurveyWalk.enterReceipt(q, "RCPT3579");
        assertEquals(SurveyWalk.RECOMMEND, SurveyWalk.question(q));

        SurveyWalk.press(q, R.id.previous);
        assertEquals(SurveyWalk.RECEIPT, SurveyWalk.question(q));
        SurveyWalk.press(q, R.id.next);
        // settle lets the check of the code finish before the alert is read.
        AppHost.settle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This receipt code has already been used.", shadowOf(refused).getMessage().toString());
        assertEquals(SurveyWalk.RECEIPT, SurveyWalk.question(q));
    }
}
