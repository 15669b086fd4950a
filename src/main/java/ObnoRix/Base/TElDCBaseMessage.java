/*
 * Holds a named message with a parameter list and maps it to and from a TElDCNode tree. saveToNode
 * adds the MessageType, Name and Pars children, and loadFromNode reads Name and Pars back;
 * subclasses extend both by calling super first and then handling their own children. The class
 * methods create and getMessageTypeID are dispatched on a Class object, so each subclass supplies
 * its own instance and type ID by redeclaring the static __fpcvirtualclassmethod__ pair.
 * createFromNode leaves the choice of class to TElDCMessageFactory.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * A distributed-crypto message: a name and a list of (OID, value, tag) parameters. It is stored
 * as the children of a TElDCNode, the first of which, "MessageType", holds the type ID of the
 * message class that TElDCMessageFactory looks up.
 */
public class TElDCBaseMessage extends TObject
{
    protected String FName = "";
    protected TElRelativeDistinguishedName FPars = new TElRelativeDistinguishedName();

    @Override
    public void Destroy()
    {
        // freeAndNil works on a one-element array slot, so the field is reassigned from os[0]
        // afterwards to pick up what it left there.
        Object[] os = {FPars};
        SBUtils.freeAndNil(os);
        FPars = (TElRelativeDistinguishedName) os[0];
        super.Destroy();
    }

    /**
     * Reads the message from the children of Node. Subclasses read their own fields after these.
     */
    public void loadFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        FName = Node.readString("Name", "", false);
        // Pars is cleared before reading, so a reload replaces the parameters of an earlier load
        // instead of adding to them.
        FPars.clear();
        Node.readRDN("Pars", FPars, false);
    }

    /**
     * Writes the message as children of Node, in the form loadFromNode reads.
     */
    public void saveToNode(TElDCNode Node)
    {
        // The type ID comes from the runtime class, so a subclass stores its own ID rather than
        // "Base", and createFromNode can rebuild the right class. Subclasses append their fields
        // after these three children.
        Node.addNode("MessageType", getMessageTypeID(getClass()));
        Node.addNode("Name", FName);
        Node.addNode("Pars", FPars, "Par");
    }

    public String getName()
    {
        return FName;
    }

    public void setName(String Value)
    {
        FName = Value;
    }

    public TElRelativeDistinguishedName getPars()
    {
        return FPars;
    }

    /** The index of the first child of Node called Name, or -1. */
    static int findNode(TElDCNode Node, String Name)
    {
        // Names match without regard to case, and among duplicates the earliest child wins.
        for (int i = 0; i < Node.getNodeCount(); i++)
            if (SBStrUtils.sameText(Node.getNode(i).getName(), Name))
                return i;
        return -1;
    }

    /** A message of the class the node's "MessageType" names, loaded from it. */
    static TElDCBaseMessage createFromNode(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError
    {
        // The factory lives only for this call and is freed even when createInstance throws.
        TElDCMessageFactory Factory = new TElDCMessageFactory();
        try
        {
            return Factory.createInstance(Node);
        }
        finally
        {
            Factory.Free();
        }
    }

    /**
     * Procedural-variable wrapper that create and getMessageTypeID use to call the
     * __fpcvirtualclassmethod__ method of a given class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() { }
        public CreateProcVar(Object selfObj, String name, Class[] signature)
            { super(selfObj, name, signature); }
        public CreateProcVar(TMethod ptr)
            { super(ptr); }
        public final Object invoke()
        {
            return invokeObjectFunc(new Object[] { });
        }
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection
    public static TElDCBaseMessage create(Class<?> cls)
    {
        return (TElDCBaseMessage) new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
    }

    /**
     * Subclasses redeclare this static method so that create(cls) returns their own type; the base
     * returns a plain TElDCBaseMessage.
     */
    public static TElDCBaseMessage create__fpcvirtualclassmethod__(Class<?> cls)
    {
        return new TElDCBaseMessage();
    }

    // Dispatches to getMessageTypeID__fpcvirtualclassmethod__ of the given class by reflection
    public static String getMessageTypeID(Class<?> cls)
    {
        return (String) new CreateProcVar(cls, "getMessageTypeID__fpcvirtualclassmethod__", new Class[] {Class.class}).invoke();
    }

    public static String getMessageTypeID__fpcvirtualclassmethod__(Class<?> cls)
    {
        return "Base";
    }
}
