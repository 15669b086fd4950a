/*
 * Declares an empty final class whose only member is the default constructor.
 */
package ObnoRix.PKI;

public final  class SBTSPServer {
  
  public SBTSPServer() { super(); } 
  
  
}
