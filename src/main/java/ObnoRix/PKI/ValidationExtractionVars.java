/*
 * Bundles a certificate storage, a CRL storage and a list, so one object can be passed between
 * routines instead of three.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;

// state shared by extractAllValidationElements and its recursive helpers
final class ValidationExtractionVars
{
	TElCustomCertStorage Storage;
	TElMemoryCRLStorage Crls;
	ArrayList Ocsps;
}
