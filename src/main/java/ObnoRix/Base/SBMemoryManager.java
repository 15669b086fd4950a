/*
 * Holds one shared constant: the runtime Class object for byte[].
 */
package ObnoRix.Base;

/** The class of the byte arrays the memory manager pools. */
public final class SBMemoryManager
{
  public static final Class Arr1JByteClass = byte[].class;
}
