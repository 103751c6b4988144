/*
 * Robolectric tests of the buyer's flows. They cover navigation from the main screen, the price
 * screen's seller count, match results, the seller detail page and ordering, changing the avatar,
 * the profile and its share reward, and the life record list adapter. Users are created through
 * TestServers.register, and requests go out through TestServers.post. Location comes from the
 * AMAP_LOCATION preference, which inCity fills with the test's own city code, so sellers created
 * by one test are not matched in another.
 */
package com.dalralia.company.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalralia.company.android.bean.LifeModel;
import com.dalralia.company.android.bean.Match;
import com.dalralia.company.android.bean.Order;
import com.dalralia.company.android.constants.Constants;
import com.dalralia.company.android.jsonutil.JsonUtil;
import com.dalralia.company.android.tools.SharedPreferencesUtils;
import com.dalralia.company.android.view.activity.ChatActivity;
import com.dalralia.company.android.view.activity.DetailActivity;
import com.dalralia.company.android.view.activity.EditPriceActivity;
import com.dalralia.company.android.view.activity.MainActivity;
import com.dalralia.company.android.view.activity.Main_S_Activity;
import com.dalralia.company.android.view.activity.MeetListActivity;
import com.dalralia.company.android.view.activity.ProfileActivity;
import com.dalralia.company.android.view.activity.RegFifthActivity;
import com.dalralia.company.android.view.adapter.ListGirdAdapter;
import com.dalralia.company.android.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.dalralia.company.android.TestServers.post;
import static com.dalralia.company.android.TestServers.row;
import static com.dalralia.company.android.TestServers.started;
import static com.dalralia.company.android.TestServers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyerTest {
    /**
     * This counter is seeded from the clock so that repeated runs pick different city codes.
     * pair() increments it on each call and formats it as three digits after a leading 9.
     */
    private static int cities = (int) (System.nanoTime() % 1000);
    private Context c;
    /**
     * The current test's city code, set by inCity and compared with what the screens pass along.
     */
    private String city;

    @Before
    public void setUp() throws Exception {
        // TestServers.setUp supplies the context used for preferences and intents throughout the
        // test.
        c = TestServers.setUp();
    }

    @Test
    public void mainGoesToPriceAndProfile() throws Exception {
        // Registers a buyer (type "b", sex 1) and takes the MainActivity that the registration
        // moves on to.
        MainActivity main = TestServers.next(TestServers.register("b", 1, "小王", TestServers.newPhone()), MainActivity.class);
        main.findViewById(R.id.btn_meet).performClick();
        // After each click, next returns the activity of the given class that main started.
        TestServers.next(main, EditPriceActivity.class);
        main.findViewById(R.id.btn_profile).performClick();
        TestServers.next(main, ProfileActivity.class);
    }

    @Test
    public void priceShowsSellerCountPerStep() throws Exception {
        // pair leaves the buyer logged in with exactly one seller in a fresh city, so the expected
        // count is 1.
        pair();
        EditPriceActivity price = build(EditPriceActivity.class, new Intent(c, EditPriceActivity.class));
        TestServers.waitUntil(() -> "1".equals(text(price, R.id.text_countByPrice)));
        SeekBar bar = (SeekBar) price.findViewById(R.id.seekBar);
        // Moving to 0 and back to 4 on each try forces a change callback, because setting the same
        // progress again does not notify the listener.
        TestServers.waitUntil(() -> {
            bar.setProgress(0);
            bar.setProgress(4);
            return "1".equals(text(price, R.id.text_countByPrice));
        });
        price.findViewById(R.id.btn_next).performClick();
        Intent next = TestServers.next(price, MeetListActivity.class).getIntent();
        // Progress 4 is expected to carry a price of 500, together with the city code from inCity,
        // on to the match list.
        assertEquals(500, next.getIntExtra("price", 0));
        assertEquals(city, next.getStringExtra("nowAdCode"));
    }

    @Test
    public void matchListsSellerAndOpensDetail() throws Exception {
        int seller = pair();
        // meetList builds the intent the price screen would send, holding the given price and the
        // current city code.
        MeetListActivity list = build(MeetListActivity.class, meetList(300));
        View radar = list.findViewById(R.id.view_matching);
        assertEquals(View.VISIBLE, radar.getVisibility());
        // Advances the main looper's clock by three seconds so that delayed tasks due within that
        // time get to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServers.waitUntil(() -> list.findViewById(R.id.meet_count).getVisibility() == View.VISIBLE);
        assertEquals("有1个美女愿意和你见面", text(list, R.id.meet_count));
        // Once results are shown, the matching view is expected to be hidden.
        assertEquals(View.GONE, radar.getVisibility());
        View row = row((RecyclerView) list.findViewById(R.id.recyclerView), 0);
        assertEquals("小美", text(row, R.id.nickname));
        assertEquals("￥300", text(row, R.id.price));
        row.performClick();
        // The tapped row's Match reaches DetailActivity as a Serializable extra.
        Match match = (Match) TestServers.next(list, DetailActivity.class).getIntent().getSerializableExtra("match");
        assertEquals(seller, match.getId());
        assertEquals(city, match.getRegCityCode());
    }

    @Test
    public void matchingWithoutSellersShowsNoResult() throws Exception {
        // 8999 lies below the 9000–9999 codes that pair draws from, so no seller shares this city.
        inCity("8999");
        login("b", 2, "小李");
        MeetListActivity list = build(MeetListActivity.class, meetList(3000));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServers.waitUntil(() -> list.findViewById(R.id.view_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.view_matching).getVisibility());
    }

    @Test
    public void failedFixStopsPriceAndMatching() throws Exception {
        SharedPreferencesUtils.put(c, "AMAP_LOCATION", "");
        SharedPreferencesUtils.put(c, "userPortrait", "2");
        build(EditPriceActivity.class, new Intent(c, EditPriceActivity.class));
        assertEquals(c.getString(R.string.lbs_fail), ShadowToast.getTextOfLatestToast());
        // Clears the recorded toast so that the next assertion can only see the toast shown by the
        // match list.
        ShadowToast.reset();
        MeetListActivity list = build(MeetListActivity.class, meetList(300));
        assertEquals(c.getString(R.string.lbs_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.view_matching).getVisibility());
    }

    @Test
    public void fixWithoutAreaCodeAndFailedMatching() throws Exception {
        inCity("8998");
        login("b", 1, "小王");
        // In this location string the third field is empty, unlike the code + "01" that inCity
        // writes, and the price screen is expected to report zero sellers.
        SharedPreferencesUtils.put(c, "AMAP_LOCATION", "海外,海外,,1.3,103.8");
        EditPriceActivity price = build(EditPriceActivity.class, new Intent(c, EditPriceActivity.class));
        TestServers.waitUntil(() -> "0".equals(text(price, R.id.text_countByPrice)));
        // Points the match URL at a local port that is expected to refuse connections, so matching
        // fails and getData_fail is shown.
        SharedPreferencesUtils.put(c, "MATCHURL", "http://127.0.0.1:1/");
        MeetListActivity list = build(MeetListActivity.class, meetList(300));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestServers.waitUntil(() -> list.findViewById(R.id.view_matching).getVisibility() == View.GONE);
        assertEquals(c.getString(R.string.getData_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsSellerAndRecordsThenOpensOrder() throws Exception {
        int seller = pair();
        // Builds the Match the list would pass for this seller, with price 300.
        Match m = new Match();
        m.setId(seller);
        m.setRegCityCode(city);
        m.setNickName("小美");
        m.setSellerPrice(300);
        DetailActivity detail = build(DetailActivity.class, new Intent(c, DetailActivity.class).putExtra("match", m));
        RecyclerView records = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // Two rows are expected: one with the seller's nickname, and one for the life record that
        // pair uploaded.
        TestServers.waitUntil(() -> records.getAdapter().getItemCount() == 2);
        assertEquals("小美", text(row(records, 0), R.id.nickname));
        // The record was uploaded just now, so its day field shows today's day of the month.
        assertEquals(new SimpleDateFormat("dd").format(new Date()), text(row(records, 1), R.id.day));
        detail.findViewById(R.id.btn_order).performClick();
        Intent chat = started(detail);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("fromDetail", false));
        Order order = (Order) chat.getSerializableExtra("order");
        assertEquals(seller, order.getSellerId());
        assertEquals(300, order.getMoney());
        // The chat partner is addressed as "s", then the seller's city code, an underscore and the
        // seller id, for example s9123_42.
        assertEquals("s" + city + "_" + seller, chat.getStringExtra("from"));
        assertTrue(detail.isFinishing());
        // A second order for the same seller is refused while the first one is still open, and no
        // activity is started.
        DetailActivity again = build(DetailActivity.class, new Intent(c, DetailActivity.class).putExtra("match", m));
        again.findViewById(R.id.btn_order).performClick();
        TestServers.waitUntil(() -> "您还有未完成的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void detailFromChatAvatarLoadsSellerWithoutOrder() throws Exception {
        int seller = pair();
        // When opened with only a seller id, the page loads the seller itself and hides the order
        // button.
        DetailActivity detail = build(DetailActivity.class, new Intent(c, DetailActivity.class).putExtra("sellerID", seller));
        RecyclerView records = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // The adapter can still be null until the load completes, which is why it is checked for
        // null first.
        TestServers.waitUntil(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 2);
        assertEquals("小美", text(row(records, 0), R.id.nickname));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_order).getVisibility());
    }

    @Test
    public void buyerChangesIcon() throws Exception {
        login("b", 1, "小王");
        ProfileActivity profile = build(ProfileActivity.class, new Intent(c, ProfileActivity.class));
        profile.findViewById(R.id.btn_edit_info).performClick();
        RegFifthActivity fifth = TestServers.next(profile, RegFifthActivity.class);
        assertEquals(c.getString(R.string.edit_icon), text(fifth, R.id.title));
        // Taps row 5 of the icon grid. Because the position is the icon id, "5" is expected both
        // in the preference and in the server record.
        row((RecyclerView) fifth.findViewById(R.id.recyclerView), 5).performClick();
        TestServers.waitUntil(fifth::isFinishing);
        assertEquals("5", SharedPreferencesUtils.get(c, "userPortrait", ""));
        assertEquals("5", buyerInfo().optString("ubHeadm"));
    }

    @Test
    public void profileShowsSellerInfo() throws Exception {
        // Logs in as a seller (type "s") to check the profile as a seller sees it, including the
        // hidden share button.
        login("s", 2, "小美");
        ProfileActivity profile = build(ProfileActivity.class, new Intent(c, ProfileActivity.class));
        TestServers.waitUntil(() -> "小美".equals(text(profile, R.id.nickname)));
        assertEquals("你已连续和0人聊天未见面", text(profile, R.id.unmeetCount));
        assertEquals("账户余额：￥0.0", text(profile, R.id.money));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void shareToMomentsCreditsRewardShownOnRefresh() throws Exception {
        login("b", 1, "小王");
        ProfileActivity profile = build(ProfileActivity.class, new Intent(c, ProfileActivity.class));
        // Waiting for the balance text makes sure the profile has loaded before any other field is
        // read.
        TestServers.waitUntil(() -> "账户余额：￥0.0".equals(text(profile, R.id.money)));
        assertEquals("小王", text(profile, R.id.nickname));
        assertEquals("分享即得5元", text(profile, R.id.share_text));
        assertEquals(View.GONE, profile.findViewById(R.id.btn_profile).getVisibility());
        profile.findViewById(R.id.btn_share).performClick();
        // After the share, the reward is first checked on the server through buyerInfo, before the
        // screen is refreshed.
        TestServers.next(profile, WXEntryActivity.class);
        TestServers.waitUntil(() -> buyerInfo().optDouble("ubMoney") == 5);
        // The broadcast makes the profile reload, after which the balance should read 5.0.
        c.sendBroadcast(new Intent("action_profile"));
        TestServers.waitUntil(() -> "账户余额：￥5.0".equals(text(profile, R.id.money)));
    }

    @Test
    public void lifeListWithAndWithoutHeader() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        // Image paths are stored Base64-encoded, and NO_WRAP keeps line breaks out of the encoded
        // text inside the JSON literal.
        String img = Base64.encodeToString("http://127.0.0.1/1.jpg".getBytes(), Base64.NO_WRAP);
        List<LifeModel> lives = new JsonUtil(a).jsonToLifeModels("[{\"id\":4,\"images\":[\"" + img + "\"],\"createTime\":\"03-15 14:30\"},"
                + "{\"id\":3,\"images\":[\"" + img + "\",\"" + img + "\"],\"createTime\":\"12-01 09:05\"}]");
        // Seller id 7 is checked again later in the intent that the image click starts.
        RecyclerView plain = list(a, new ListGirdAdapter(a, lives, 7, "9101"));
        assertEquals(2, plain.getAdapter().getItemCount());
        View first = row(plain, 0);
        // "03-15 14:30" is split into day 15 and a month label with the time in brackets.
        assertEquals("15", text(first, R.id.day));
        assertEquals("三月（14:30）", text(first, R.id.month));
        // A record with a single image shows it in one_image and hides the nine-image grid.
        assertEquals(View.GONE, first.findViewById(R.id.gridlayout).getVisibility());
        first.findViewById(R.id.one_image).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(4, browse.getIntExtra("lifeID", 0));
        assertEquals(7, browse.getIntExtra("sellerId", 0));
        // currentIndex is 0 because the only image was the one tapped.
        assertEquals(0, browse.getIntExtra("currentIndex", -1));
        ListGirdAdapter headed = new ListGirdAdapter(a, lives, 7, "9101");
        View head = new TextView(a);
        // With a header view the adapter reports one extra item and shifts records down by one, so
        // the second record sits at row 2.
        headed.setHeaderView(head);
        RecyclerView withHead = list(a, headed);
        assertEquals(3, headed.getItemCount());
        assertSame(head, row(withHead, 0));
        View second = row(withHead, 2);
        assertEquals("十二月（09:05）", text(second, R.id.month));
        assertEquals(View.VISIBLE, second.findViewById(R.id.gridlayout).getVisibility());
    }

    /** An online seller 小美 (sex 2) with one life record, then the buyer 小王 (sex 1), in a city of their own; returns her id. */
    private int pair() throws Exception {
        // Each call takes the next code, for example 9123, so the seller and buyer of one test
        // share a city that later calls in the same run do not reuse.
        inCity("9" + String.format("%03d", cities++ % 1000));
        login("s", 2, "小美");
        // The seller's id is read right after her login, before the buyer's login overwrites
        // userId.
        int seller = (int) SharedPreferencesUtils.get(c, "userId", -1);
        RequestParams p = new RequestParams();
        // A one-byte upload named a.jpg is what creates the seller's single life record.
        p.put("file", new ByteArrayInputStream(new byte[]{1}), "a.jpg");
        post(new Constants().saveLifeRecord, p);
        login("b", 1, "小王");
        return seller;
    }

    /** Registers and logs in a user, and waits until the app moves on to her main screen. */
    private void login(String type, int sex, String name) throws Exception {
        Intent main = started(TestServers.register(type, sex, name, TestServers.newPhone()));
        // Buyers move on to MainActivity, while sellers move on to Main_S_Activity.
        assertEquals(type.equals("b") ? MainActivity.class.getName() : Main_S_Activity.class.getName(), main.getComponent().getClassName());
    }

    private void inCity(String code) {
        city = code;
        // Fields are comma-separated, and the area code is the city code with "01" appended, so
        // 9123 gives 912301.
        SharedPreferencesUtils.put(c, "AMAP_LOCATION", "某市,某省," + code + "01,30.2,120.1");
    }

    private Intent meetList(int price) {
        return new Intent(c, MeetListActivity.class).putExtra("price", price).putExtra("nowAdCode", city);
    }

    /**
     * Reads the logged-in buyer's server record, keyed by the stored userId.
     */
    private JSONObject buyerInfo() {
        RequestParams p = new RequestParams();
        p.put("ubBuyer", (int) SharedPreferencesUtils.get(c, "userId", -1));
        return post(new Constants().getBuyerInfo, p).optJSONObject("dataCollection");
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T build(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestServers.waitUntil(() -> true);
        return activity;
    }

    /**
     * Hosts an adapter in a plain activity with a linear layout manager, so rows can be laid out
     * and clicked outside any app screen.
     */
    private static RecyclerView list(Activity a, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        rv.setAdapter(adapter);
        a.setContentView(rv);
        return rv;
    }

}
