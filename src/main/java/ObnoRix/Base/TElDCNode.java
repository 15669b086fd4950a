package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * A tree node with a name, a string value, "name=value" params and child nodes. It owns and frees
 * its children.
 */
public class TElDCNode extends TObject {
  protected String FName = "";
  protected ArrayList/* of TElDCNode */ FNodes;
  protected TElStringList FParams;
  protected String FValue = "";

  public TElDCNode() {
    FNodes = new ArrayList/* of TElDCNode */();
    FParams = new TElStringList();
  }

  @Override
  public void Destroy() {
    String[] ss = {FName};
    SBUtils.releaseString(ss);
    FName = ss[0];
    String[] ss1 = {FValue};
    SBUtils.releaseString(ss1);
    FValue = ss1[0];
    // Children must be freed before the list is freed. Freeing only the list would leave every
    // child node unreleased.
    clear();
    Object[] os = {FNodes};
    SBUtils.freeAndNil(os);
    this.FNodes = ((ArrayList/* of TElDCNode */) os[0]);
    Object[] os1 = {FParams};
    SBUtils.freeAndNil(os1);
    this.FParams = ((TElStringList) os1[0]);
    super.Destroy();
  }

  /* public methods */

  /**
   * Adds a new node to the node list.
   * @return the index of newly added node.
   */
  public final int addNode() {
    int result;
    // add_2 returns the position of the new child, which is the index callers use with getNode.
    result = FNodes.add_2(new TElDCNode());
    return result;
  }

  /**
   * Adds a new node to the node list and returns the index of the newly added
   * node.
   * @param Name the name of the new node.
   * @param Value the string value of the new node.
   * @return the index of newly added node.
   */
  public final int addNode(String Name, String Value) {
    int result;
    result = addNode();
    getNode(result).setName(Name);
    getNode(result).setValue(Value);
    return result;
  }

  /**
   * Adds a new node to the node list and returns the index of the newly added
   * node.
   * @param Name the name of the new node.
   * @param Value the integer value of the new node.
   * @return the index of newly added node.
   */
  public final int addNode(String Name, int Value) {
    int result;
    result = addNode();
    getNode(result).setName(Name);
    // Integers are stored as decimal text, which is the form readInteger parses back with
    // strToInt.
    getNode(result).setValue(SBStrUtils.intToStr(Value));
    return result;
  }

  /**
   * Adds a new node to the node list and returns the index of the newly added
   * node.
   * @param Name the name of the new node.
   * @param Value the boolean value of the new node.
   * @return the index of newly added node.
   */
  public final int addNode(String Name, boolean Value) {
    int result;
    result = addNode();
    getNode(result).setName(Name);
    getNode(result).setValue(SBDCEnc.booleanToStr(Value));
    return result;
  }

  /**
   * Adds a new node to the node list and returns the index of the newly added
   * node.
   * @param Name the name of the new node.
   * @param Value the relative distinguished name value of the new node.
   * @param ElemName the name of the each sub node (which contains RDN elements).
   * @return the index of newly added node.
   */
  public final int addNode(String Name, TElRelativeDistinguishedName Value, String ElemName) {
    int result;
    int i = 0;
    int Idx = 0;
    result = addNode();
    getNode(result).setName(Name);
    int last = Value.getCount() - 1;
    for (i = 0; i <= last; i++) {
      Idx = getNode(result).addNode();
      TElDCNode SubNode = getNode(result).getNode(Idx);
      SubNode.setName(ElemName);
      // readRDN decodes "oid" and the value with base16DecodeString, so this encoding must stay
      // matched with that decoder.
      SubNode.getParams().add("oid=" + SBUtils.binaryToString(Value.getOID(i)));
      // The mask keeps the tag in 0..255, so a tag of -1 is written as 255. readRDN masks the
      // value again on the way back.
      SubNode.getParams().add("tag=" + SBStrUtils.intToStr(Value.getTag(i) & 0xff));
      SubNode.setValue(SBUtils.binaryToString(Value.getValue(i)));
    }
    return result;
  }

  /**
   * Adds a new node to the node list and returns the index of the newly added
   * node.
   * @param Name the name of the new node.
   * @param Value the string list value of the new node.
   * @param ElemName the name of the each sub node (this is the name of string
   * list members).
   * @return the index of newly added node.
   */
  public final int addNode(String Name, TElStringList Value, String ElemName) {
    int result;
    int i = 0;
    int Idx = 0;
    result = addNode();
    getNode(result).setName(Name);
    int last = Value.getCount() - 1;
    for (i = 0; i <= last; i++) {
      Idx = getNode(result).addNode();
      TElDCNode SubNode = getNode(result).getNode(Idx);
      SubNode.setName(ElemName);
      SubNode.setValue(Value.getString(i));
    }
    return result;
  }

