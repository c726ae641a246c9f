/*
 * Checks the branch after the recommendation question: answering No shows the follow-up question,
 * and after going back, Yes skips it and lands on the staff question.
 */
package rux.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyRuleTest {

    /** why_not's app rule, recommend="no", read through bramevo.BooleanExpression. */
    @Test
    public void theFollowUpQuestionShowsOnNoAndHidesOnYes() {
        QnrActivity q = SurveyWalk.openSurvey();
        SurveyWalk.answerUpToReceipt(q);
        SurveyWalk.enterReceipt(q, "RCPT2468");

        SurveyWalk.tap(q, "No");
        SurveyWalk.expect(q, "What should we do better?", false);
        // Previous returns to the recommendation so its answer can be changed.
        SurveyWalk.press(q, R.id.previous);
        assertEquals(SurveyWalk.RECOMMEND, SurveyWalk.question(q));
        SurveyWalk.tap(q, "Yes");
        assertEquals(SurveyWalk.STAFF, SurveyWalk.question(q));
    }
}
