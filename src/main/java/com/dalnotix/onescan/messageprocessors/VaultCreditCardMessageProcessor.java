/*
 * Adds a payment card in several round trips. First only the user data goes to the platform as a
 * RegisterPaymentMethod request. A DeviceRegisterCard reply carries card metadata, whose VaultID
 * picks how the card data is posted straight to the vault endpoint: 1 sends a URL-encoded form and
 * expects a 302 redirect, and 2 sends JSON with basic credentials and expects a 200 with a token.
 * The resulting redirect URL goes back to the platform as ResumeFromRedirect, and the created
 * payment method it returns is forwarded to the host. Any break in this chain ends in
 * AddPaymentMethodOutcomeBad, unless an exception escapes, in which case the host gets no message.
 */
package com.dalnotix.onescan.messageprocessors;

import com.dalnotix.onescan.IOnescanRepository;
import com.dalnotix.onescan.OnescanClient;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;
import com.dalnotix.onescan.http.HTTPResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaultCreditCardMessageProcessor extends AbstractMessageProcessor {
    @Override
    public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception {
        // A message with any payload count other than one returns at once and gets no reply.
        if (message.getPayloadItemCount() == 1) {
            OnescanMessagePayloadItem addPaymentMethodPayload = message.getPayloadItemForIndex(0);
            JSONObject jsonObject = addPaymentMethodPayload.getPayloadObject();
            // getJSONObject throws if CardData or UserData is missing, and the exception leaves
            // before any host message is built.
            JSONObject jsonCardData = jsonObject.getJSONObject("CardData");
            JSONObject jsonUserData = jsonObject.getJSONObject("UserData");

            OnescanMessage registerPaymentMethodMessage = new OnescanMessage();
            registerPaymentMethodMessage.setProcessType("RegisterPaymentMethod");
            registerPaymentMethodMessage.setMessageType("Register");
            OnescanMessagePayloadItem payloadItem = new OnescanMessagePayloadItem();
            payloadItem.setPayloadName("Onescan.AddPaymentMethod");
            // Only the user data goes into this request; the card fields stay on the device until
            // they are posted to the vault endpoint.
            payloadItem.setPayloadObject(jsonUserData);
            registerPaymentMethodMessage.addPayloadItem(payloadItem);

            OnescanMessage response = OnescanClient.sendMessageToPlatform(messageBus, registerPaymentMethodMessage);
            OnescanMessage hostMessage = new OnescanMessage();
            hostMessage.setProcessType("OnescanClient");
            // The success flag is true for both outcomes, so the host must read the message type
            // to tell good from bad.
            hostMessage.setSuccess(true);

            boolean outcomeGood = false;

            // Any other reply type, or a reply without Onescan.CreditCardMetadata, leaves
            // outcomeGood false.
            if (response.getMessageType().compareToIgnoreCase("DeviceRegisterCard") == 0) {
                OnescanMessagePayloadItem cardMetaData = response.findPayloadItemByName("Onescan.CreditCardMetadata");
                if (cardMetaData != null)
                {
                    JSONObject jsonMetaData = cardMetaData.getPayloadObject();
                    // A missing VaultID counts as 1. Values other than 1 and 2 match neither
                    // branch, so the result is the bad outcome.
                    int vaultID = jsonMetaData.optInt("VaultID", 1);
                    String formSubmitUrl = jsonMetaData.getString("FormSubmitUrl");
                    String redirectUrl = jsonMetaData.getString("RedirectUrl");
                    // optString gives an empty string when the fingerprint is absent. Only the
                    // form post of vault 1 uses it.
                    String fingerprintSHA256 = jsonMetaData.optString("FingerprintSHA256");

                    if (vaultID == 1) {
                        String environmentKey = jsonMetaData.getString("EnvironmentKey");
                        String spreedlyForm = buildSpreedlyForm(jsonCardData, redirectUrl, environmentKey);
                        HTTPResponse spreedlyResponse = OnescanClient.makeFormPost(messageBus, formSubmitUrl, spreedlyForm, true, fingerprintSHA256);

                        // Only a 302 counts here, because the redirect target in its Location
                        // header is what the platform needs in order to resume. Any other status
                        // ends in the bad outcome.
                        if (spreedlyResponse.getResponseCode() == 302) {
                            String returnedURL = "";
                            // Only the first Location value is used. An absent or empty header
                            // leaves returnedURL empty, which skips the resume step below.
                            List<String> location = spreedlyResponse.getResponseHeaders().values("Location");
                            if (location != null && !location.isEmpty()) {
                                returnedURL = location.get(0);
                            }

                            if (!returnedURL.equalsIgnoreCase("")) {
                                JSONObject resumeProcessPayload = new JSONObject();
                                resumeProcessPayload.put("RedirectUrl", returnedURL);
                                // Now send back to platform
                                OnescanMessagePayloadItem resumeProcessPayloadItem = new OnescanMessagePayloadItem();
                                resumeProcessPayloadItem.setPayloadName("Onescan.ResumeProcessContext");
                                resumeProcessPayloadItem.setPayloadObject(resumeProcessPayload);
                                OnescanMessage resumeProcessMessage = new OnescanMessage();
                                resumeProcessMessage.setProcessType("ResumeFromRedirect");
                                resumeProcessMessage.addPayloadItem(resumeProcessPayloadItem);
                                // The platform resumes the registration from the redirect URL.
                                // Only a reply holding Onescan.CreatedPaymentMethod marks success,
                                // and that item is passed on to the host as it stands.
                                OnescanMessage resumeProcessResponseMessage = OnescanClient.sendMessageToPlatform(messageBus, resumeProcessMessage);

                                OnescanMessagePayloadItem createdPaymentMethodPayload = resumeProcessResponseMessage
                                        .findPayloadItemByName("Onescan.CreatedPaymentMethod");

                                if (createdPaymentMethodPayload != null) {
                                    hostMessage.addPayloadItem(createdPaymentMethodPayload);
                                    outcomeGood = true;
                                }
                            }
                        }
                    }

                    // This is a separate if rather than an else-if, but vaultID holds a single
                    // value, so at most one branch runs.
                    if (vaultID == 2) {
                        String username = jsonMetaData.getString("BasicHTTPUser");
                        String password = jsonMetaData.getString("BasicHTTPPassword");
                        JSONObject degeelabsPayload = buildDegeelabsPayload(jsonMetaData, jsonCardData, messageBus.getRepository());

                        JSONObject vaultRequest = new JSONObject();
                        vaultRequest.put("methodname", "vault");
                        vaultRequest.put("args", degeelabsPayload);

                        // The body is {"methodname":"vault","args":{...}}, sent with basic HTTP
                        // credentials taken from the metadata.
                        HTTPResponse degeelabsResponse = OnescanClient.makeJsonPost(messageBus, formSubmitUrl, vaultRequest.toString(), username, password);
                        if (degeelabsResponse.getResponseCode() == 200) {
                            String responseData = degeelabsResponse.getResponseData();
                            JSONObject degeeResponse = new JSONObject(responseData);
                            // getString throws if the response has no result field, and the
                            // exception propagates without a host reply.
                            String cardToken = degeeResponse.getString("result");
                            // The token is joined with "&", so this forms a valid query only when
                            // redirectUrl already has one: "…/resume?id=7" and token "abc" give
                            // "…/resume?id=7&token=abc".
                            String resumeProcessURL = redirectUrl + "&token=" + cardToken;
                            JSONObject resumeProcessPayload = new JSONObject();
                            resumeProcessPayload.put("RedirectUrl", resumeProcessURL);
                            // Now send back to platform
                            OnescanMessagePayloadItem resumeProcessPayloadItem = new OnescanMessagePayloadItem();
                            resumeProcessPayloadItem.setPayloadName("Onescan.ResumeProcessContext");
                            resumeProcessPayloadItem.setPayloadObject(resumeProcessPayload);
                            OnescanMessage resumeProcessMessage = new OnescanMessage();
                            resumeProcessMessage.setProcessType("ResumeFromRedirect");
                            resumeProcessMessage.addPayloadItem(resumeProcessPayloadItem);
                            OnescanMessage resumeProcessResponseMessage = OnescanClient.sendMessageToPlatform(messageBus, resumeProcessMessage);

                            OnescanMessagePayloadItem createdPaymentMethodPayload = resumeProcessResponseMessage
                                    .findPayloadItemByName("Onescan.CreatedPaymentMethod");

                            if (createdPaymentMethodPayload != null) {
                                hostMessage.addPayloadItem(createdPaymentMethodPayload);
                                outcomeGood = true;
                            }
                        }
                    }
                }
            }

            if (outcomeGood) {
                hostMessage.setMessageType("AddPaymentMethodOutcomeGood");
            } else {
                hostMessage.setMessageType("AddPaymentMethodOutcomeBad");
            }

            messageBus.sendToHost(hostMessage);
        }
    }

    @Override
    public String processorType() {
        return "VaultCreditCard";
    }

    /**
     * Builds a URL-encoded form body: redirect_url and environment_key come first, then each
     * CardData property as name=value. The values are encoded as UTF-8 and the names are appended
     * as they are, so {"credit_card[month]":"7"} adds "&credit_card[month]=7".
     */
    private String buildSpreedlyForm(JSONObject cardData, String redirectURL, String environmentKey)
            throws UnsupportedEncodingException, JSONException {
        StringBuilder sb = new StringBuilder();
        sb.append("redirect_url=").append(URLEncoder.encode(redirectURL, "utf-8"));
        sb.append("&environment_key=").append(URLEncoder.encode(environmentKey, "utf-8"));
        // In org.json, names() returns null for an empty object, so CardData needs at least one
        // field here.
        JSONArray properties = cardData.names();
        for (int idx = 0; idx < properties.length(); idx++) {
            String propertyName = properties.getString(idx);
            String propertyValue = cardData.getString(propertyName);
            sb.append("&").append(propertyName).append("=").append(URLEncoder.encode(propertyValue, "utf-8"));
        }
        return sb.toString();
    }

    /**
     * Maps the card fields and the stored personal details into the nested JSON that vault 2
     * expects. Optional address and name fields become empty strings, while the required fields
     * throw if they are absent.
     */
    private JSONObject buildDegeelabsPayload(JSONObject jsonMetaData, JSONObject cardData, IOnescanRepository repository) throws Exception {
        // Throws if the submit URL is missing from the metadata
        jsonMetaData.getString("FormSubmitUrl");
        String redirectUrl = jsonMetaData.getString("RedirectUrl");
        JSONObject dataToVault = new JSONObject();

        String userToken = jsonMetaData.getString("GlobalUserToken");
        dataToVault.put("user_token", userToken);

        // The personal details must hold Email, FirstName and LastName, because getString throws
        // on any missing key.
        JSONObject personalData = repository.getPersonalDetails();
        JSONObject degeelabPerson = new JSONObject();
        degeelabPerson.put("user_token", userToken);
        degeelabPerson.put("e_mail", personalData.getString("Email"));
        String firstName = personalData.getString("FirstName");
        String lastName = personalData.getString("LastName");
        degeelabPerson.put("full_name", cardData.optString("credit_card[full_name]", ""));

        JSONObject degeelabAddress = new JSONObject();
        // address1 and address2 are joined by a space and trimmed, so "1 Main St" with an empty
        // address2 gives "1 Main St" with no trailing space.
        degeelabAddress.put("address", (cardData.optString("credit_card[address1]", "") + " " +
                cardData.optString("credit_card[address2]", "")).trim());
        degeelabAddress.put("city", cardData.optString("credit_card[city]", ""));
        degeelabAddress.put("state", cardData.optString("credit_card[state]", ""));
        degeelabAddress.put("country", cardData.optString("credit_card[country]", ""));
        degeelabAddress.put("zip", cardData.optString("credit_card[zip]", ""));

        // The same address object serves as both post_address and billing_address.
        degeelabPerson.put("post_address", degeelabAddress);

        dataToVault.put("person", degeelabPerson);
        dataToVault.put("billing_address", degeelabAddress);

        JSONObject degeelabCreditCard = new JSONObject();
        // trim drops the joining space when a name part is empty: "Ana" with an empty last name
        // gives "Ana".
        degeelabCreditCard.put("owner", (firstName + " " + lastName).trim());
        // Month and year arrive as strings. Non-numeric text throws NumberFormatException, which
        // escapes processMessage with no host reply.
        degeelabCreditCard.put("expmonth", Integer.parseInt(cardData.getString("credit_card[month]")));
        degeelabCreditCard.put("expyear", Integer.parseInt(cardData.getString("credit_card[year]")));
        degeelabCreditCard.put("pan", cardData.getString("credit_card[number]"));

        dataToVault.put("credit_card", degeelabCreditCard);
        dataToVault.put("redirect_url", redirectUrl);

        return dataToVault;
    }
}
