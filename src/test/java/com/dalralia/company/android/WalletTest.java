/*
 * Drives the wallet screens through registration, profile and wallet: a buyer's recharge through
 * Alipay, a recharge refused for several reasons, and a seller binding a bank card, making
 * advances and reading her bills. PayTask.setPaid is static and decides whether a payment
 * succeeds, so tearDown resets it after every test. The profile field keeps the screen the wallet
 * opened from, so tests can check that its balance follows changes made in the wallet.
 */
package com.dalralia.company.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.alipay.sdk.app.PayTask;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.view.activity.*;
import com.loopj.android.http.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.dalralia.company.android.TestServers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Set by wallet and read after the wallet has closed, to check the balance the profile screen
     * shows.
     */
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        TestServers.setUp();
    }

    @After
    public void tearDown() {
        PayTask.setPaid(false);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Registers a user of that type and opens her wallet from her profile once her balance is shown. */
    private WalletActivity wallet(String type, boolean reward) throws Exception {
        // After registration buyers land on MainActivity and sellers on Main_S_Activity.
        Class<? extends Activity> first = "b".equals(type) ? MainActivity.class : Main_S_Activity.class;
        Activity main = next(register(type, 2, "小美", newPhone()), first);
        // The sharing reward credits the new user, which is why advance starts from a balance of
        // ￥5.0.
        if (reward) assertEquals(1, post(new Constants().shared, new RequestParams("sharedId", "1")).getInt("status"));
        main.findViewById(R.id.btn_profile).performClick();
        profile = next(main, ProfileActivity.class);
        // The balance arrives asynchronously; waiting for the ￥ sign ensures it is loaded before
        // the wallet opens.
        waitUntil(() -> text(profile, R.id.money).contains("￥"));
        profile.findViewById(R.id.btn_money).performClick();
        return next(profile, WalletActivity.class);
    }

    @Test // job 21: balance and recharge through Alipay; balance-broadcast rule (amount added)
    public void recharge() throws Exception {
        WalletActivity wallet = wallet("b", false);
        assertEquals("￥0.0", text(wallet, R.id.money));
        // A buyer's wallet offers recharge but no advance button.
        assertEquals(View.GONE, wallet.findViewById(R.id.btn_advance).getVisibility());
        wallet.findViewById(R.id.btn_pay).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        type(recharge, R.id.edit_money, "50");
        // Makes the next payment succeed, so the recharge finishes, toasts success and the wallet
        // shows ￥50.0.
        PayTask.setPaid(true);
        recharge.findViewById(R.id.btn_next).performClick();
        waitUntil(recharge::isFinishing);
        assertEquals(recharge.getString(R.string.pay_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("￥50.0", text(wallet, R.id.money));
        // The wallet finishes after the recharge, while the profile screen still receives the new
        // balance.
        assertTrue(wallet.isFinishing());
        waitUntil(() -> text(profile, R.id.money).endsWith("￥50.0"));
    }

    @Test // recharge refused: amount past 7 digits, zero amount, Alipay not paid
    public void rechargeRefused() throws Exception {
        WalletActivity wallet = wallet("b", false);
        wallet.findViewById(R.id.btn_pay).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        type(recharge, R.id.edit_money, "12345678901");
        // The amount field keeps at most 7 characters, so 11 digits are cut to "1234567".
        assertEquals("1234567", text(recharge, R.id.edit_money));
        type(recharge, R.id.edit_money, "0");
        recharge.findViewById(R.id.btn_next).performClick();
        // A zero amount is refused before any payment starts.
        assertEquals(recharge.getString(R.string.regcharge_error), ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.edit_money, "20");
        recharge.findViewById(R.id.btn_next).performClick();
        // With the paid flag off, the payment fails, both screens stay open and the balance is
        // unchanged.
        waitUntil(() -> recharge.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.isFinishing() || wallet.isFinishing());
        assertEquals("￥0.0", text(wallet, R.id.money));
    }

    @Test // job 21: bank card, advance, fund account; usKade and balance-broadcast rules (amount taken off)
    public void advance() throws Exception {
        WalletActivity wallet = wallet("s", true);
        assertEquals("￥5.0", text(wallet, R.id.money));
        // A seller's wallet shows the reward balance and hides the recharge button.
        assertEquals(View.GONE, wallet.findViewById(R.id.btn_pay).getVisibility());
        wallet.findViewById(R.id.btn_advance).performClick();
        // Peeks without consuming the for-result intent, so next can still build the bank screen
        // and its result can be delivered by hand later.
        Intent forCard = shadowOf(wallet).peekNextStartedActivityForResult().intent;
        BankCardActivity bank = next(wallet, BankCardActivity.class);
        type(bank, R.id.edit_bank_name, "招商银行");
        bank.findViewById(R.id.btn_bind).performClick();
        // Binding with only the bank name is refused as incomplete.
        assertEquals(bank.getString(R.string.screen_bank_empty), ShadowToast.getTextOfLatestToast());
        type(bank, R.id.edit_card_no, "6225880112345678");
        type(bank, R.id.edit_real_name, "李美");
        bank.findViewById(R.id.btn_bind).performClick();
        waitUntil(() -> bank.findViewById(R.id.view_card).getVisibility() == View.VISIBLE);
        // Only the last four digits of the card number are shown.
        assertEquals(bank.getString(R.string.screen_card_tail, "5678"), text(bank, R.id.card_no));
        assertEquals(2, shadowOf(bank).getResultIntent().getIntExtra("usKade", 0));
        // The bank screen's result is handed to the wallet by hand, carrying usKade 2 back to it.
        shadowOf(wallet).receiveResult(forCard, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());

        wallet.findViewById(R.id.btn_bank).performClick();
        BankCardActivity shown = next(wallet, BankCardActivity.class);
        waitUntil(() -> "招商银行".equals(text(shown, R.id.bank_name)));
        // Opened again after binding, the screen shows the saved card and hides the bind form.
        assertEquals(View.GONE, shown.findViewById(R.id.view_bind).getVisibility());

        // Each step tries an amount above the balance and is refused, then a valid one: 5 - 2 = 3,
        // then 3 - 3 = 0; 6 exceeds 5 and 4 exceeds 3.
        for (String[] step : new String[][]{{"6", "2", "￥3.0"}, {"4", "3", "￥0.0"}}) {
            wallet.findViewById(R.id.btn_advance).performClick();
            AdvanceActivity advance = next(wallet, AdvanceActivity.class);
            type(advance, R.id.edit_money, step[0]);
            advance.findViewById(R.id.btn_advance).performClick();
            assertEquals(advance.getString(R.string.screen_advance_over), ShadowToast.getTextOfLatestToast());
            type(advance, R.id.edit_money, step[1]);
            advance.findViewById(R.id.btn_advance).performClick();
            waitUntil(advance::isFinishing);
            assertEquals(advance.getString(R.string.screen_advance_succ), ShadowToast.getTextOfLatestToast());
            assertEquals(step[2], text(wallet, R.id.money));
        }

        wallet.findViewById(R.id.btn_account).performClick();
        ListView bills = (ListView) next(wallet, RoyaltyActivity.class).findViewById(R.id.bill_list);
        waitUntil(() -> bills.getAdapter() != null);
        // Three bills are listed after the two advances, and the first row is the latest advance,
        // shown as ￥-3.0.
        assertEquals(3, bills.getAdapter().getCount());
        View latest = bills.getAdapter().getView(0, null, bills);
        assertEquals("提现", ((TextView) latest.findViewById(R.id.bill_type)).getText().toString());
        assertEquals("￥-3.0", ((TextView) latest.findViewById(R.id.bill_money)).getText().toString());
    }
}
