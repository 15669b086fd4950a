/*
 * Decodes and holds an X.509 basic constraints extension as two fields: a CA flag and a path
 * length limit. setValue first passes the raw bytes to the base class. It then parses them as one
 * ASN.1 SEQUENCE whose members, an optional BOOLEAN and an optional INTEGER, are read in that
 * order by a shared index. A malformed outer structure goes to raiseInvalidExtensionError. The
 * getters return the parsed fields, and the setters overwrite them.
 */
package ObnoRix.Base;

public class TElBasicConstraintsExtension extends TElCustomExtension
{
	protected boolean FCA;
	protected int FPathLenConstraint;

	protected void
	clear() 
	{
		FCA = false;
		FPathLenConstraint = 0;
	}

	public byte[]
	getOID() 
	{
		return TByteArrayConst.assign(SBX509Ext.SB_CERT_OID_BASIC_CONSTRAINTS);
    }

	/**
	 * The argument is ignored, so getOID keeps returning the basic constraints OID.
	 */
	public void
	setOID(byte[] Value) 
	{
		// The OID of this extension is fixed
	}

	public void
	setValue(byte[] Value) 
	{
		super.setValue(Value);
		FCA = false;
		FPathLenConstraint = 0;

		{
			final TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (!Tag.loadFromBuffer(Value))
				{
					raiseInvalidExtensionError();
				}
				else
				{
					// SEQUENCE
					if ((Tag.getCount() != 1) || (!Tag.getField(0).checkType((byte)48, true)))
					{
						raiseInvalidExtensionError();
					}
					else
					{
						int CurrTagIndex = 0;
						byte[] Cnt;
						int I, K;

						// optional BOOLEAN cA
						if ((((TElASN1ConstrainedTag)(Tag.getField(0))).getCount() <= CurrTagIndex) || (!((TElASN1ConstrainedTag)(Tag.getField(0))).getField(CurrTagIndex).checkType((byte)1, false)))
						{
							// With no leading BOOLEAN, cA takes its default of false and
							// CurrTagIndex stays at 0, so the INTEGER check looks at the first
							// member.
							FCA = false;
						}
						else
						{
							Cnt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(CurrTagIndex))).getContent();

							// Only a first content byte of 0xFF sets the flag; empty content or
							// any other byte leaves it false.
							if ((((Cnt != null) ? Cnt.length : 0) > 0) && ((Cnt[0] & 0xFF) == 0xFF))
							{
								FCA = true;
							}
							else
							{
								FCA = false;
							}

							CurrTagIndex++;
						}

						// optional INTEGER pathLenConstraint
						if ((((TElASN1ConstrainedTag)(Tag.getField(0))).getCount() <= CurrTagIndex) || (!((TElASN1ConstrainedTag)(Tag.getField(0))).getField(CurrTagIndex).checkType((byte)2, false)))
						{
							// -1 marks an absent pathLenConstraint, unlike an explicit 0.
							FPathLenConstraint = -1;
						}
						else
						{
							Cnt = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(Tag.getField(0))).getField(CurrTagIndex))).getContent();

							FPathLenConstraint = 0;
							I = ((Cnt != null) ? Cnt.length : 0);
							K = 0;
							// Reads the last four content bytes at most, big-endian. For content
							// 01 02, the loop gives 0x02 | (0x01 << 8) = 258. Any bytes before the
							// last four are dropped.
							while ((I > 0) && (K < 4))
							{
								FPathLenConstraint |= ((Cnt[I - 1] & 0xFF) << (K << 3));
								I--;
								K++;
							}
						}
					}
				}
			}
			finally
			{
				// The finally block frees Tag on every exit, including a raised error.
				Object[] objs = {Tag};
				SBUtils.freeAndNil(objs);
			}
		}
	}

	public boolean
	getCA()
	{
		return FCA;
	}

	public int
	getPathLenConstraint()
	{
		return FPathLenConstraint;
	}

        public void
        setCA(boolean value)
        {
            FCA = value;
        }

        public void
        setPathLenConstraint(int value)
        {
            FPathLenConstraint = value;
        }

}
