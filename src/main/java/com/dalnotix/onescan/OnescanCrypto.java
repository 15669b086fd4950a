/*
 * Creates a certificate signing request and its private key on a background thread, makes a PIN
 * key pair through PINUtils, and wraps or unwraps message payloads with ObnoRix. Two
 * CountDownLatch fields gate the getters. getCSR waits for the CSR thread, getPINPublicKey waits
 * for generatePIN, and each latch is dropped once it has been awaited. encryptToBinary encrypts
 * UTF-8 text for the recipient certificates, then signs the ciphertext with a server-corrected
 * timestamp. decryptFromBinary reverses this, checking the signature and that timestamp before it
 * decrypts.
 */
package com.dalnotix.onescan;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElMessageDecryptor;
import ObnoRix.Base.TElMessageEncryptor;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElMessageVerifier;
import ObnoRix.PKI.TElCertificateRequest;
import ObnoRix.PKI.TElX509CertificateEx;

import com.dalnotix.onescan.exceptions.EBadMessageException;
import com.dalnotix.onescan.pin.OnescanPINClient;
import com.dalnotix.onescan.pin.OnescanPINClientState;
import com.dalnotix.onescan.pin.PINUtils;
import com.dalnotix.onescan.utils.ConversionUtils;
import com.dalnotix.onescan.utils.DateTimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.apache.http.util.EncodingUtils;

/**
 * Holds one CSR and private key, made on a background thread, and the PIN public key. The static
 * methods encrypt-then-sign a payload and verify-then-decrypt it again with ObnoRix.
 */
public class OnescanCrypto {

	/**
	 * This field and privateKeyB64 are written by the CSR thread. The latch countDown that follows
	 * the writes makes both visible to a thread returning from await.
	 */
	private String CSR;
	/**
	 * Base64 of the PEM-encoded key bytes, so decoding it gives PEM text rather than raw key
	 * material.
	 */
	private String privateKeyB64;
	/**
	 * Null means no CSR generation is pending, or that it has already been awaited.
	 */
	private CountDownLatch csrCreationLatch=null;
	/**
	 * Created by generatePIN, and cleared after a wait or after a failed generation.
	 */
	private CountDownLatch pinKeyPairLatch=null;
	/**
	 * Last public key from generatePIN; a failed call leaves the earlier value in place.
	 */
	private byte[] PINPublicKey = null;

	public OnescanCrypto() {
	}

	/**
	 * The licence key is set before any other ObnoRix call in this class. CSR generation is
	 * started only when asked for.
	 */
	public void initialise(final boolean includeBackgroundCSRGeneration) throws Exception {
		String lk = "YOUR_OBNORIX_LICENSE_KEY";
		SBUtils.setLicenseKey(lk);

        // Without the flag no latch exists, so getCSR returns at once with whatever CSR holds,
        // which is null on a fresh object.
        if(includeBackgroundCSRGeneration){
        	initialiseCSRAsync();
        }
	}
	
	/**
	 * Each call makes a new latch, so getCSR waits on the most recent generation while the caller
	 * returns at once.
	 */
	public void initialiseCSRAsync() throws Exception {
	    csrCreationLatch = new CountDownLatch(1);
	    Thread csrThread = new Thread(){
			@Override
			public void run() {
				try {
					TElCertificateRequest csr = new TElCertificateRequest(null);
					int alg = 0;
			        int size = 2048;
			        int hash = 8;
			        csr.generate(alg, size, hash);
			        ByteArrayOutputStream privkeystream = new ByteArrayOutputStream();
			        // The key is saved as PEM here and Base64-encoded below.
			        csr.saveKeyToStreamPEM( privkeystream, "" );
			        ByteArrayOutputStream csrstream = new ByteArrayOutputStream();
			        csr.saveToStreamPEM( csrstream);
					privateKeyB64 = ConversionUtils.toBase64String(privkeystream.toByteArray());
					CSR = csrstream.toString("utf-8");
					// Counting down only after both fields are set means a waiter never sees one
					// without the other.
					csrCreationLatch.countDown();
					}
				catch (UnsupportedEncodingException e) 
				{
				}
			}
		};
		csrThread.start();
	}

