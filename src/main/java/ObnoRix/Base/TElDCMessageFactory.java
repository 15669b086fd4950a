package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Creates DC message objects by matching a node's "MessageType" value against registered classes,
 * in registration order.
 */
public class TElDCMessageFactory extends TObject {
  protected ArrayList/* of Class<? extends TElDCBaseMessage> */ FRegisteredClasses;

  public TElDCMessageFactory() {
    FRegisteredClasses = new ArrayList/* of Class<? extends TElDCBaseMessage> */();
    // registerDefaultMessageClasses is final, so calling it from the constructor cannot run a
    // subclass override on a half-built object.
    registerDefaultMessageClasses();
  }

  @Override
  public void Destroy() {
    Object[] os = {FRegisteredClasses};
    SBUtils.freeAndNil(os);
    this.FRegisteredClasses = ((ArrayList/* of Class<? extends TElDCBaseMessage> */) os[0]);
    super.Destroy();
  }

  /* protected methods */

  /**
   * This method is called by the class instance initialization.
   */
  protected final void registerDefaultMessageClasses() {
    // The first class whose type ID matches wins, so a later-registered class with an ID already
    // listed here is never chosen.
    registerClass(TElDCBaseMessage.class);
    registerClass(TElDCOperationRequestMessage.class);
    registerClass(TElDCOperationResponseMessage.class);
    registerClass(TElDCBatchMessage.class);
    registerClass(TElDCUnsupportedMessage.class);
    registerClass(TElDCErrorMessage.class);
  }

  /* public methods */

  /**
   * This method registers a new class of DC message.
   * @param Cls the new class of DC message.
   */
  public final void registerClass(Class<? extends TElDCBaseMessage> Cls) {
    // Appends without any duplicate check; a class registered twice only makes the later entry
    // unreachable.
    FRegisteredClasses.add_2(Cls);
  }

  /**
   * This method creates instance of DC message using the given data in the
   * stream. This stream is decoded using the given encoding object.
   * @param Stream the stream with message data.
   * @param Encoding the encoding object.
   * @return the new instance of TElDCBaseMessage.
   * @throws EConvertError if the data was corrupted.
   * @throws EElDCEncodingError if an error occurred during the decoding (invalid input data).
   * @throws EElDCMessageError if the message could not be loaded from the decoded data.
   */
  public final TElDCBaseMessage createInstance(TElStream Stream, TElDCEncoding Encoding) throws EConvertError, EElDCEncodingError, EElDCMessageError {
    TElDCBaseMessage result;
    TElDCNode Node;
    Node = new TElDCNode();
    try {
      // The returned message must not rely on Node after this returns, because the finally block
      // frees it.
      Node.loadFromStream(Stream, 0, Encoding);
      result = createInstance(Node);
    }
    finally {
      Object[] os = {Node};
      SBUtils.freeAndNil(os);
      Node = ((TElDCNode) os[0]);
    }
    return result;
  }

  /**
   * This method tries to create an instance of ElDCBaseMessage containing the
   * data from the given node.
   * @param Node the node with message data.
   * @return the new instance of TElDCBaseMessage.
   * @throws EConvertError if the data was corrupted.
   * @throws EElDCEncodingError if an invalid data was used in the DC message.
   * @throws EElDCMessageError if the message could not be loaded from the node.
   */
  public final TElDCBaseMessage createInstance(TElDCNode Node) throws EConvertError, EElDCEncodingError, EElDCMessageError {
    TElDCBaseMessage result;
    String Tp = "";
    Class<? extends TElDCBaseMessage> Cls;
    int i;
    result = null;
    // Passing true makes a missing "MessageType" node raise EElDCEncodingError rather than fall
    // through to the unsupported message.
    Tp = Node.readString("MessageType", "", true);
    int last = FRegisteredClasses.getCount() - 1;
    for (i = 0; i <= last; i++) {
      Cls = ((Class<? extends TElDCBaseMessage>) FRegisteredClasses.getItem(i));
      // Both sides are lowercased, so type IDs match case-insensitively.
      if ((SBUtils.compareStr((SBStrUtils.lowerCase(TElDCBaseMessage.getMessageTypeID(Cls))), (SBStrUtils.lowerCase(Tp))) == 0)) {
        result = TElDCBaseMessage.create(Cls);
        result.loadFromNode(Node);
        break;
      }
    }
    // An unknown type yields a TElDCUnsupportedMessage into which nothing is loaded from the node.
    if (result == null)
      result = new TElDCUnsupportedMessage();
    return result;
  }

}
