/*
 * Turns single-payload "Onescan.CitrusPay" requests from the message bus into calls on the Citrus
 * client, then sends each result back to the host as a new message linked to the request.
 * processMessage reads the payload's "Action" string and hands off to one handler per action. Each
 * handler reads its fields from the JSON payload and calls the client with an anonymous callback.
 * That callback builds the reply through makeMessage, adds an optional payload, and sends it with
 * sendResponse. Saved payment options fetched by GetWallet are cached in paymentOptions, keyed by
 * their position in the fetched list. LoadUsingPaymentOption and DeletePaymentMethod look them up
 * by that key, so a successful GetWallet must come first; GetWallet and ClearState both reset the
 * cache.
 */
package com.dalnotix.onescan.messageprocessors;

import com.belretia.sdk.Callback;
import com.belretia.sdk.CitrusClient;
import com.belretia.sdk.TransactionResponse;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusException;
import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.CreditCardOption;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitrusPayMessageProcessor extends AbstractMessageProcessor {

    /**
     * Null at start, while a GetWallet request is pending, after a failed GetWallet, and after
     * ClearState; handlers that need it then reply "MissingPaymentOption". Once built it holds
     * every fetched option, netbanking ones included, each paired with its index in the list the
     * client returned.
     */
    private List<PaymentOptionReference> paymentOptions;

    /**
     * A client is looked up from the bus's application context on every call; no client is kept in
     * a field.
     */
    private CitrusClient getCitrusClient(final OnescanMessageBus onescanMessageBus) {
        return CitrusClient.getInstance(onescanMessageBus.getApplicationContext());
    }

    /**
     * Only messages with exactly one payload named "Onescan.CitrusPay" are handled. Other
     * messages, and Action values with no case, get no reply at all. A missing "Action" key makes
     * getString throw JSONException out of this method. Most handlers return as soon as the client
     * call is issued, and their reply is sent later from the callback.
     */
    public void processMessage(OnescanMessageBus onescanMessageBus, final OnescanMessage onescanMessage) throws Exception {
        int payloadCount = onescanMessage.getPayloadItemCount();
        if (payloadCount == 1) {
            OnescanMessagePayloadItem payload = onescanMessage.getPayloadItemForIndex(0);
            if (payload.getPayloadName().equals("Onescan.CitrusPay")) {
                JSONObject parameters = payload.getPayloadObject();
                String action = parameters.getString("Action");
                switch (action) {
                    case "SignIn":
                        signIn(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "SignOut":
                        signOut(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "SignUp":
                        signUp(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "IsUserSignedIn":
                        isUserSignedIn(onescanMessageBus, onescanMessage);
                        break;
                    case "IsCitrusMember":
                        isCitrusMember(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "GetBalance":
                        getBalance(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "PayCitrusCash":
                        payCitrusCash(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "GetWallet":
                        getWallet(onescanMessageBus, onescanMessage);
                        break;
                    case "LoadUsingCreditCard":
                        loadUsingCreditCard(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "LoadUsingDebitCard":
                        loadUsingDebitCard(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "LoadUsingPaymentOption":
                        loadUsingSavedPaymentOption(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "DeletePaymentMethod":
                        deletePaymentMethod(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "ClearState":
                        clearState(onescanMessageBus, onescanMessage, parameters);
                        break;
                    case "SendMoney":
                        sendMoney(onescanMessageBus, onescanMessage, parameters);
                }
            }
        }
    }

    /**
     * Same string that makeMessage stamps as the process type on every reply.
     */
    public String processorType() {
        return "CitrusPay";
    }

    /**
     * Email, Mobile and Password are all required; a missing key throws JSONException before the
     * client is called. Success replies "signUpGood", and a failure is sent as a CitrusError
     * carrying the client's message.
     */
    private void signUp(final OnescanMessageBus onescanMessageBus, final OnescanMessage onescanMessage, JSONObject parameters) throws JSONException {
        String emailId = parameters.getString("Email");
        String mobileNo = parameters.getString("Mobile");
        String password = parameters.getString("Password");
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.signUp(emailId, mobileNo, password, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                notifyOutcome(onescanMessageBus, onescanMessage, "signUpGood");
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, onescanMessage, error);
            }
        });
    }

    /**
     * The boolean result picks the reply type, "isCitrusMemberGood" or "isCitrusMemberBad". Only a
     * failed client call produces a CitrusError.
     */
    private void isCitrusMember(final OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, JSONObject parameters) throws JSONException {
        String emailId = parameters.getString("Email");
        String mobileNo = parameters.getString("Mobile");
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.isCitrusMember(emailId, mobileNo, new Callback<Boolean>() {
            @Override
            public void success(Boolean isMember) {
                notifyOutcome(onescanMessageBus, sourceMessage, isMember ? "isCitrusMemberGood" : "isCitrusMemberBad");
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, sourceMessage, error);
            }
        });
    }

    /**
     * Unlike signUp, a failed sign-in replies with the plain type "signInBad", and the client's
     * error text is not passed on.
     */
    private void signIn(final OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, JSONObject parameters) throws JSONException {
        String emailId = parameters.getString("Email");
        String password = parameters.getString("Password");
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.signIn(emailId, password, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                notifyOutcome(onescanMessageBus, sourceMessage, "signInGood");
            }

            @Override
            public void error(CitrusError error) {
                notifyOutcome(onescanMessageBus, sourceMessage, "signInBad");
            }
        });
    }

    /**
     * The parameters are not read. As with signIn, a failure becomes "signOutBad" with no error
     * detail.
     */
    private void signOut(final OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, JSONObject parameters) throws JSONException {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.signOut(new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                notifyOutcome(onescanMessageBus, sourceMessage, "signOutGood");
            }

            @Override
            public void error(CitrusError error) {
                notifyOutcome(onescanMessageBus, sourceMessage, "signOutBad");
            }
        });
    }

    private void getWallet(final OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage) throws JSONException {
        // The cache is cleared before the request goes out. Until the callback succeeds,
        // saved-option actions therefore answer "MissingPaymentOption" instead of using a stale
        // list.
        paymentOptions = null;
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.getWallet(new Callback<List<PaymentOption>>() {
            @Override
            public void success(List<PaymentOption> paymentOptions) {
                try {
                    // Reply type "GetWalletOutcome" carries the handle array under
                    // "CitrusPay.SavedPaymentOptions". If the JSON building fails, the stack trace
                    // is printed and no reply is sent.
                    OnescanMessage message = makeMessage(sourceMessage, "GetWalletOutcome");
                    OnescanMessagePayloadItem citrusResponsePayload = new OnescanMessagePayloadItem();
                    citrusResponsePayload.setPayloadName("CitrusPay.SavedPaymentOptions");
                    JSONArray json = buildPaymentOptionsForJs(paymentOptions);
                    citrusResponsePayload.setPayloadObject(json);
                    message.addPayloadItem(citrusResponsePayload);
                    sendResponse(onescanMessageBus, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, sourceMessage, error);
            }
        });
    }

    /**
     * Builds the host-facing handles and replaces the cache in a single pass, so handle ids and
     * cache ids always agree. Example: for a fetched list [cardA, netbanking, cardB], the array
     * holds handles with ids 0 and 2, while the cache holds all three entries with ids 0, 1 and 2.
     * Ids are list positions, so they mean something only until the next GetWallet rebuilds the
     * cache.
     */
    private JSONArray buildPaymentOptionsForJs(List<PaymentOption> paymentOptions) throws JSONException {
        JSONArray optionHandles = new JSONArray();
        this.paymentOptions = new ArrayList<>();
        for (int index = 0; index < paymentOptions.size(); index++) {
            PaymentOption option = paymentOptions.get(index);
            if (!(option instanceof NetbankingOption)) {
                JSONObject handle = new JSONObject();
                handle.put("description", option.getName());
                handle.put("id", index);
                // A true value tells the host it must send "cvv" when it loads with this option,
                // because loadUsingSavedPaymentOption reads that key for every CardOption.
                handle.put("requiresCVV", option instanceof CardOption);
                optionHandles.put(handle);
            }
            this.paymentOptions.add(new PaymentOptionReference(index, option));
        }
        return optionHandles;
    }

    private void getBalance(final OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, JSONObject parameters) throws JSONException {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.getBalance(new Callback<Amount>() {
            @Override
            public void success(Amount amount) {
                try {
                    // Reply type "getBalanceOutcome" with payload "CitrusPay.Balance". The
                    // amount's string value is parsed to a number, so "125.50" is sent as 125.5,
                    // along with the currency string.
                    OnescanMessage message = makeMessage(sourceMessage, "getBalanceOutcome");
                    OnescanMessagePayloadItem citrusResponsePayload = new OnescanMessagePayloadItem();
                    citrusResponsePayload.setPayloadName("CitrusPay.Balance");
                    JSONObject json = new JSONObject();
                    json.put("balance", Double.parseDouble(amount.getValue()));
                    json.put("currency", amount.getCurrency());
                    citrusResponsePayload.setPayloadObject(json);
                    message.addPayloadItem(citrusResponsePayload);
                    sendResponse(onescanMessageBus, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, sourceMessage, error);
            }
        });
    }

    /**
     * Same pattern as isCitrusMember: the boolean picks "isUserSignedInGood" or
     * "isUserSignedInBad", and only a client failure becomes a CitrusError.
     */
    private void isUserSignedIn(final OnescanMessageBus onescanMessageBus, final OnescanMessage message) throws JSONException {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.isUserSignedIn(new Callback<Boolean>() {
            @Override
            public void success(Boolean isSignedIn) {
                notifyOutcome(onescanMessageBus, message, isSignedIn ? "isUserSignedInGood" : "isUserSignedInBad");
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, message, error);
            }
        });
    }

    /**
     * "CitrusBill" is a JSON string that PaymentBill.fromJSON turns into a bill. The bill is paid
     * through simpliPay as a CitrusCash payment type. On success the raw transaction result is
     * forwarded under "payWithCitrusCashOutcome".
     */
    private void payCitrusCash(final OnescanMessageBus onescanMessageBus, final OnescanMessage message, JSONObject parameters) throws JSONException {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        String jsonCitrusBill = parameters.getString("CitrusBill");
        PaymentBill bill = PaymentBill.fromJSON(jsonCitrusBill);
        citrusClient.simpliPay(new PaymentType.CitrusCash(bill), new Callback<TransactionResponse>() {
            @Override
            public void success(TransactionResponse transactionResponse) {
                publishTransactionResponse(onescanMessageBus, message, "payWithCitrusCashOutcome", transactionResponse);
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, message, error);
            }
        });

    }

    /**
     * Re-parses the client's JSON response string into a JSONObject so the host gets it as a
     * structured "CitrusPay.TransactionResponse" payload. If the string does not parse, the stack
     * trace is printed and no reply is sent.
     */
    private void publishTransactionResponse(OnescanMessageBus onescanMessageBus, OnescanMessage sourceMessage, String messageType, TransactionResponse transactionResponse) {
        try {
            OnescanMessage message = makeMessage(sourceMessage, messageType);
            OnescanMessagePayloadItem citrusResponsePayload = new OnescanMessagePayloadItem();
            citrusResponsePayload.setPayloadName("CitrusPay.TransactionResponse");
            String txResponse = transactionResponse.getJsonResponse();
            JSONObject json = new JSONObject(txResponse);
            citrusResponsePayload.setPayloadObject(json);
            message.addPayloadItem(citrusResponsePayload);
            sendResponse(onescanMessageBus, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a credit card from the request fields; the optional "description" becomes its
     * nickname, which is "" when the key is absent. Then it joins the shared load path.
     */
    private void loadUsingCreditCard(OnescanMessageBus onescanMessageBus, OnescanMessage message, JSONObject parameters) throws JSONException {
        CreditCardOption paymentOption = buildCreditCard(parameters);
        paymentOption.setNickName(parameters.optString("description"));
        loadFundsUsingPaymentOption(onescanMessageBus, message, parameters, paymentOption);
    }

    /**
     * Same as loadUsingCreditCard but with a debit card.
     */
    private void loadUsingDebitCard(OnescanMessageBus onescanMessageBus, OnescanMessage message, JSONObject parameters) throws JSONException {
        DebitCardOption paymentOption = buildDebitCard(parameters);
        paymentOption.setNickName(parameters.optString("description"));
        loadFundsUsingPaymentOption(onescanMessageBus, message, parameters, paymentOption);
    }

    /**
     * Requires a successful GetWallet since the last ClearState; otherwise, or if no entry has the
     * given id, it replies "MissingPaymentOption". An id that belongs to a netbanking entry is
     * still found, because the cache keeps those entries too.
     */
    private void loadUsingSavedPaymentOption(OnescanMessageBus onescanMessageBus, OnescanMessage message, JSONObject parameters) throws JSONException {
        if (paymentOptions == null) {
            notifyOutcome(onescanMessageBus, message, "MissingPaymentOption");
            return;
        }
        int id = parameters.getInt("id");
        PaymentOption paymentOption = findPaymentOption(id);
        if (paymentOption == null) {
            notifyOutcome(onescanMessageBus, message, "MissingPaymentOption");
            return;
        }
        // For cards, "cvv" is required, since getString throws when it is missing. The CVV is set
        // on the cached object itself, so it stays on that object for later uses of the same id.
        if (paymentOption instanceof CardOption) {
            CardOption cardOption = (CardOption) paymentOption;
            cardOption.setCardCVV(parameters.getString("cvv"));
        }
        loadFundsUsingPaymentOption(onescanMessageBus, message, parameters, paymentOption);
    }

    /**
     * Walks the cache from the end and stops at the first entry whose stored id matches, returning
     * null if none does. The match is on the stored id, not on the current position. Example:
     * after id 1 is deleted from [0, 1, 2], the cache is [0, 2], and id 2 is still found at
     * position 1.
     */
    private PaymentOption findPaymentOption(int id) {
        PaymentOption option = null;
        for (int index = paymentOptions.size() - 1; option == null && index >= 0; index--) {
            PaymentOptionReference currentOption = paymentOptions.get(index);
            if (currentOption.mId == id) {
                option = currentOption.mPaymentOption;
            }
        }
        return option;
    }

    /**
     * Removes at most one entry: the last one holding this exact object, compared by reference.
     * The other entries keep their ids.
     */
    private void deletePaymentOption(PaymentOption option) {
        for (int index = paymentOptions.size() - 1; index >= 0; index--) {
            PaymentOptionReference currentOption = paymentOptions.get(index);
            if (currentOption.mPaymentOption == option) {
                paymentOptions.remove(index);
                break;
            }
        }
    }

    /**
     * "name" and "number" are required. "cvv", "month" and "year" are read with optString, so they
     * become "" when absent.
     */
    private DebitCardOption buildDebitCard(JSONObject parameters) throws JSONException {
        return new DebitCardOption(parameters.getString("name"), parameters.getString("number"), parameters.optString("cvv"),
                Month.getMonth(parameters.optString("month")), Year.getYear(parameters.optString("year")));
    }

    /**
     * Takes the same fields as buildDebitCard but builds a credit card.
     */
    private CreditCardOption buildCreditCard(JSONObject parameters) throws JSONException {
        return new CreditCardOption(parameters.getString("name"), parameters.getString("number"), parameters.optString("cvv"),
                Month.getMonth(parameters.optString("month")), Year.getYear(parameters.optString("year")));
    }

    /**
     * Reached only after a successful load with "save" set. Success replies
     * "SaveOptionOutcomeGood" in place of "LoadFundsOutcomeGood". Because the money has already
     * been loaded, a failed save is sent as a CitrusWarning instead of a CitrusError.
     */
    private void savePaymentOption(OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, JSONObject parameters, PaymentOption option) {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.savePaymentOption(option, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                notifyOutcome(onescanMessageBus, sourceMessage, "SaveOptionOutcomeGood");
            }

            @Override
            public void error(CitrusError error) {
                notifyWarning(onescanMessageBus, sourceMessage, error);
            }
        });
    }

    /**
     * Has the same cache and id checks as loadUsingSavedPaymentOption. The cached entry is removed
     * only after the client confirms the delete. A failed delete therefore leaves the id usable.
     */
    private void deletePaymentMethod(final OnescanMessageBus onescanMessageBus, final OnescanMessage message, JSONObject parameters) throws JSONException {
        if (paymentOptions == null) {
            notifyOutcome(onescanMessageBus, message, "MissingPaymentOption");
            return;
        }
        int id = parameters.getInt("id");
        PaymentOption paymentOption = findPaymentOption(id);
        if (paymentOption == null) {
            notifyOutcome(onescanMessageBus, message, "MissingPaymentOption");
            return;
        }
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        citrusClient.deletePaymentOption(paymentOption, new Callback<CitrusResponse>() {
            @Override
            public void success(CitrusResponse citrusResponse) {
                // Once the entry is removed, a later request for this id answers
                // "MissingPaymentOption" without the wallet being fetched again. The reply then
                // echoes the id under "CitrusPay.DeletedOption" so the host can drop its handle.
                deletePaymentOption(paymentOption);
                OnescanMessage response = null;
                try {
                    response = makeMessage(message, "DeleteOptionOutcomeGood");
                    OnescanMessagePayloadItem citrusResponsePayload = new OnescanMessagePayloadItem();
                    citrusResponsePayload.setPayloadName("CitrusPay.DeletedOption");
                    JSONObject json = new JSONObject();
                    json.put("id", id);
                    citrusResponsePayload.setPayloadObject(json);
                    response.addPayloadItem(citrusResponsePayload);
                    sendResponse(onescanMessageBus, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(CitrusError error) {
                notifyError(onescanMessageBus, message, error);
            }
        });
    }

    /**
     * Drops the cached options without calling the client, then replies "StateCleared".
     * Saved-option actions stay unavailable until GetWallet succeeds again.
     */
    private void clearState(OnescanMessageBus onescanMessageBus, OnescanMessage message, JSONObject parameters) {
        paymentOptions = null;
        notifyOutcome(onescanMessageBus, message, "StateCleared");
    }

    private void sendMoney(OnescanMessageBus onescanMessageBus, OnescanMessage message, JSONObject parameters) {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        Amount amount = new Amount("10", "INR");


        Callback<PaymentResponse> callback = new Callback<PaymentResponse>() {
            @Override
            public void success(PaymentResponse paymentResponse) {

            }

            @Override
            public void error(CitrusError error) {

            }
        };

    }

    /**
     * "amount", "currency" and "returnUrl" are required and "save" defaults to false. All of them
     * are read before the client is called, so a missing key throws before any load starts. On
     * success exactly one reply is sent: either the save outcome from savePaymentOption or
     * "LoadFundsOutcomeGood".
     */
    private void loadFundsUsingPaymentOption(OnescanMessageBus onescanMessageBus, final OnescanMessage sourceMessage, final JSONObject parameters, final PaymentOption paymentOption) throws JSONException {
        CitrusClient citrusClient = getCitrusClient(onescanMessageBus);
        final Amount amountToLoad = new Amount(parameters.getString("amount"), parameters.getString("currency"));
        final String returnUrl = parameters.getString("returnUrl");
        final boolean saveOption = parameters.optBoolean("save", false);

        try {
            PaymentType.LoadMoney loadMoney = new PaymentType.LoadMoney(amountToLoad, returnUrl, paymentOption);

            citrusClient.loadMoney(loadMoney, new Callback<TransactionResponse>() {
                @Override
                public void success(TransactionResponse transactionResponse) {
                    if (saveOption) {
                        savePaymentOption(onescanMessageBus, sourceMessage, parameters, paymentOption);
                    } else {
                        notifyOutcome(onescanMessageBus, sourceMessage, "LoadFundsOutcomeGood");
                    }
                }

                @Override
                public void error(CitrusError error) {
                    notifyError(onescanMessageBus, sourceMessage, error);
                }
            });
        } catch (CitrusException e) {
            CitrusError error = new CitrusError("Invalid card details. Please update.", CitrusResponse.Status.FAILED);
            notifyError(onescanMessageBus, sourceMessage, error);
        }
    }

    /**
     * Reply type "CitrusError" with an "Error" payload. A JSON failure here is only printed, so
     * the host gets no reply.
     */
    private void notifyError(OnescanMessageBus onescanMessageBus, OnescanMessage sourceMessage, CitrusError error) {
        try {
            OnescanMessage message = makeErrorMessage(sourceMessage, error, "CitrusError");
            sendResponse(onescanMessageBus, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as notifyError, but typed "CitrusWarning"; only a failed save of a payment option
     * uses it.
     */
    private void notifyWarning(OnescanMessageBus onescanMessageBus, OnescanMessage sourceMessage, CitrusError error) {
        try {
            OnescanMessage message = makeErrorMessage(sourceMessage, error, "CitrusWarning");
            sendResponse(onescanMessageBus, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply with no payload, where the message type alone carries the result.
     */
    private void notifyOutcome(OnescanMessageBus onescanMessageBus, OnescanMessage sourceMessage, String messageType) {
        try {
            OnescanMessage message = makeMessage(sourceMessage, messageType);
            sendResponse(onescanMessageBus, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the error's message text is copied, under the key "ErrorMessage" in a payload named
     * "Error".
     */
    private OnescanMessage makeErrorMessage(OnescanMessage sourceMessage, CitrusError error, String messageType) throws JSONException {
        OnescanMessage message = makeMessage(sourceMessage, messageType);
        OnescanMessagePayloadItem errorPayload = new OnescanMessagePayloadItem();
        errorPayload.setPayloadName("Error");
        JSONObject jsonError = new JSONObject();
        jsonError.put("ErrorMessage", error.getMessage());
        errorPayload.setPayloadObject(jsonError);
        message.addPayloadItem(errorPayload);
        return message;
    }

    /**
     * Every reply carries the "CitrusPay" process type and a link to the request it answers, so
     * the host can match replies to requests.
     */
    private OnescanMessage makeMessage(OnescanMessage sourceMessage, String messageType) throws JSONException {
        OnescanMessage message = new OnescanMessage();
        message.setProcessType("CitrusPay");
        message.setMessageType(messageType);
        message.setSourceMessage(sourceMessage);
        return message;
    }

    /**
     * Every reply from this class goes out through this one call to the host.
     */
    private void sendResponse(OnescanMessageBus messageBus, OnescanMessage message) {
        messageBus.sendToHost(message);
    }

    /**
     * Pairs a fetched payment option with its index in the wallet list. That index is the id the
     * host sees and sends back.
     */
    private class PaymentOptionReference {
        public PaymentOption mPaymentOption;
        public int mId;

        public PaymentOptionReference(int id, PaymentOption option) {
            mPaymentOption = option;
            mId = id;
        }
    }
}
