package rux.app;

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
        QnrActivity q = SurveyWalk.openSurvey();
        SurveyWalk.answerUpToReceipt(q);
        // the app turns the code to upper case; the stand-in accepts it (once)
        SurveyWalk.enterReceipt(q, "rcpt9876");
        SurveyWalk.answerAfterReceipt(q);
    }
}
