/*
 * Holds an add-extensions control attribute made of a data reference number, a list of certificate
 * reference numbers and a set of certificate extensions, and converts it to and from an ASN.1 byte
 * form. saveToBuffer first encodes the extensions with an extension writer, then builds SEQUENCE {
 * INTEGER, SEQUENCE OF INTEGER, extensions bytes }. loadFromBuffer parses that same three-part
 * layout, overwriting both references and refilling the extensions through an extension reader.
 * Each writer, reader and tag it creates is freed in a finally block, and create(Class) builds
 * instances through a reflective call to the class-level factory.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCertificateExtensions;
import ObnoRix.Base.TElExtensionReader;
import ObnoRix.Base.TElExtensionWriter;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElAddExtensionsAttribute extends TElControlAttribute 
{
	/**
	 * Written as the first INTEGER of the encoded SEQUENCE; stays 0 until set or loaded.
	 */
	int FPKIDataReference = 0;
	/**
	 * Starts as an empty array, so an attribute saved without references still writes an empty
	 * inner SEQUENCE.
	 */
	int[] FCertReferences;
	/**
	 * Owned by this attribute and freed in Destroy; getExtensions hands out this same object.
	 */
	TElCertificateExtensions FExtensions;
	public TElAddExtensionsAttribute()
	{
		super();
		// setLength works on the one-element wrapper so it can swap in the resized array, which is
		// then copied back to the field.
		int[][] refArray = new int[][]{FCertReferences};
		SBUtils.setLength(refArray, 0);
		FCertReferences = refArray[0];
		FExtensions = new TElCertificateExtensions();
	}


	public void Destroy() 
	{
		// freeAndNil frees through the wrapper and sets the field to null.
		Object[] ExtensionsRef = {FExtensions};
		SBUtils.freeAndNil(ExtensionsRef);
		FExtensions = (TElCertificateExtensions) ExtensionsRef[0];
		super.Destroy();
	}

	public byte[] getOID() 
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_ADD_EXTENSIONS);
	}

	final TElCertificateExtensions getCertificateExtensions()
	{
		return FExtensions;
	}

	public final int[] getCertReferences()
	{
		return FCertReferences;
	}

	public final void setCertReferences(int[] Value)
	{
		FCertReferences = SBUtils.cloneArray(Value);
	}

	public final int getPKIDataReference()
	{
		return FPKIDataReference;
	}

	public final void setPKIDataReference(int Value)
	{
		FPKIDataReference =  Value;
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) 
	{
		boolean result;
		TElExtensionWriter Writter;
		byte[] Buf;
		TElASN1ConstrainedTag Tag, CTag;
		TElASN1SimpleTag STag;
		// The extensions are encoded before the tag tree is built, so their bytes are ready to
		// become the third field.
		Writter = new TElExtensionWriter(FExtensions, false);
		try
		{
			Buf = Writter.writeExtensions();
		}
		finally
		{
			Object[] WritterRef = {Writter};
			SBUtils.freeAndNil(WritterRef);
			Writter = (TElExtensionWriter) WritterRef[0];
		}
		Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// 48 is the ASN.1 SEQUENCE tag (0x30).
			Tag.setTagId((byte)48);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SBASN1Tree.asn1WriteInteger(STag, FPKIDataReference);
			CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			CTag.setTagId((byte)48);
			// With a null array IUpper is -1, so no INTEGER is added and the inner SEQUENCE stays
			// empty.
			for (int I = 0, IUpper = ((FCertReferences != null ? FCertReferences.length : 0) - 1); I <= IUpper; I++)
			{
				STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
				SBASN1Tree.asn1WriteInteger(STag, FCertReferences[I]);
			}
			// the encoded extensions are written as they are, without an extra header
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setWriteHeader(false);
			STag.setContent(Buf);
			byte[][] BufRef = new byte[][]{Buf};
			SBUtils.releaseArray(BufRef);
			Buf = BufRef[0];
			result = Tag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] TagRef = {Tag};
			SBUtils.freeAndNil(TagRef);
			Tag = (TElASN1ConstrainedTag) TagRef[0];
		}
		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateError,
		EElCertificateRequestError 
	{
		TElASN1ConstrainedTag GTag, Tag, CTag, CCTag;
		TElASN1SimpleTag STag;
		byte[] OID, Value;
		boolean Critical;
		TElExtensionReader Reader = null;
		GTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Any failure here or in the checks below raises the same error, whichever part is
			// malformed.
			if (!GTag.loadFromBuffer(Buffer, StartIndex, Size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			Tag = (TElASN1ConstrainedTag)GTag.getField(0);
			// The outer element must be a SEQUENCE holding exactly three children: reference,
			// reference list, extensions.
			if (!Tag.checkType((byte)48, true) || (Tag.getCount() != 3))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			STag = (TElASN1SimpleTag)Tag.getField(0);
			if (!STag.checkType((byte)2, false))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// This field is updated even if a later check throws.
			FPKIDataReference = SBASN1Tree.asn1ReadInteger(STag);
			CTag = (TElASN1ConstrainedTag)Tag.getField(1);
			if (!CTag.checkType((byte)48, true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			int[][] FCertReferencesRef = new int[][]{FCertReferences};
			// Resized to the child count, so an empty inner SEQUENCE gives an empty array.
			SBUtils.setLength(FCertReferencesRef, CTag.getCount());
			FCertReferences = FCertReferencesRef[0];
			for (int I = 0, IUpper = (CTag.getCount() - 1); I <= IUpper; I++)
			{
				STag = (TElASN1SimpleTag)CTag.getField(I);
				if (!STag.checkType((byte)2, false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				FCertReferences[I] = SBASN1Tree.asn1ReadInteger(STag);
			}
			CTag = (TElASN1ConstrainedTag)Tag.getField(2);
			if (!CTag.checkType((byte)48, true))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			// Clearing first means the result holds only the parsed entries; if a later entry
			// throws, the ones already parsed remain.
			FExtensions.clearExtensions();
			Reader = new TElExtensionReader(FExtensions, false);
			try
			{
				for (int I = 0, IUpper = (CTag.getCount() - 1); I <= IUpper; I++)
				{
					// Each entry must be a SEQUENCE whose first child is an OID (tag 6).
					CCTag = (TElASN1ConstrainedTag)CTag.getField(I);
					if (!CCTag.checkType((byte)48, true))
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					STag = (TElASN1SimpleTag)CCTag.getField(0);
					if (!STag.checkType((byte)6, false))
						throw new EElCertificateRequestError("Control attribute values is corrupted");
					OID = STag.getContent();
					try
					{
						// the critical flag is optional
						STag = (TElASN1SimpleTag)CCTag.getField(1);
						// When field 1 is not a BOOLEAN (tag 1), Critical is false and field 1 is
						// read as the value, e.g. {OID, OCTET STRING}; with {OID, BOOLEAN, OCTET
						// STRING} the value comes from field 2.
						if (!STag.checkType((byte)1, false))
						{
							Critical = false;
							STag = (TElASN1SimpleTag)CCTag.getField(1);
						}
						else
						{
							Critical = SBASN1Tree.asn1ReadBoolean(STag);
							STag = (TElASN1SimpleTag)CCTag.getField(2);
						}
						// The extension value must be an OCTET STRING (tag 4).
						if (!STag.checkType((byte)4, false))
							throw new EElCertificateRequestError("Control attribute values is corrupted");
						Value = STag.getContent();
						try
						{
							Reader.parseExtension(OID, Critical, Value);
						}
						finally
						{
							byte[][] ValueRef = new byte[][]{Value};
							SBUtils.releaseArray(ValueRef);
							Value = ValueRef[0];
						}
					}
					finally
					{
						byte[][] OIDRef = new byte[][]{OID};
						SBUtils.releaseArray(OIDRef);
						OID = OIDRef[0];
					}
				}
			}
			finally
			{
				Object[] ReaderRef = {Reader};
				SBUtils.freeAndNil(ReaderRef);
				Reader = (TElExtensionReader) ReaderRef[0];
			}
		}
		finally
		{
			Object[] GTagRef = {GTag};
			SBUtils.freeAndNil(GTagRef);
			GTag = (TElASN1ConstrainedTag) GTagRef[0];
		}
	}

	// dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElAddExtensionsAttribute create(Class<?> cls)
	{
		CreateVirtualClassProc proc = new CreateVirtualClassProc();
		// The proc is bound by name to the factory method of cls and copied into proc before being
		// invoked.
		new CreateVirtualClassProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
		return proc.invoke();
	}

	public static TElAddExtensionsAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElAddExtensionsAttribute result = null;
		// cls is not used; the result is always a new instance of this class.
		result = new TElAddExtensionsAttribute();
		return result;
	}

	public final TElCertificateExtensions getExtensions()
	{
		return getCertificateExtensions();
	}

	private static final class CreateVirtualClassProc extends FpcBaseProcVarType
	{
		public CreateVirtualClassProc()
		{
		}

		public CreateVirtualClassProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateVirtualClassProc(TMethod meth)
		{
			super(meth);
		}

		public final TElAddExtensionsAttribute invoke()
		{
			return (TElAddExtensionsAttribute) invokeObjectFunc(new Object[0]);
		}
	}


}