  /**
   * Removes the node with the given index from the node list.
   * @param Index the index of the node to remove.
   */
  public final void removeNode(int Index) {
    ((TElDCNode) FNodes.getItem(Index)).Free();
    // The child is freed before its slot is removed. Index must be a valid position, and later
    // children shift down by one.
    FNodes.removeAt(Index);
  }

  /**
   * Removes all the nodes from the current node list.
   */
  public final void clear() {
    int i = 0;
    int last = FNodes.getCount() - 1;
    // Every child is freed, so any node reference obtained earlier through getNode is invalid
    // afterwards.
    for (i = 0; i <= last; i++) {
      ((TElDCNode) FNodes.getItem(i)).Free();
    }
    FNodes.clear();
  }

  /**
   * This method reads the string value from the sub node.
   * @param Name the name of the node.
   * @param Default the default value to return if the node is not found.
   * @param RaiseExceptionIfNotFound if this parameters is set to true, the
   * Exception EElDCEncodingError will be raised if the requested node is not
   * found.
   * @return the string value of the requested node.
   * @throws EElDCEncodingError if the node with the given name is not found.
   */
  public final String readString(String Name, String Default, boolean RaiseExceptionIfNotFound) {
    String result;
    int i = 0;
    boolean Found = false;
    result = "";
    Found = false;
    int last = getNodeCount() - 1;
    for (i = 0; i <= last; i++) {
      // Only the first child with a matching name is used; later children with the same name are
      // ignored.
      if (system.fpc_unicodestr_compare_equal(getNode(i).getName(), Name) == 0) {
        result = getNode(i).getValue();
        Found = true;
        break;
      }
    }
    // Default is used only when no child matches. A matching child with an empty value returns "",
    // not Default. The exception goes through sneakyThrow because this method does not declare
    // EElDCEncodingError.
    if (!Found) {
      if (RaiseExceptionIfNotFound)
        throw sneakyThrow(new EElDCEncodingError("Required node not found"));
      else
        result = Default;
    }
    return result;
  }

  /**
   * This method reads the integer value from the sub node.
   * @param Name the name of the node.
   * @param Default the default value to return if the node is not found.
   * @param RaiseExceptionIfNotFound if this parameters is set to true, the
   * Exception EElDCEncodingError will be raised if the requested node is not
   * found.
   * @return the integer value of the requested node.
   * @throws EConvertError if the node data was corrupted.
   * @throws EElDCEncodingError if the node with the given name is not found.
   */
  public final int readInteger(String Name, int Default, boolean RaiseExceptionIfNotFound) throws EConvertError {
    int result;
    // Default makes a round trip through intToStr and strToInt. A found value that is not numeric
    // raises EConvertError.
    result = SBStrUtils.strToInt(readString(Name, SBStrUtils.intToStr(Default), RaiseExceptionIfNotFound));
    return result;
  }

  /**
   * This method reads the boolean value from the sub node.
   * @param Name the name of the node.
   * @param Default the default value to return if the node is not found.
   * @param RaiseExceptionIfNotFound if this parameters is set to true, the
   * Exception EElDCEncodingError will be raised if the requested node is not
   * found.
   * @return the boolean value of the requested node.
   * @throws EElDCEncodingError if the node was corrupted or if the node with
   * the given name is not found.
   */
  public final boolean readBoolean(String Name, boolean Default, boolean RaiseExceptionIfNotFound) throws EElDCEncodingError {
    boolean result;
    // Default is converted to text and back. A found value strToBoolean cannot parse makes that
    // call throw.
    result = SBDCEnc.strToBoolean(readString(Name, SBDCEnc.booleanToStr(Default), RaiseExceptionIfNotFound));
    return result;
  }

