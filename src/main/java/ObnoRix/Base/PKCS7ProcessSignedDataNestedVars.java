package ObnoRix.Base;

/** Variables shared between TElPKCS7Message.processSignedData and its nested extractEnvelopedDataPrefixAndPostfix (FPC nested-variable frame). */
public class PKCS7ProcessSignedDataNestedVars {
}
