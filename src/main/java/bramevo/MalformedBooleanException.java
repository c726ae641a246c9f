package bramevo;

/**
 * Thrown when the text given to {@link BooleanExpression} is not a well formed boolean expression.
 */
public class MalformedBooleanException extends Exception
{
    private static final long serialVersionUID = 1;

    public MalformedBooleanException(String message)
    {
        super(message);
    }
}
