package com.priberio.callisto.Controller;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.Loopback;
import com.priberio.console.AccountServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The account the console names, checked against the account server before a sign-in code is
 * handed to the sign-in SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppHarness {

    private static String sha256(String text) throws Exception {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())));
    }

    private void enterPassword(String password) {
        ((EditText) activity.findViewById(R.id.et_accountPassword)).setText(password);
        activity.findViewById(R.id.btn_main).performClick();
    }

    @Test
    public void checksThePasswordWithTheAccountServer() throws Exception {
        AccountServerStandIn accounts = new AccountServerStandIn();
        accounts.addAccount("acc1", sha256("pass123"), "Ann", "Lee", "1234");
        console.server.setAllAccounts("acc1", accounts.url());
        storeConsole("127.0.0.1", console.setupPort + 1);
        launch();
        waitForController();
        SharedPreferences prefs = activity.getSharedPreferences("ACCOUNT_PREFS", 0);
        Loopback.until(() -> accounts.url().equals(prefs.getString("ACCOUNT_PREF_SERVER", null)));
        assertEquals("acc1", prefs.getString("ACCOUNT_PREF_ID", null));

        clickDrawer(0);
        waitForTitle("Scan the console's code");
        scan("http://dalnotix.com/pay?code=42");
        waitForTitle("Account");
        enterPassword("wrong");
        waitForTitle("Wrong password");
        assertEquals("0x403", ((TextView) activity.findViewById(R.id.txt_errorcode)).getText().toString());

        activity.findViewById(R.id.btn_main).performClick();
        waitForTitle("Account");
        enterPassword("pass123");
        Loopback.until(() -> sha256Quietly("pass123").equals(prefs.getString("ACCOUNT_PREF_PWD", null)));
        accounts.stop();
    }

    private static String sha256Quietly(String text) {
        try {
            return sha256(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
