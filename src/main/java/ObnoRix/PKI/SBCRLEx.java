/*
 * Declares a final class with no fields or methods of its own.
 */
package ObnoRix.PKI;

public final class SBCRLEx
{
}
