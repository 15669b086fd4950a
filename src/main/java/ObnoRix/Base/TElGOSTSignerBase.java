/*
 * Holds the public and secret key integers for signer subclasses. Setters go through SBMath.lCopy,
 * string assigners through SBMath.lInit, and getters return the fields themselves. Subclasses
 * implement the declared sign, verify and generate_Keys.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElGOSTSignerBase extends TObject {
   protected TLInt fPublicKey;
   protected TLInt fSecretKey;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Releases both keys before the TObject chain; TElGOSTSigner.Destroy releases its own fields
    * first, then calls this.
    */
   public void Destroy() {
      TLInt[] secretRef = new TLInt[]{this.fSecretKey};
      SBMath.lDestroy(secretRef);
      this.fSecretKey = secretRef[0];
      TLInt[] publicRef = new TLInt[]{this.fPublicKey};
      SBMath.lDestroy(publicRef);
      this.fPublicKey = publicRef[0];
      super.Destroy();
   }

   /**
    * Passes the field through a one-element array so SBMath.lCopy can replace its object;
    * setPublicKey works alike.
    */
   public final void setSecretKey(TLInt value) {
      TLInt[] secretRef = new TLInt[]{this.fSecretKey};
      SBMath.lCopy(secretRef, value);
      this.fSecretKey = secretRef[0];
   }

   public final void setPublicKey(TLInt value) {
      TLInt[] publicRef = new TLInt[]{this.fPublicKey};
      SBMath.lCopy(publicRef, value);
      this.fPublicKey = publicRef[0];
   }

   public final void assignSecretKey(String hexStr) {
      TLInt current = this.fSecretKey;
      TLInt[] secretRef = new TLInt[]{current};
      SBMath.lInit(secretRef, hexStr);
      TLInt updated = secretRef[0];
      this.fSecretKey = updated;
   }

   public final void assignPublicKey(String hexStr) {
      TLInt current = this.fPublicKey;
      TLInt[] publicRef = new TLInt[]{current};
      SBMath.lInit(publicRef, hexStr);
      TLInt updated = publicRef[0];
      this.fPublicKey = updated;
   }

   /**
    * Returns the field object, not a copy.
    */
   public TLInt getPublicKey() {
      return this.fPublicKey;
   }

   public TLInt getSecretKey() {
      return this.fSecretKey;
   }

   public abstract byte[] sign(byte[] digest);

   public abstract boolean verify(byte[] digest, byte[] signature);

   public abstract void generate_Keys();

   public static void fpc_init_typed_consts_helper() {
   }
}
