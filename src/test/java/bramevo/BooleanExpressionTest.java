/*
 * Checks that BooleanExpression parses one text in two ways, grouping from the left or from the
 * right with no precedence between && and ||. It also checks that every malformed input ends in
 * MalformedBooleanException. Each reading is checked through its bracketed toString and its
 * booleanValue.
 */
package bramevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class BooleanExpressionTest
{
    private static String show(BooleanExpression expression)
    {
        return expression + " == " + expression.booleanValue();
    }

    @Test
    public void demoExampleReadsBothWays() throws Exception
    {
        // Left to right, ! takes only the first operand: !true=false, false&&false=false,
        // false||true=true.
        assertEquals("(((!true)&&false)||true) == true", show(BooleanExpression.readLeftToRight("!true&&false||true")));
        // Right to left, ! takes all the rest: false||true=true, true&&true=true, so !true gives
        // false.
        assertEquals("(!(true&&(false||true))) == false", show(BooleanExpression.readRightToLeft("!true&&false||true")));
        try
        {
            BooleanExpression.readLeftToRight("true&&");
            fail();
        }
        catch (MalformedBooleanException expected)
        {
        }
    }

    @Test
    public void andAndOrHaveNoPrecedence() throws Exception
    {
        // Left: (true||false)&&false is false. Right: true||(false&&false) is true. The same text
        // has two values.
        assertFalse(BooleanExpression.readLeftToRight("true || false && false").booleanValue());
        assertTrue(BooleanExpression.readRightToLeft("true || false && false").booleanValue());
        assertTrue(BooleanExpression.readLeftToRight("false && true || true").booleanValue());
        assertFalse(BooleanExpression.readRightToLeft("false && true || true").booleanValue());
    }

    @Test
    public void bracketsGroupFirstInBothReadings() throws Exception
    {
        BooleanExpression spaced = BooleanExpression.readLeftToRight("(true || false )&& true ");
        assertEquals("((true||false)&&true)", spaced.toString());
        assertTrue(spaced.booleanValue());
        assertEquals("((false&&true)||true)", BooleanExpression.readRightToLeft("(false&&true)||true").toString());
        // The brackets keep ! on true alone, so the right reading is false&&(false||true), which
        // is false.
        assertTrue(BooleanExpression.readRightToLeft("(!true)&&false||true").booleanValue() == false);
        assertTrue(BooleanExpression.readLeftToRight("!(false||false)").booleanValue());
    }

    @Test
    public void malformedTextThrowsOnlyMalformedBooleanException()
    {
        // null is in the list, so a null text must raise the same exception as any other bad text.
        String[] malformed = { "", "   ", null, "null && true ", "true & false", "1", "&& true ", "true && ",
            "true &&|| false", "true false", "!", "(true", "true)", "()&& true ", "true && ()" };
        for (String text : malformed)
        {
            for (boolean leftToRight : new boolean[] { true, false })
            {
                try
                {
                    // Each text is tried in both readings. The AssertionError from fail, and any
                    // other exception type, escape the catch and fail the test.
                    if (leftToRight)
                        BooleanExpression.readLeftToRight(text);
                    else
                        BooleanExpression.readRightToLeft(text);
                    fail("accepted '" + text + "'");
                }
                catch (MalformedBooleanException expected)
                {
                }
            }
        }
    }
}
