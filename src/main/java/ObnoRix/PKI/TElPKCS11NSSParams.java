/*
 * Holds the settings that initialize a PKCS#11 module through NSS-style arguments, and turns them
 * into either a parameter string or a DER blob. TElPKCS11ModuleList.loadModule reads getUseNSSMode
 * to choose the NSS argument record, then copies getParamsString into it before C_Initialize. load
 * and save handle the same seven-element SEQUENCE in the same order, so a saved buffer reads back
 * into equal fields.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
* Configuration parameters for PKCS#11 token with Mozilla NSS
*/
public class TElPKCS11NSSParams extends TObject {

	/**
	 * These are the universal ASN.1 tags: 48 is a constructed SEQUENCE, 4 is OCTET STRING and 1 is
	 * BOOLEAN. Both load and save use them, which keeps the two formats in step.
	 */
	private static final int ASN1_SEQUENCE = 48;
	private static final int ASN1_OCTETSTRING = 4;
	private static final int ASN1_BOOLEAN = 1;
	
	/**
	* Configuration directory
	*/
	protected String FConfigDir = "";
	
	/**
	* Certificate prefix
	*/
	protected String FCertPrefix = "";
	
	/**
	* Key prefix
	*/
	protected String FKeyPrefix = "";
	
	/**
	* Secmod
	*/
	protected String FSecMod = "secmod.db";
	
	/**
	* Flags
	*/
	protected String FFlags = "";
	
	/**
	* Specifies whether NSS mode should be used for loading the PKCS#11 module
	*/
	protected boolean FUseNSSMode = false;
	
	/**
	* Raw parameters string; used instead of the composed one when not empty
	*/
	protected String FRawParamsStr = "";

	static {
		fpc_init_typed_consts_helper();
	}
	
	
	@Override
	public void Destroy() {
		FConfigDir = "";
		FCertPrefix = "";
		FKeyPrefix = "";
		FSecMod = "";
		FFlags = "";
		FRawParamsStr = "";
		super.Destroy();
	}
	
