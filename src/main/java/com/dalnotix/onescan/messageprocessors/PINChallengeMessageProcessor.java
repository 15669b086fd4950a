/*
 * Unlocks the device vault from a host passphrase, and can also change that passphrase.
 * processMessage locks the bus and asks the crypto layer for the vault key, handing itself in as
 * the callback. During that call the crypto layer can call performOneScanPINClientRequest, which
 * relays registration data to the platform and returns its reply. The callback reaches the
 * platform through _onescanMessageBus, which is set just before the crypto call and cleared after
 * it. With a key, the repository and certificate bundle are opened, the key goes into secure
 * state, the bus is unlocked and the host is told the outcome.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.IOnescanRepository;
import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanCrypto;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.exceptions.EHTTPException;
import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.pin.OnescanPINClient;
import com.dalnotix.onescan.pin.OnescanPINClientState;
import com.dalnotix.onescan.utils.ConversionUtils;

import org.json.JSONObject;

public class PINChallengeMessageProcessor extends AbstractMessageProcessor implements OnescanPINClient.IPINClientPerformRequest
{
  /**
   * Non-null only while a getVaultKey call is running; performOneScanPINClientRequest sends
   * through it, so using the callback outside that window finds it null.
   */
  OnescanMessageBus _onescanMessageBus;

  public PINChallengeMessageProcessor()
  {

  }

  @Override
  public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
  {
    // The bus stays locked until a vault key has been obtained and the repository opened; only the
    // success paths below unlock it.
    messageBus.lockMessageBus();

    OnescanMessage returnMessage = new OnescanMessage();
    returnMessage.setProcessType("OnescanClient");

    OnescanCrypto crypto = messageBus.getCrypto();

    OnescanMessagePayloadItem payloadItem = message.findPayloadItemByName("passphraseData");
    if (payloadItem == null)
    {
      throw new EOnescanException("passphraseData missing");
    }

    JSONObject passDataAsJSONObject = payloadItem.getPayloadObject();

    // getString throws when passPhrase is absent, and like the missing-payload exception above
    // this happens before the try block, so no outcome message is sent to the host.
    String passPhrase = passDataAsJSONObject.getString("passPhrase");
    String newPassPhrase = null;
    // A present newPassPhrase selects the change-passphrase path below instead of a plain unlock.
    if(passDataAsJSONObject.has("newPassPhrase")) {
    	newPassPhrase = passDataAsJSONObject.getString("newPassPhrase");
    }

    OnescanPINClientState pinState = messageBus.getRepository().getPINClientState(messageBus.getApplicationContext());
    byte[] vaultKey;
    try
    {
      // Must be assigned before getVaultKey, because the crypto layer receives this processor as
      // its callback and may call back during that call.
      _onescanMessageBus = messageBus;
      if(newPassPhrase == null)
      {
    	  vaultKey = crypto.getVaultKey(messageBus, passPhrase, pinState, this);
          _onescanMessageBus = null;
          
          // A null key ends the call with no host message and no unlock.
          if (vaultKey != null)
          {
            IOnescanRepository repository = messageBus.getRepository();
            repository.loadRepository(messageBus.getApplicationContext(), vaultKey);

            String deviceShortName = repository.getDeviceCertificateName();
            String certBundle = repository.getCertificateBundle();
            // The device name, bundle and private key are read from the repository just loaded, so
            // loadRepository must run first.
            messageBus.getCertificateManager().openCertificateBundle(certBundle, deviceShortName, repository.getPrivateKey());
            messageBus.getSecureState().setVaultKey(vaultKey);

            messageBus.unlockMessageBus();

            returnMessage.setMessageType("PINChallengeOutcomeGood");
            messageBus.sendToHost(returnMessage);
          }
      }
      else 
      {
          // A fresh state is passed to getVaultKey along with the new passphrase, and it is stored
          // as the PIN client state once a key comes back.
          OnescanPINClientState newPinState = new OnescanPINClientState();

          vaultKey = crypto.getVaultKey(messageBus, passPhrase,pinState ,newPassPhrase, newPinState, this);

          _onescanMessageBus = null;

          if (vaultKey != null)
          {
            IOnescanRepository repository = messageBus.getRepository();
        	// The new PIN state and repository are saved under the returned key and then reloaded,
        	// so the certificate data below is read from the saved copy.
        	repository.setPINClientState(messageBus.getApplicationContext(), newPinState);
            repository.saveRepository(messageBus.getApplicationContext(), vaultKey);  
            repository.loadRepository(messageBus.getApplicationContext(), vaultKey);

            String deviceShortName = repository.getDeviceCertificateName();
            String certBundle = repository.getCertificateBundle();
            messageBus.getCertificateManager().openCertificateBundle(certBundle, deviceShortName, repository.getPrivateKey());
            messageBus.getSecureState().setVaultKey(vaultKey);

            messageBus.unlockMessageBus();

            returnMessage.setMessageType("PINChallengeOutcomeGood");
            messageBus.sendToHost(returnMessage);
          }  
      }
    }
    catch (EHTTPException e)
    {
      // HTTP failures are rethrown as they are: no PINChallengeOutcomeBad is sent and
      // _onescanMessageBus is left set.
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure is reported to the host as a bad outcome before being rethrown to the
      // bus.
      _onescanMessageBus = null;
      returnMessage.setMessageType("PINChallengeOutcomeBad");
      messageBus.sendToHost(returnMessage);
      throw e;
    }
  }

  @Override
  public String processorType()
  {
    return "PINChallenge";
  }

  /**
   * Builds a DevicePINRequestEx2 message for the DeviceAuthority with the registration bytes as
   * base64, plus the new public key when a passphrase change supplies one. It sends the message to
   * the platform, waits for the reply and returns the decoded EldosPayloadAsBase64 from the
   * reply's first payload item, or null when that field is missing.
   */
  @Override
  public byte[] performOneScanPINClientRequest(byte[] eldosRegistration, byte[] newPublicKey) throws Exception
  {
    OnescanMessagePayloadItem returnPayload;

    OnescanMessagePayloadItem messagePayload = new OnescanMessagePayloadItem();
    messagePayload.setPayloadName("passPhraseData");
    JSONObject passPhraseDataPayload = new JSONObject();

    passPhraseDataPayload.put("EldosPayloadAsBase64", ConversionUtils.toBase64String(eldosRegistration));

    if (newPublicKey != null) {
    	passPhraseDataPayload.put("NewPublicKeyAsBase64", ConversionUtils.toBase64String(newPublicKey));
    }
    
    messagePayload.setPayloadObject(passPhraseDataPayload);

    OnescanMessage onescanMessage = new OnescanMessage();
    onescanMessage.addPayloadItem(messagePayload);
    onescanMessage.setProcessType("DeviceAuthority");
    onescanMessage.setMessageType("DevicePINRequestEx2");

    OnescanMessage responseMessage = OnescanClient.sendMessageToPlatform(_onescanMessageBus, onescanMessage);
    // Only the first payload item of the reply is examined.
    returnPayload = responseMessage.getPayloadItemForIndex(0);
    JSONObject payloadData = returnPayload.getPayloadObject();
    byte[] passPhraseBytes = null;
    if (payloadData.has("EldosPayloadAsBase64"))
    {
      passPhraseBytes = ConversionUtils.fromBase64String(payloadData.getString("EldosPayloadAsBase64"));
    }
    else
    {
      // something went wrong
      String metaData = null;
      if (payloadData.has("StartupMetaData"))
      {
        // StartupMetaData is a JSON string nested inside the payload, so it is parsed a second
        // time below; it must contain both FailedPINCount and DeviceStatus or getInt throws.
        metaData = payloadData.getString("StartupMetaData");
      }

      if (metaData != null)
      {
        JSONObject metaDataDeserialised = new JSONObject(metaData);
        int failedPINCount = metaDataDeserialised.getInt("FailedPINCount");
        int deviceStatus = metaDataDeserialised.getInt("DeviceStatus");

        // A positive failed count or a DeviceStatus of -100 sends a bad outcome carrying both
        // values; for example, count 2 with status 0 reports both numbers, while count 0 with any
        // other status sends nothing.
        if (failedPINCount >0 || deviceStatus == -100)
        {
          OnescanMessage response = new OnescanMessage();
          response.setProcessType("OnescanClient");
          response.setMessageType("PINChallengeOutcomeBad");

          OnescanMessagePayloadItem payload = new OnescanMessagePayloadItem();
          payload.setPayloadName("Status");

          JSONObject jsonStatusPayload = new JSONObject();
          jsonStatusPayload.put("FailedPINCount", failedPINCount);
          jsonStatusPayload.put("DeviceStatus", deviceStatus);
          payload.setPayloadObject(jsonStatusPayload);

          response.addPayloadItem(payload);

          _onescanMessageBus.sendToHost(response);
        }
      }

    }

    return passPhraseBytes;
  }

}
