package rux.app;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnswerSurveyTest {

    /** Each question type of the data set shows and takes its answer, up to Submit; the checks are SurveyWalk's. */
    @Test
    public void answersEachQuestionOfTheSurvey() throws Exception {
        // SurveyWalk checks each question it answers on the way to the receipt code.
        QnrActivity q = SurveyWalk.openSurvey();
        SurveyWalk.answerUpToReceipt(q);
        // back on the amount, it shows with its decimals; a lone decimal point is saved as no amount
        String amount = "How much did you spend?";
        SurveyWalk.press(q, R.id.previous);
        SurveyWalk.expect(q, amount, true);
        assertEquals("12.5", SurveyWalk.shown(SurveyWalk.answers(q), EditText.class).getText().toString());
        SurveyWalk.type(q, ".");
        SurveyWalk.press(q, R.id.previous);
        SurveyWalk.expect(q, "How many people were in your party?", true);
        // Coming forward again has to show the field empty, so the lone point was not kept as a
        // number.
        SurveyWalk.press(q, R.id.next);
        SurveyWalk.expect(q, amount, false);
        assertEquals("", SurveyWalk.shown(SurveyWalk.answers(q), EditText.class).getText().toString());
        // A valid amount must be typed again before Next leads on to the receipt question.
        SurveyWalk.type(q, "12.50");
        SurveyWalk.press(q, R.id.next);
        SurveyWalk.expect(q, SurveyWalk.RECEIPT, false);
        // the app turns the code to upper case; the stand-in accepts it (once)
        SurveyWalk.enterReceipt(q, "rcpt9876");
        SurveyWalk.answerAfterReceipt(q);
    }
}
