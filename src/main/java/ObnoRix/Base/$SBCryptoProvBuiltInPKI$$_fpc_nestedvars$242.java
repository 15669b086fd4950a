package ObnoRix.Base;

/** Frame of TElBuiltInGOST341094CryptoKey.setKeyProp for its nested reAdjustKeyFlags. */
public class $SBCryptoProvBuiltInPKI$$_fpc_nestedvars$242
{
    public TElBuiltInGOST341094CryptoKey $self;
}
