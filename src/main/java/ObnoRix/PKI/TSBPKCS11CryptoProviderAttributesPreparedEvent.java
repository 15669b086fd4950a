/*
 * Wraps a handler that is told about a crypto key, an operation and two attribute lists named for
 * the public and private sets. It is bound through the Callback interface, a reflected method or a
 * TMethod, and invoke forwards all five arguments together with the sender.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomCryptoKey;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPKCS11CryptoProviderAttributesPreparedEvent extends FpcBaseProcVarType {

    public TSBPKCS11CryptoProviderAttributesPreparedEvent() {
    }

    /**
     * Both lists have the type TElPKCS11AttributeList, so the types alone do not tell them apart.
     * The order here, public set before private set, matches the Callback method's parameters.
     */
    public TSBPKCS11CryptoProviderAttributesPreparedEvent(Callback callback) {
        // bind the callback on a temporary instance and copy its method into this one
        new FpcBaseProcVarType(callback, "tsbpkcs11CryptoProviderAttributesPreparedEventCallback", new Class[]{
                TObject.class,
                TElCustomCryptoKey.class,
                TSBPKCS11CryptoObjectOperation.class,
                TElPKCS11AttributeList.class,
                TElPKCS11AttributeList.class
        }).method.fpcDeepCopy(method);
    }

    public TSBPKCS11CryptoProviderAttributesPreparedEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBPKCS11CryptoProviderAttributesPreparedEvent(TMethod meth) {
        super(meth);
    }

    /**
     * The bound method's return value, if any, is dropped, unlike the two boolean-returning
     * wrappers, which cast and return it.
     */
    public final void invoke(TObject Sender, TElCustomCryptoKey CryptoKey, TSBPKCS11CryptoObjectOperation Operation, TElPKCS11AttributeList PubSet, TElPKCS11AttributeList PrivSet) {
        invokeObjectFunc(new Object[]{
                Sender,
                CryptoKey,
                Operation,
                PubSet,
                PrivSet
        });
    }

    public static interface Callback {
        public void tsbpkcs11CryptoProviderAttributesPreparedEventCallback(TObject Sender, TElCustomCryptoKey CryptoKey, TSBPKCS11CryptoObjectOperation Operation, TElPKCS11AttributeList PubSet, TElPKCS11AttributeList PrivSet);
    }

}