	/**
	 * Clears the request and key but leaves the latch alone, so a later getCSR returns null unless
	 * a generation still running, or started later, stores new values.
	 */
	public void resetCertificateMaterial() {
		CSR=null;
		privateKeyB64=null;
	}
	/**
	 * Waits only while the count is above zero, then forgets the latch so later calls return
	 * without blocking.
	 */
	private void awaitCSRLatch() throws InterruptedException {
		if(csrCreationLatch!=null){
			if(csrCreationLatch.getCount()>0){
				csrCreationLatch.await();
				csrCreationLatch = null;
			}
		}
	}

	public String getCSR() throws Exception{
		awaitCSRLatch();
		return CSR;
	}
	
	/**
	 * Does not wait on the CSR latch, so the value is null until the background thread has stored
	 * it.
	 */
	public String getPrivateKeyB64(){
		return privateKeyB64;
	}

	public byte[] getPINPublicKey() throws Exception {
		awaitPINKeypairLatch();	
		return PINPublicKey;
	}
	
	/**
	 * The latch is created before the key pair so that a concurrent getPINPublicKey blocks until
	 * this finishes. On success the key is stored and the new client state is saved through the
	 * bus repository before the latch opens.
	 */
	public void generatePIN(OnescanMessageBus onescanMessageBus, String passPhrase, OnescanPINClientState newClientState) throws Exception {
		pinKeyPairLatch = new CountDownLatch(1);
		try{
			PINPublicKey = PINUtils.generateKeypair(passPhrase, newClientState);
			onescanMessageBus.getRepository().setPINClientState(onescanMessageBus.getApplicationContext(),newClientState);
			pinKeyPairLatch.countDown();
		}catch (Exception ex){
			// On failure the latch still opens so waiters are released, and they see the earlier
			// PINPublicKey. The latch is then dropped and the error rethrown.
			pinKeyPairLatch.countDown();
			pinKeyPairLatch = null;
			throw ex;
		}
	}
	
	public byte[] getVaultKey(OnescanMessageBus onescanMessageBus, String passPhrase, OnescanPINClientState clientState, OnescanPINClient.IPINClientPerformRequest requestor) throws Exception {
		return PINUtils.getKey(passPhrase, clientState, requestor);
	}

	/**
	 * Changes the PIN: PINUtils.newPIN takes the requestor first, then the old and new
	 * passphrases, then the old and new states.
	 */
	public byte[] getVaultKey(OnescanMessageBus onescanMessageBus, String passPhrase, OnescanPINClientState clientState,String newPassPhrase, OnescanPINClientState newClientState, OnescanPINClient.IPINClientPerformRequest requestor) throws Exception {
		return PINUtils.newPIN(requestor, passPhrase, newPassPhrase, clientState, newClientState);
	}

	public void awaitPINKeypairLatch() throws InterruptedException {
		if(pinKeyPairLatch!=null){
			if(pinKeyPairLatch.getCount()>0){
				pinKeyPairLatch.await();
				pinKeyPairLatch = null;
			}
		}
	}

	/**
	 * Wraps the single recipient in a one-element array and uses the array overload.
	 */
	public static TElMemoryStream encryptToBinary(String jsonPayload, TElX509CertificateEx signingAuthority, TElX509CertificateEx recipient) throws Exception
	{
		TElX509CertificateEx[] recipients = new TElX509CertificateEx[1];
		recipients[0] = recipient;
		return encryptToBinary(jsonPayload, signingAuthority, recipients);
	}
	
