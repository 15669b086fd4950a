package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.IOnescanRepository;
import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanCrypto;
import com.dalnotix.onescan.OnescanDevice;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.pin.OnescanPINClientState;
import com.dalnotix.onescan.realm.EOSSystemData;
import com.dalnotix.onescan.utils.ConversionUtils;

import org.json.JSONObject;

/**
 * Registers the user and device with the Device Authority, stores the returned certificate bundle
 * and vault key, and unlocks the message bus. The host always gets one outcome message, either
 * Good or Bad.
 */
public class RegisterUserMessageProcessor extends AbstractMessageProcessor
{
    private static final String oauthTokenProp = "oauthToken";

    @Override
    public void processMessage(OnescanMessageBus onescanMessageBus, OnescanMessage onescanMessage) throws Exception
    {
        // Created outside the try so the catch block can still report a Bad outcome to the host.
        OnescanMessage outcomeMessage = new OnescanMessage();
        outcomeMessage.setProcessType("OnescanClient");
        try
        {
            // The device generates a certificate signing request (CSR). The CSR is sent to the Device Authority,
            // which issues a certificate for it.
            OnescanCrypto crypto = onescanMessageBus.getCrypto();
            String csr = crypto.getCSR();


            OnescanMessagePayloadItem userdataPayloadItem = onescanMessage.findPayloadItemByName("UserData");
            if (userdataPayloadItem == null)
            {
                throw new EOnescanException("UserData missing");
            }

            JSONObject jsonObjectUserData = userdataPayloadItem.getPayloadObject();
            String passPhrase = jsonObjectUserData.getString("passPhrase");
            // The passphrase is used only to generate the PIN. Removing it keeps it out of the
            // request and out of the saved personal data. getString throws if it is absent, which
            // ends in a Bad outcome.
            jsonObjectUserData.remove("passPhrase");

            String realOAUTHToken = null;
            // If an oauth token was provided then remove it from the passed in userData
            // and look up the real token in the secure state
            if (jsonObjectUserData.has(oauthTokenProp))
            {
                String oauthToken = jsonObjectUserData.getString(oauthTokenProp);
                // The value passed in is a key into the secure state, not the token itself. Only
                // the looked-up value is sent, as RegistrationToken.
                jsonObjectUserData.remove(oauthTokenProp);
                realOAUTHToken = onescanMessageBus.getSecureState().getValue(oauthToken);
            }


            // Generate the PIN from the passphrase.

            OnescanPINClientState pinClientState = new OnescanPINClientState();
            // This must run before getPINPublicKey, which reads the key pair produced here.
            crypto.generatePIN(onescanMessageBus, passPhrase, pinClientState);

            // The PIN public key is sent in the RegisterUser request.

            byte[] PINPublicKey = crypto.getPINPublicKey();


            // The JSON form of the device is needed in the request, so build out that information now
            JSONObject jsonDevice = new JSONObject();
            OnescanDevice device = onescanMessageBus.getDevice();
            jsonDevice.put("OSType", device.getOSType());
            jsonDevice.put("DeviceId", device.getDeviceId());
            jsonDevice.put("Model", device.getModel());


            OnescanMessagePayloadItem registerUserPayloadItem = new OnescanMessagePayloadItem();
            registerUserPayloadItem.setPayloadName("RegisterUser");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("User", jsonObjectUserData);
            jsonObject.put("Device", jsonDevice);
            jsonObject.put("CertificateSigningRequest", csr);
            jsonObject.put("PINKeyPairPublicKey", ConversionUtils.toBase64String(PINPublicKey));
            if (realOAUTHToken != null)
            {
                jsonObject.put("RegistrationToken", realOAUTHToken);
            }
            registerUserPayloadItem.setPayloadObject(jsonObject);

            // The user repository is a secure store managed through the OnescanRepository.
            IOnescanRepository repository = onescanMessageBus.getRepository();

            // The register request is sent to the Device Authority to register the user and device.
            // The response carries the device certificate bundle, its common name and the vault key.

            OnescanMessage registerUserRequestMessage = new OnescanMessage();
            registerUserRequestMessage.addPayloadItem(registerUserPayloadItem);

            OnescanMessagePayloadItem userMetaDataPayloadItem = new OnescanMessagePayloadItem();
            userMetaDataPayloadItem.setPayloadName("Onescan.UserData");
            // This is the same userData object sent in the RegisterUser item, already stripped of
            // the passphrase and token.
            userMetaDataPayloadItem.setPayloadObject(jsonObjectUserData);
            registerUserRequestMessage.addPayloadItem(userMetaDataPayloadItem);

            registerUserRequestMessage.setProcessType("DeviceAuthority");
            registerUserRequestMessage.setMessageType("RegisterUserDevicePair");

            OnescanMessage response = OnescanClient.sendMessageToPlatform(onescanMessageBus, registerUserRequestMessage);

            // We get back a response message with a json body containing information we need to store securely.
            OnescanMessagePayloadItem payloadItem = response.getPayloadItemForIndex(0);
            // Only the first payload item is read. All three fields are read before the repository
            // is touched, so a response missing any of them throws before anything is stored.
            JSONObject payloadObject = payloadItem.getPayloadObject();
            String certificateBundle = payloadObject.getString("DeviceCertificateBundle");
            String deviceCertificateCommonName = payloadObject.getString("DeviceCertificateCommonName");
            // crypto key is a base64 encoded string, get it back into a byte array for use later
            byte[] vaultKey = ConversionUtils.fromBase64String(payloadObject.getString("DeviceVaultKey"));

            // Initialise the device repository with the vault key we were given when we registered
            repository.initRepository(onescanMessageBus.getApplicationContext(), vaultKey);
            // Create metadata that describes the contents of the secure store: the private key,
            // the certificate bundle and the device certificate name
            EOSSystemData systemData = new EOSSystemData();
            systemData.setPrivateKey(crypto.getPrivateKeyB64());
            systemData.setCertificateBundle(certificateBundle);
            systemData.setDeviceCertificateName(deviceCertificateCommonName);
            // System data and personal data must be set before the save below, which writes them
            // under the vault key.
            repository.setSystemData(systemData);
            // add the user data into the repository
            repository.setUserData("PersonalData", jsonObjectUserData);
            // save the updated repository, secured with the vault key
            repository.saveRepository(onescanMessageBus.getApplicationContext(), vaultKey);
            // Open the certificate bundle with the certificate manager for use moving forward
            onescanMessageBus.getCertificateManager().openCertificateBundle(certificateBundle, deviceCertificateCommonName, crypto.getPrivateKeyB64());

            // Keep the vault key in the secure state
            onescanMessageBus.getSecureState().setVaultKey(vaultKey);

            // Now that the certificate store has been populated, unlock the message bus
            onescanMessageBus.unlockMessageBus();

            // Reached only after the repository is saved and the message bus is unlocked.
            outcomeMessage.setMessageType("RegisterUserOutcomeGood");
            onescanMessageBus.sendToHost(outcomeMessage);
        }
        catch(Exception ex)
        {
            // Any failure, including missing JSON fields or a platform error, is reported to the
            // host and then rethrown so the caller also sees it.
            outcomeMessage.setMessageType("RegisterUserOutcomeBad");
            onescanMessageBus.sendToHost(outcomeMessage);
            throw ex;
        }
    }

    @Override
    public String processorType()
    {
        return "RegisterUser";
    }
}