	/**
	* Loads the NSS parameters from buffer
	*/
	public final boolean load(byte[] Data) throws EElUnicodeError 
	{
		boolean result;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag Seq = null;
		result = false;
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The buffer must decode to exactly one top-level element, and that element must be a
			// constructed SEQUENCE. Otherwise result stays false and no field is changed.
			if (!Tag.loadFromBuffer(Data) || Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)(ASN1_SEQUENCE), true) )
			{
			
			}
			else
			{
				Seq = (TElASN1ConstrainedTag)Tag.getField(0);
				// Fewer than seven elements fails. Elements after the seventh are accepted and
				// ignored.
				if (Seq.getCount() < 7)
				{
				
				}
				else
				{
					// Only elements 0 to 4 are type-checked here. The early return still runs the
					// finally block, so Tag is freed on every path.
					for (int I=0; I<=4; ++I) {
						if (!Seq.getField(I).checkType((byte)(ASN1_OCTETSTRING), false) )
						{
							return result;
						}
					}
					// These five strings are assigned before elements 5 and 6 are checked. If
					// either later check fails, the method returns false with these fields, and
					// possibly FUseNSSMode, already replaced.
					FConfigDir = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(0)).getContent());
					FCertPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(1)).getContent());
					FKeyPrefix = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(2)).getContent());
					FSecMod = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(3)).getContent());
					FFlags = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(4)).getContent());
					if (Seq.getField(5).checkType((byte)(ASN1_BOOLEAN), false) )
					{
						FUseNSSMode = SBASN1Tree.asn1ReadBoolean((TElASN1SimpleTag)(Seq.getField(5)));
						if (Seq.getField(6).checkType((byte)(ASN1_OCTETSTRING), false) )
						{
							FRawParamsStr = SBStrUtils.utf8ToStr(((TElASN1SimpleTag)Seq.getField(6)).getContent());
							result = true;
						}
					
					}
				
				}
			
			}
		
		}
		finally
		{
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
			Tag = (TElASN1ConstrainedTag)tagRef[0];
		}
		
		return result;
	}
	
	/**
	* Saves the NSS parameters to buffer
	*/
	public final byte[] save() 
	{
		byte[] result;
		TElASN1ConstrainedTag Tag;
		TElASN1SimpleTag STag;
		int Size;
		result = SBUtils.emptyArray();
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Children are added in the exact order load expects: five UTF-8 octet strings, the
			// boolean, then the raw string. Reordering any of them breaks reading the result back
			// with load.
			Tag.setTagId((byte)(ASN1_SEQUENCE));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FConfigDir));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FCertPrefix));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FKeyPrefix));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FSecMod));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FFlags));
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_BOOLEAN));
			SBASN1Tree.asn1WriteBoolean((TElASN1SimpleTag)(STag), FUseNSSMode);
			STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
			STag.setTagId((byte)(ASN1_OCTETSTRING));
			STag.setContent(SBStrUtils.strToUTF8(FRawParamsStr));
			// The first saveToBuffer gets an empty buffer and a size of zero, and uses sizeRef to
			// report the space it needs.
			Size = 0;
			byte[][] resultRef = new byte[1][];
			system.fpc_initialize_array_dynarr(resultRef, 0);
			resultRef[0] = result;
			int[] sizeRef = {Size};
			Tag.saveToBuffer(resultRef, 0, sizeRef);
			result = resultRef[0];
			Size = sizeRef[0];
			byte[][] resizeRef = new byte[1][];
			system.fpc_initialize_array_dynarr(resizeRef, 0);
			resizeRef[0] = result;
			// The buffer is grown to the reported size so the second saveToBuffer can write the
			// encoding into it.
			SBUtils.setLength(resizeRef, Size);
			result = resizeRef[0];
			byte[][] resultRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(resultRef1, 0);
			resultRef1[0] = result;
			int[] sizeRef1 = {Size};
			Tag.saveToBuffer(resultRef1, 0, sizeRef1);
			result = resultRef1[0];
			Size = sizeRef1[0];
			byte[][] resizeRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(resizeRef1, 0);
			resizeRef1[0] = result;
			// After the real write, the array is cut to the byte count that call reported.
			SBUtils.setLength(resizeRef1, Size);
			result = resizeRef1[0];
		}
		finally
		{
			Object[] tagRef = {Tag};
			SBUtils.freeAndNil(tagRef);
			Tag = (TElASN1ConstrainedTag)tagRef[0];
		}
		
		return result;
	}
	
	/**
	* An internal routine that returns the NSS library parameters string in UTF-8; the raw parameters string is used when it is not empty
	*/
	protected final byte[] getParamsString() 
	{
		byte[] result;
		// A null raw string counts as empty, the same as "", so the composed string is built from
		// the separate fields.
		if ((FRawParamsStr == null ? 0 : FRawParamsStr.length()) <= 0)
		{
			String[] concatResult = new String[1];
			system.fpc_initialize_array_unicodestring(concatResult, 0);
			concatResult[0] = "";
			String[] parts = new String[11];
			system.fpc_initialize_array_unicodestring(parts, 0);
			// For example, with ConfigDir "/db", empty prefixes, SecMod "secmod.db" and Flags
			// "readOnly", this gives configDir='/db' certPrefix='' keyPrefix='' secmod='secmod.db'
			// flags=readOnly followed by a NUL character.
			parts[0] = "configDir='";
			parts[1] = FConfigDir;
			parts[2] = "' certPrefix='";
			parts[3] = FCertPrefix;
			parts[4] = "' keyPrefix='";
			parts[5] = FKeyPrefix;
			parts[6] = "' secmod='";
			parts[7] = FSecMod;
			// Unlike the other values, flags is not quoted. The last part adds a NUL, so the UTF-8
			// bytes end with a zero byte.
			parts[8] = "' flags=";
			parts[9] = FFlags;
			parts[10] = "\0";
			system.fpc_unicodestr_concat_multi(concatResult, parts);
			result = SBStrUtils.strToUTF8(concatResult[0]);
		}
		else
			result = SBStrUtils.strToUTF8(FRawParamsStr);
		
		return result;
	}
	
	public static void  fpc_init_typed_consts_helper () 
	{
		;
	}

    public String getCertPrefix() {
        return FCertPrefix;
    }

    public String getConfigDir() {
        return FConfigDir;
    }

    public String getFlags() {
        return FFlags;
    }

    public String getKeyPrefix() {
        return FKeyPrefix;
    }

    public String getRawParamsStr() {
        return FRawParamsStr;
    }

    public String getSecMod() {
        return FSecMod;
    }

    public boolean getUseNSSMode() {
        return FUseNSSMode;
    }

    /**
     * Setters store the value as given, with no checks. loadModule copies getParamsString into the
     * module when it loads, so later changes do not reach a module that is already loaded.
     */
    public void setCertPrefix(String __fpc_newval__) {
        FCertPrefix = __fpc_newval__;
    }

    public void setConfigDir(String __fpc_newval__) {
        FConfigDir = __fpc_newval__;
    }

    public void setFlags(String __fpc_newval__) {
        FFlags = __fpc_newval__;
    }

    public void setKeyPrefix(String __fpc_newval__) {
        FKeyPrefix = __fpc_newval__;
    }

    public void setRawParamsStr(String __fpc_newval__) {
        FRawParamsStr = __fpc_newval__;
    }

    public void setSecMod(String __fpc_newval__) {
        FSecMod = __fpc_newval__;
    }

    /**
     * loadModule switches to the NSS argument record only when this is true. A params object whose
     * flag is false loads the module the same way as passing null.
     */
    public void setUseNSSMode(boolean __fpc_newval__) {
        FUseNSSMode = __fpc_newval__;
    }

}
