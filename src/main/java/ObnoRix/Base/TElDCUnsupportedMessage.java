/*
 * Adds no fields, so only the base Name and Pars of such a message are read and any other children
 * are ignored.
 */
package ObnoRix.Base;

/** What TElDCMessageFactory gives for a message type that no registered class has. */
public class TElDCUnsupportedMessage extends TElDCBaseMessage
{
    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCUnsupportedMessage();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "Unsupported";
    }
}