  /**
   * This method reads the relative distinguished name from the sub node.
   * @param Name the name of the node.
   * @param Rdn the output parameter which receives the requested data. This data
   * will be appended to the current content of this parameter.
   * @param RaiseExceptionIfNotFound if this parameters is set to true, the
   * Exception EElDCEncodingError will be raised if the requested node is not
   * found.
   * @throws EElDCEncodingError if the node was corrupted or if the node with
   * the given name is not found.
   */
  public final void readRDN(String Name, TElRelativeDistinguishedName Rdn, boolean RaiseExceptionIfNotFound) throws EElDCEncodingError {
    int i = 0;
    int j = 0;
    boolean Found = false;
    byte[] OIDStr = new byte[0];
    String TagStr = "";
    String[] ParName = new String[1];
    String[] ParValue = new String[1];
    byte[] ValStr = new byte[0];
    TElDCNode SubNode;
    String ParamText = "";
    int k = 0;
    Found = false;
    int last = getNodeCount() - 1;
    for (i = 0; i <= last; i++) {
      if (system.fpc_unicodestr_compare_equal(getNode(i).getName(), Name) == 0) {
        int last1 = getNode(i).getNodeCount() - 1;
        for (j = 0; j <= last1; j++) {
          // These are reset for each element, so an "oid" or "tag" from the previous element does
          // not carry over.
          OIDStr = new byte[0];
          TagStr = "";
          SubNode = getNode(i).getNode(j);
          int last2 = SubNode.getParams().getCount() - 1;
          for (k = 0; k <= last2; k++) {
            ParamText = SubNode.getParams().getString(k);
            ParName = new String[1];
            ParValue = new String[1];
            // Splits a param such as "tag=12" into its name and value. Params with any other name
            // are ignored.
            SBStrUtils.stringSplitPV(ParamText, ParName, ParValue);
            if (system.fpc_unicodestr_compare_equal(ParName[0], "oid") == 0)
              OIDStr = SBEncoding.base16DecodeString(ParValue[0]);
            else if (system.fpc_unicodestr_compare_equal(ParName[0], "tag") == 0)
              TagStr = ParValue[0];
          }
          ValStr = SBEncoding.base16DecodeString(SubNode.getValue());
          // A missing or unparsable tag becomes 0, and a missing oid gives an empty array. Entries
          // are appended, and Rdn is never cleared here.
          Rdn.add(OIDStr, ValStr, (byte)(SBStrUtils.strToIntDef(TagStr, 0) & 0xff));
        }
        // Found is set even when the matching node has no children, so an empty RDN node counts as
        // present.
        Found = true;
        break;
      }
    }
    if (!Found) {
      if (RaiseExceptionIfNotFound)
        throw new EElDCEncodingError("Required node not found");
    }
  }

  /**
   * This method reads the string list value from the sub node.
   * @param Name the name of the node.
   * @param Lst the output parameter which receives the string list data.
   * @param RaiseExceptionIfNotFound if this parameters is set to true, the
   * Exception EElDCEncodingError will be raised if the requested node is not
   * found.
   * @throws EElDCEncodingError if the node was corrupted or if the node with
   * the given name is not found.
   */
  public final void readStringList(String Name, TElStringList Lst, boolean RaiseExceptionIfNotFound) throws EElDCEncodingError {
    int i = 0;
    int j = 0;
    boolean Found = false;
    Found = false;
    int last = getNodeCount() - 1;
    for (i = 0; i <= last; i++) {
      if (system.fpc_unicodestr_compare_equal(getNode(i).getName(), Name) == 0) {
        int last1 = getNode(i).getNodeCount() - 1;
        for (j = 0; j <= last1; j++) {
          // Values are appended to Lst, which is not cleared first.
          Lst.add(getNode(i).getNode(j).getValue());
        }
        Found = true;
        break;
      }
    }
    if (!Found) {
      if (RaiseExceptionIfNotFound)
        throw new EElDCEncodingError("Required node not found");
    }
  }

  /**
   * This method returns the sub node with the given index.
   * @param Index the index of the subnode.
   * @return the subnode.
   */
  public final TElDCNode getNode(int Index) {
    TElDCNode result;
    result = (TElDCNode) FNodes.getItem(Index);
    return result;
  }

  /**
   * This method returns the total number of subnodes.
   * @return the number of subnodes.
   */
  public final int getNodeCount() {
    int result;
    result = FNodes.getCount();
    return result;
  }

  protected final TElDCEncoding getDefaultEncoding() {
    TElDCEncoding result;
    result = SBDCEnc.getDefaultDCEncoding();
    return result;
  }

  public final void loadFromStream(TElStream Stream, int Count, TElDCEncoding Encoding) throws EElDCEncodingError {
    // A null encoding falls back to the default. If none is set, the method raises instead of
    // decoding.
    if (Encoding == null)
      Encoding = getDefaultEncoding();
    if (Encoding == null)
      throw new EElDCEncodingError("Encoding object not found");
    Encoding.decode(this, Stream, Count);
  }

  public final void saveToStream(TElStream Stream, TElDCEncoding Encoding) throws EElDCEncodingError {
    if (Encoding == null)
      Encoding = getDefaultEncoding();
    if (Encoding == null)
      throw new EElDCEncodingError("Encoding object not found");
    Encoding.encode(this, Stream);
  }

  /* public properties */

  /**
   * The name of the node.
   */
  public String getName() {
    return FName;
  }

  /**
   * The attributes of the current node.
   */
  public TElStringList getParams() {
    return FParams;
  }

  /**
   * The string value of the node.
   */
  public String getValue() {
    return FValue;
  }

  public void setName(String name) {
    FName = name;
  }

  public void setValue(String value) {
    FValue = value;
  }

  /**
   * Throws the given exception without it being declared in the caller's
   * throws clause.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Generics are erased, so the cast never checks and the checked exception propagates as is.
    // The method never returns normally; its return type only allows the "throw sneakyThrow(...)"
    // form.
    throw (T) thrown;
  }

}
