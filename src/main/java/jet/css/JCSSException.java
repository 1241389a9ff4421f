package jet.css;

import jet.JRException;

/**
 * An error in reading, parsing or validating a style sheet. The id selects the message:
 * 210501 no style name, 210502 IO error while parsing, 210503 style can not be opened,
 * 210504 malformed style URL.
 */
public class JCSSException extends JRException
{
    public JCSSException(int id)
    {
        super(id);
    }

    /**
     * Keeps a lower error, such as an IO error while parsing, as the cause.
     */
    public JCSSException(int id, String[] messages, Throwable cause)
    {
        super(id, messages, cause);
    }
}
