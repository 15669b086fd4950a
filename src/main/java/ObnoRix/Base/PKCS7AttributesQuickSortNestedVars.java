package ObnoRix.Base;

/** Variables shared between TElPKCS7Attributes.quickSort and its nested compareLex (FPC nested-variable frame). */
public class PKCS7AttributesQuickSortNestedVars {
}
