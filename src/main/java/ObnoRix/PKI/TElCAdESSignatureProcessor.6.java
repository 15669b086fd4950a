package ObnoRix.PKI;
import java.util.EnumSet;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Checks FSignature against each signature level. Every level check keeps going after a failure,
 * lowers the result and records a flag, so one call can report several missing elements.
 * FSignature must be set before any check.
 */
public class TElCAdESSignatureProcessor extends TObject
{
	/**
	 * Holds only the flags of the most recent check, since prepareValidation empties it at the
	 * start of each one.
	 */
	protected EnumSet<TSBCAdESCompatibilityError> FCompatibilityErrors = EnumSet.noneOf(TSBCAdESCompatibilityError.class);
	
	protected TElCMSSignature FSignature;
	
	public final boolean isBES() throws EElCAdESSignatureProcessorError
	{
		prepareValidation();
		// The result is only the default-attribute check; any flags it records stay in
		// FCompatibilityErrors.
		return checkDefaultAttributes();
	}
	
	public final boolean isEPES() throws EElCAdESSignatureProcessorError
	{
		prepareValidation();
		boolean result = checkDefaultAttributes();
		// The policy must be both included and signed; missing either one gives
		// cerrNoSignaturePolicy.
		if (!FSignature.getSignaturePolicy().getIncluded() || !FSignature.getSignaturePolicy().getSigned())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoSignaturePolicy));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	public final boolean isT() throws EElCAdESSignatureProcessorError
	{
		prepareValidation();
		boolean result = checkDefaultAttributes();
		boolean Found = false;
		int i = 0;
		// With no timestamps, stop is -1 and the body never runs, so Found stays false. Each loop
		// of this form runs i from 0 to count-1 inclusive.
		final int stop = FSignature.getTimestampCount() - 1;
		if (i <= stop) do
		{
			// Only signature timestamps of ordinal 0 count here. Validation timestamps are read
			// through a separate list.
			if (FSignature.getTimestamp(i).getTimestampType().fpcOrdinal() == 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoSignatureTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	public final boolean isX() throws EElCAdESSignatureProcessorError
	{
		// The overloads without DeepCheck pass false.
		return isX(false);
	}
	
	public final boolean isXType1() throws EElCAdESSignatureProcessorError
	{
		return isXType1(false);
	}
	
	public final boolean isXType2() throws EElCAdESSignatureProcessorError
	{
		return isXType2(false);
	}

	
	public final boolean isX(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Built on isC, so the reference checks and the C-level deep check apply. Certificate and
		// revocation values are not required at this level.
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// timestamp type ordinal 1 or 2
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1, 2) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isXType1(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Like isX, but only ordinal 1 qualifies.
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isXType2(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Like isX, but only ordinal 2 qualifies.
		boolean result = isC(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		return result;
	}
	
	public final boolean isTimestampedXL() throws EElCAdESSignatureProcessorError
	{
		return isTimestampedXL(false);
	}
	
	public final boolean isTimestampedXL(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Same element checks as isXL, plus a validation timestamp of ordinal 1 or 2.
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// timestamp type ordinal 1 or 2
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1, 2) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		// The deep check runs only when every structural check has already passed. So
		// cerrMissingValidationElements never appears together with the structural flags.
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	public final boolean isXL() throws EElCAdESSignatureProcessorError
	{
		return isXL(false);
	}
	
	public final boolean isXLType1() throws EElCAdESSignatureProcessorError
	{
		return isXLType1(false);
	}
	
	public final boolean isXLType2() throws EElCAdESSignatureProcessorError
	{
		return isXLType2(false);
	}
	
	public final boolean isXL(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Unlike isTimestampedXL and the typed variants, plain XL requires no validation
		// timestamp.
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	public final boolean isXLType1(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Same as isXL, plus a validation timestamp of ordinal 1.
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isXLType2(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Same as isXL, plus a validation timestamp of ordinal 2.
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoTimestampedValidationData));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isC() throws EElCAdESSignatureProcessorError
	{
		return isC(false);
	}

	public final boolean isC(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (result && DeepCheck)
		{
			// The second flag is false here, while X, XL, A and baseline LT pass true.
			result = checkCompletenessOfValidationInfo(true, false, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	public final boolean isA() throws EElCAdESSignatureProcessorError
	{
		return isA(false);
	}

	public final boolean isA(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// Requires the same four elements as XL, checked here directly rather than through isXL.
		// It adds an archival timestamp of ordinal 3, 4 or 5.
		boolean result = isT();
		if (!FSignature.getCertificateRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationRefs().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationReferences));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (FSignature.getCertificateValues().getCount() == 0)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoCertificateValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		if (!FSignature.getRevocationValues().getIncluded())
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoRevocationValues));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// timestamp type ordinal 3, 4 or 5
			if (Integer.compareUnsigned(FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 3, 3) < 0)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoArchivalTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		if (result && DeepCheck)
		{
			result = checkCompletenessOfValidationInfo(true, true, false, false, false);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}

	/**
	 * Baseline B and T reuse the BES and T checks unchanged.
	 */
	public final boolean isBaselineB() throws EElCAdESSignatureProcessorError
	{
		return isBES();
	}
	
	public final boolean isBaselineT() throws EElCAdESSignatureProcessorError
	{
		return isT();
	}
	
	public final boolean isBaselineLT() throws EElCAdESSignatureProcessorError
	{
		return isBaselineLT(false);
	}
	
	public final boolean isBaselineLT(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		boolean result = isT();
		// This is the reverse of the X, XL and A checks. At this level the presence of any
		// reference or value element is itself a failure.
		if (FSignature.getCertificateRefs().getIncluded() || FSignature.getRevocationRefs().getIncluded() ||
			FSignature.getCertificateValues().getCount() > 0 || FSignature.getRevocationValues().getIncluded())
		{
			result = false;
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrUnexpectedValidationElements));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
		}
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// Every validation timestamp must be ordinal 5. The loop does not break, so each other
			// one adds the same flag again, which the set keeps once. With no validation
			// timestamps at all this check passes; isBaselineLTA is what demands one.
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 5)
			{
				result = false;
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrUnexpectedValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		} while(i++ != stop);
		if (result && DeepCheck)
		{
			// Only this level passes true as the last flag.
			result = checkCompletenessOfValidationInfo(true, true, false, false, true);
			if (!result)
			{
				EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
				set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrMissingValidationElements));
				system.fpc_enumset_copy(set, FCompatibilityErrors);
			}
		}
		return result;
	}
	
	public final boolean isBaselineLTA() throws EElCAdESSignatureProcessorError
	{
		return isBaselineLTA(false);
	}
	
	public final boolean isBaselineLTA(boolean DeepCheck) throws EElCAdESSignatureProcessorError
	{
		// DeepCheck is passed down, so the deep check runs inside isBaselineLT. This method only
		// adds the requirement of an ordinal-5 timestamp.
		boolean result = isBaselineLT(DeepCheck);
		boolean Found = false;
		int i = 0;
		final int stop = FSignature.getValidationTimestampCount() - 1;
		if (i <= stop) do
		{
			// Ordinal 5 is the only type isBaselineLT accepts. So a passing LT result plus a find
			// here means all validation timestamps are ordinal 5.
			if (FSignature.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)
			{
				Found = true;
				break;
			}
		} while(i++ != stop);
		if (!Found)
		{
			EnumSet<TSBCAdESCompatibilityError> set = FCompatibilityErrors.clone();
			set.addAll(EnumSet.of(TSBCAdESCompatibilityError.cerrNoArchivalTimestamp));
			system.fpc_enumset_copy(set, FCompatibilityErrors);
			result = false;
		}
		return result;
	}
	
	protected final void prepareValidation() throws EElCAdESSignatureProcessorError
	{
		// Throws before the error set is cleared, so after this failure the flags of the previous
		// check remain.
		if (FSignature == null)
		{
			throw new EElCAdESSignatureProcessorError("No signature object found");
		}
		// Errors are cleared only here. isBES, isEPES and isT call this, and every other level
		// check reaches isT first, so each public check starts with an empty set. It then gathers
		// the flags of all nested checks.
		system.fpc_enumset_copy(EnumSet.noneOf(TSBCAdESCompatibilityError.class), FCompatibilityErrors);
	}

}
