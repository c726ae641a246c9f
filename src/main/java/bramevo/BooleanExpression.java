package bramevo;

import java.util.ArrayList;
import java.util.List;

/**
 * A boolean expression of <code>true</code>, <code>false</code>, <code>!</code>, <code>&amp;&amp;</code>,
 * <code>||</code> and brackets. <code>&amp;&amp;</code> and <code>||</code> have no precedence over each other:
 * the expression is read either left to right or right to left; brackets always group first.
 */
public final class BooleanExpression
{
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String NOT = "!";
    private static final String AND = "&&";
    private static final String OR = "||";
    private static final String OPEN = "(";
    private static final String CLOSE = ")";

    private final String operator;
    private final BooleanExpression left;
    private final BooleanExpression right;
    private final boolean value;

    private BooleanExpression(boolean value)
    {
        this(null, null, null, value);
    }

    private BooleanExpression(String operator, BooleanExpression left, BooleanExpression right, boolean value)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
        this.value = value;
    }

    /**
     * Operators apply in reading order, so <code>a op b op c</code> is <code>((a op b) op c)</code>;
     * <code>!</code> negates the operand after it.
     */
    public static BooleanExpression readLeftToRight(String expression) throws MalformedBooleanException
    {
        return new Parser(expression, true).parseAll();
    }

    /**
     * Read from the right end: an operator's right side is everything after it, so <code>a op b op c</code>
     * is <code>(a op (b op c))</code>, and <code>!</code> negates everything after it.
     */
    public static BooleanExpression readRightToLeft(String expression) throws MalformedBooleanException
    {
        return new Parser(expression, false).parseAll();
    }

    public boolean booleanValue()
    {
        return value;
    }

    public String toString()
    {
        if (operator == null)
            return String.valueOf(value);
        if (left == null)
            return OPEN + operator + right + CLOSE;
        return OPEN + left + operator + right + CLOSE;
    }

    private static BooleanExpression not(BooleanExpression operand)
    {
        return new BooleanExpression(NOT, null, operand, !operand.value);
    }

    private static BooleanExpression combine(BooleanExpression left, String operator, BooleanExpression right)
    {
        boolean result = AND.equals(operator) ? left.value && right.value : left.value || right.value;
        return new BooleanExpression(operator, left, right, result);
    }

    private static final class Parser
    {
        private final List<String> tokens = new ArrayList<String>();
        private final boolean leftToRight;
        private int pos;

        Parser(String text, boolean leftToRight) throws MalformedBooleanException
        {
            this.leftToRight = leftToRight;
            if (text == null)
                throw new MalformedBooleanException("No expression");
            int i = 0;
            while (i < text.length())
            {
                char c = text.charAt(i);
                if (Character.isWhitespace(c))
                    i++;
                else if (c == '!' || c == '(' || c == ')')
                    tokens.add(text.substring(i, ++i));
                else if (text.startsWith(AND, i) || text.startsWith(OR, i))
                {
                    tokens.add(text.substring(i, i + 2));
                    i += 2;
                }
                else
                {
                    int start = i;
                    while (i < text.length() && Character.isLetterOrDigit(text.charAt(i)))
                        i++;
                    String word = text.substring(start, Math.max(i, start + 1));
                    if (!TRUE.equals(word) && !FALSE.equals(word))
                        throw new MalformedBooleanException("Unknown token '" + word + "' at " + start);
                    tokens.add(word);
                    i = start + word.length();
                }
            }
            if (tokens.isEmpty())
                throw new MalformedBooleanException("No expression");
        }

        BooleanExpression parseAll() throws MalformedBooleanException
        {
            BooleanExpression result = expression();
            if (pos < tokens.size())
                throw new MalformedBooleanException("Unexpected '" + tokens.get(pos) + "'");
            return result;
        }

        private BooleanExpression expression() throws MalformedBooleanException
        {
            if (leftToRight)
            {
                BooleanExpression result = operand();
                while (isOperator(peek()))
                {
                    String operator = tokens.get(pos++);
                    result = combine(result, operator, operand());
                }
                return result;
            }
            if (NOT.equals(peek()))
            {
                pos++;
                return not(expression());
            }
            BooleanExpression first = operand();
            if (!isOperator(peek()))
                return first;
            String operator = tokens.get(pos++);
            return combine(first, operator, expression());
        }

        private BooleanExpression operand() throws MalformedBooleanException
        {
            String token = peek();
            if (token == null)
                throw new MalformedBooleanException("Missing operand at the end");
            pos++;
            if (TRUE.equals(token) || FALSE.equals(token))
                return new BooleanExpression(TRUE.equals(token));
            if (NOT.equals(token) && leftToRight)
                return not(operand());
            if (OPEN.equals(token))
            {
                BooleanExpression inner = expression();
                if (!CLOSE.equals(peek()))
                    throw new MalformedBooleanException("Missing '" + CLOSE + "'");
                pos++;
                return inner;
            }
            throw new MalformedBooleanException("Missing operand before '" + token + "'");
        }

        private String peek()
        {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private static boolean isOperator(String token)
        {
            return AND.equals(token) || OR.equals(token);
        }
    }
}