	public static TElMemoryStream encryptToBinary(String jsonPayload, TElX509CertificateEx signingAuthority, TElX509CertificateEx[] recipients) throws Exception
	{
		// One storage is reused: it first holds the recipient certificates for encryption, then
		// only the signing certificate.
		TElMemoryCertStorage certs = new TElMemoryCertStorage();

		byte[] payloadBytes = EncodingUtils.getBytes(jsonPayload, "UTF-8");
		TElMemoryStream jsonPayloadStream = new TElMemoryStream();

		jsonPayloadStream.write(payloadBytes, 0, payloadBytes.length);
		// Writing leaves the position at the end, so the stream is rewound before it is read.
		jsonPayloadStream.setPosition(0);

	    certs.clear();
	    for(TElX509CertificateEx cert : recipients){
			certs.add(cert, false);
	    }

	    TElMessageEncryptor encryptor = new TElMessageEncryptor();

	    // adjust the encryptor properties
	    encryptor.setAlgorithm(28677);
	    encryptor.setBitsInKey(128);
	    encryptor.setCertStorage(certs);
	    encryptor.setUseOAEP(true);

	    jsonPayloadStream.setPosition(0);
	    TElMemoryStream jsonPayloadEncryptedStream = new TElMemoryStream(); 

	    // Encrypt the data for the recipients' certificates
	    int encryptResult = encryptor.encrypt(jsonPayloadStream, jsonPayloadEncryptedStream, 0);

	    // Any non-zero result from encrypt, and likewise from sign below, becomes an
	    // EBadMessageException.
	    if (encryptResult!=0){
	        throw new EBadMessageException("Unsuccessful encryption");
	    }
	    
	    certs.clear();
	    certs.add(signingAuthority, true);
	    
	    TElMessageSigner signer = new TElMessageSigner();

        signer.setCertStorage(certs);
        signer.setHashAlgorithm(SBConstants.SB_ALGORITHM_DGST_SHA1);
	            signer.setSigningOptions((short) 16);        
	            // The signing time comes from the server-corrected clock because decryptFromBinary
	            // rejects messages more than 30 seconds off that same clock.
	            Date dt = DateTimeUtils.getServerCorrectedUTCNow();
	            signer.setSigningTime(dt);

	    // The ciphertext is rewound so the signer reads it from the start.
	    jsonPayloadEncryptedStream.setPosition(0);
	    TElMemoryStream jsonPayloadEncryptedAndSignedStream = new TElMemoryStream();

	    signer.setIncludeCertificates(true);
        int signResult = signer.sign(jsonPayloadEncryptedStream, jsonPayloadEncryptedAndSignedStream, false, 0);
	    if(signResult!=0){
	        throw new EBadMessageException("Unsuccessful message signing");
	    }

	    return jsonPayloadEncryptedAndSignedStream;
	}

	/**
	 * Runs the steps of encryptToBinary in reverse: verify the signature, check its time, then
	 * decrypt. sender may be null, which leaves the storage empty during verification.
	 */
	public static String decryptFromBinary(TElMemoryStream ms,  TElX509CertificateEx recipientCert, TElX509CertificateEx sender) throws Exception, EBadMessageException
	{
	    TElMemoryCertStorage certs = new TElMemoryCertStorage();

	    if (sender != null){
	    	certs.add(sender, false);
	    }

        TElMessageVerifier verifier = new TElMessageVerifier();
        verifier.setCertStorage(certs);
        // The input is rewound here, so a stream returned by encryptToBinary can be passed in as
        // it is.
        ms.setPosition(0);
        verifier.setVerificationOptions((short) 2);
        TElMemoryStream messageEncryptedStream = new TElMemoryStream();
           
        int outerSigningResult = verifier.verify(ms, messageEncryptedStream, 0);
        if (outerSigningResult!=0){
            throw new EBadMessageException("Bad signature");
        }

    	Date signingtime = verifier.getSigningTime();
    	Date serverTimeNow = DateTimeUtils.getServerCorrectedUTCNow();
    	long diff  = DateTimeUtils.secondsBetween(signingtime, serverTimeNow);

    	// The gap counts in either direction. A message signed 45 seconds ago gives 45 and is
    	// rejected. One stamped 20 seconds ahead gives -20, absolute 20, and passes.
    	if(Math.abs(diff)>30){
            throw new EBadMessageException("Timestamp expired");
    	}

    	TElMessageDecryptor decryptor = new TElMessageDecryptor();
        // The recipient certificate joins the sender's in the same storage, added with the flag
        // true where the sender's was added with false.
        certs.add(recipientCert, true);
        decryptor.setCertStorage(certs);

        messageEncryptedStream.setPosition(0);

        TElMemoryStream messageDecryptedStream = new TElMemoryStream();
        int decryptionResult = decryptor.decrypt(messageEncryptedStream, messageDecryptedStream, 0);
        if (decryptionResult!=0){
            throw new EBadMessageException("Bad decryption"); 
        }


        messageDecryptedStream.setPosition(0);

        // Only the first getLength() bytes of the buffer become text, and the text is trimmed
        // before it is returned.
        String result =  new String(messageDecryptedStream.getBuffer(), 0, (int) messageDecryptedStream.getLength());

        return result.trim();
	}
	
}
