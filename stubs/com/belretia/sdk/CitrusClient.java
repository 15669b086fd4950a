// Stand-in for the payment SDK (com.belretia.sdk, a billing service no registry serves). It answers
// every call as failed unless a test has called CitrusClient.setServiceAvailable(true).
// When available it keeps, in memory, the members who signed up, the signed-in member's cash balance
// and saved payment options; callbacks run on the caller's thread.
package com.belretia.sdk;

import android.content.Context;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.network.SessionManager;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One process-wide instance, built on the first getInstance call, holds all state, so members,
 * balances and the signed-in email carry over from one test to the next;
 * setServiceAvailable(false) only stops calls and clears nothing. Signing up, even again with a
 * known email, sets that member's balance to zero and empties the wallet; signing in stores a
 * random token in the shared SessionManager, and signing out clears it. Balance, wallet, payment
 * and saved-option calls need a signed-in member. simpliPay takes only a CitrusCash bill no larger
 * than the balance, and init and enableLog ignore their arguments.
 */
public class CitrusClient {
    private static CitrusClient instance;

    private final SessionManager sessionManager;
    private boolean serviceAvailable = false;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, List<PaymentOption>> wallets = new HashMap<>();
    private String signedInEmail;

    private CitrusClient(Context context) {
        sessionManager = SessionManager.getInstance(context);
    }

    public static synchronized CitrusClient getInstance(Context context) {
        if (instance == null) {
            instance = new CitrusClient(context);
        }
        return instance;
    }

    /**
     * Only a test calls this; the service is unavailable otherwise.
     */
    public synchronized void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public void enableLog(boolean enable) {
    }

    public synchronized void init(String signUpKey, String signUpSecret, String signInKey, String signInSecret, String vanity, Environment environment) {
    }

    public synchronized void signUp(String email, String mobile, String password, Callback<CitrusResponse> callback) {
        if (failed(callback)) {
            return;
        }
        passwords.put(email, password);
        balances.put(email, BigDecimal.ZERO);
        wallets.put(email, new ArrayList<PaymentOption>());
        callback.success(new CitrusResponse("User signed up", CitrusResponse.Status.SUCCESSFUL));
    }

    public synchronized void isCitrusMember(String email, String mobile, Callback<Boolean> callback) {
        if (!failed(callback)) {
            callback.success(passwords.containsKey(email));
        }
    }

    public synchronized void signIn(String email, String password, Callback<CitrusResponse> callback) {
        if (failed(callback)) {
            return;
        }
        if (password == null || !password.equals(passwords.get(email))) {
            callback.error(new CitrusError("Invalid email or password", CitrusResponse.Status.FAILED));
            return;
        }
        signedInEmail = email;
        sessionManager.setToken(UUID.randomUUID().toString());
        callback.success(new CitrusResponse("User signed in", CitrusResponse.Status.SUCCESSFUL));
    }

    public synchronized void signOut(Callback<CitrusResponse> callback) {
        if (failed(callback)) {
            return;
        }
        signedInEmail = null;
        sessionManager.setToken(null);
        callback.success(new CitrusResponse("User signed out", CitrusResponse.Status.SUCCESSFUL));
    }

    public synchronized void isUserSignedIn(Callback<Boolean> callback) {
        if (!failed(callback)) {
            callback.success(signedInEmail != null);
        }
    }

    public synchronized void getBalance(Callback<Amount> callback) {
        if (!failed(callback) && signedIn(callback)) {
            callback.success(new Amount(balances.get(signedInEmail).toPlainString(), "INR"));
        }
    }

    public synchronized void getWallet(Callback<List<PaymentOption>> callback) {
        if (!failed(callback) && signedIn(callback)) {
            callback.success(new ArrayList<>(wallets.get(signedInEmail)));
        }
    }

    /**
     * Pays a bill from the cash balance, which must cover it.
     */
    public synchronized void simpliPay(PaymentType paymentType, Callback<TransactionResponse> callback) {
        if (failed(callback) || !signedIn(callback)) {
            return;
        }
        if (!(paymentType instanceof PaymentType.CitrusCash) || ((PaymentType.CitrusCash) paymentType).getBill() == null) {
            callback.error(new CitrusError("Invalid bill", CitrusResponse.Status.FAILED));
            return;
        }
        Amount amount = ((PaymentType.CitrusCash) paymentType).getBill().getAmount();
        BigDecimal balance = balances.get(signedInEmail);
        BigDecimal value = new BigDecimal(amount.getValue());
        if (balance.compareTo(value) < 0) {
            callback.error(new CitrusError("Insufficient balance", CitrusResponse.Status.FAILED));
            return;
        }
        balances.put(signedInEmail, balance.subtract(value));
        callback.success(transaction(amount));
    }

    public synchronized void loadMoney(PaymentType.LoadMoney loadMoney, Callback<TransactionResponse> callback) {
        if (failed(callback) || !signedIn(callback)) {
            return;
        }
        Amount amount = loadMoney.getAmount();
        balances.put(signedInEmail, balances.get(signedInEmail).add(new BigDecimal(amount.getValue())));
        callback.success(transaction(amount));
    }

    public synchronized void savePaymentOption(PaymentOption option, Callback<CitrusResponse> callback) {
        if (!failed(callback) && signedIn(callback)) {
            wallets.get(signedInEmail).add(option);
            callback.success(new CitrusResponse("Payment option saved", CitrusResponse.Status.SUCCESSFUL));
        }
    }

    public synchronized void deletePaymentOption(PaymentOption option, Callback<CitrusResponse> callback) {
        if (failed(callback) || !signedIn(callback)) {
            return;
        }
        if (!wallets.get(signedInEmail).remove(option)) {
            callback.error(new CitrusError("Payment option not found", CitrusResponse.Status.FAILED));
            return;
        }
        callback.success(new CitrusResponse("Payment option deleted", CitrusResponse.Status.SUCCESSFUL));
    }

    private boolean failed(Callback<?> callback) {
        if (!serviceAvailable) {
            callback.error(new CitrusError("Payment service unavailable", CitrusResponse.Status.FAILED));
        }
        return !serviceAvailable;
    }

    private boolean signedIn(Callback<?> callback) {
        if (signedInEmail == null) {
            callback.error(new CitrusError("User not signed in", CitrusResponse.Status.FAILED));
        }
        return signedInEmail != null;
    }

    private static TransactionResponse transaction(Amount amount) {
        String json = "{\"TxStatus\":\"SUCCESS\",\"TxId\":\"" + UUID.randomUUID() + "\",\"amount\":{\"value\":\"" + amount.getValue()
                + "\",\"currency\":\"" + amount.getCurrency() + "\"}}";
        return new TransactionResponse("Transaction successful", CitrusResponse.Status.SUCCESSFUL, json);
    }
}
