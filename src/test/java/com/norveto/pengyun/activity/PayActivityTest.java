/*
 * Tests PayActivity from order creation to the result page for both payment ways. open starts the
 * activity with the extras the open-VIP screen sends and waits for the order number. pay taps a
 * way, and for WeChat it also runs WXPayEntryActivity. order and vipLesson read server state back.
 * PayTask.cashier and WXAPIFactory.cashier are static hooks: a test sets them to lambdas that
 * confirm payment at the Backend, and the @After resets both so later tests find them answering
 * unpaid.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norveto.pengyun.Wait.text;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.norveto.pengyun.Backend;
import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.request.RequestData;
import com.norveto.pengyun.util.SharedData;
import com.norveto.pengyun.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 2: paying a card with Alipay or WeChat; the stand-ins answer unpaid unless the test's own cashier pays. */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    /** Logs a fresh account in through the app's LoginManager; returns its phone number. */
    static String login() {
        // Each call registers a new number, so every caller and every loop pass gets its own
        // account without VIP.
        String phone = Backend.register(Backend.newPhone(), "abc123");
        Wait.logIn(phone, "abc123");
        return phone;
    }

    @After
    public void unpaidAgain() {
        // Both hooks are static, so resetting them after every test keeps a paying cashier from
        // reaching the next test.
        PayTask.cashier = PayTask.UNPAID;
        WXAPIFactory.cashier = WXAPIFactory.UNPAID;
    }

    /** Opens PayActivity for a card as the open-VIP screen does and waits for the server's order id. */
    private static PayActivity open(String typeId, String price, String name) {
        VipCardBean card = new VipCardBean();
        card.setTypeId(typeId);
        card.setValue(price);
        card.setTypeName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("vipCard", card).putExtra("cardType", name);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The order number is shown only after the server creates the order, so its prefix marks
        // the page as ready to pay.
        assertTrue(Wait.until(() -> text(pay, R.id.pay_purcharseId).startsWith("订单编号：")));
        return pay;
    }

    /** Taps a payment way; for WeChat the result page the WeChat app starts is run as a device would. */
    private static Intent pay(PayActivity pay, boolean wx) {
        pay.findViewById(wx ? R.id.payWeChat : R.id.payAli).performClick();
        if (wx) {
            // On the WeChat path the result page is started as an activity. Building it from that
            // intent plays the part of the WeChat app opening it, and it must finish itself right
            // after setup.
            assertTrue(Wait.until(() -> shadowOf(pay).peekNextStartedActivity() != null));
            Intent result = shadowOf(pay).getNextStartedActivity();
            assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
            ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup();
            assertTrue(entry.get().isFinishing());
        }
        // The Alipay path either starts a result page or finishes PayActivity, as in the unpaid
        // test. The returned intent is null when nothing was started.
        assertTrue(Wait.until(() -> shadowOf(pay).peekNextStartedActivity() != null || pay.isFinishing()));
        return shadowOf(pay).getNextStartedActivity();
    }

    /** The order as the server holds it (getPurchaseOrderInfo's reply). */
    private static String order(String purchaseId) {
        Wait.Reply reply = new Wait.Reply();
        RequestData.getPurchaseOrderInfo(RuntimeEnvironment.getApplication(), reply, 0, purchaseId);
        // The raw reply text is returned so that tests can match fields in it as a string.
        return reply.await();
    }

    /** The server's entry for a VIP lesson (c101's v1012) as the logged-in user gets it. */
    private static String vipLesson() {
        Wait.Reply reply = new Wait.Reply();
        Application app = RuntimeEnvironment.getApplication();
        RequestData.requestCourseVideoList(app, "c101", SharedData.readString(app, "userId"), reply, 0);
        String list = reply.await();
        // Cutting from the v1012 key to the v1013 key keeps only that lesson's entry, so the .mp4
        // checks cannot match another lesson.
        return list.substring(list.indexOf("v1012"), list.indexOf("v1013"));
    }

    private static String purchaseId(PayActivity pay) {
        // Removing the label prefix leaves just the purchase id.
        return text(pay, R.id.pay_purcharseId).substring("订单编号：".length());
    }

    @Test
    public void unpaidAnswersFailAndTheOrdersStayUnpaid() {
        login();
        PayActivity ali = open("1", "30", "VIP月卡");
        String aliId = purchaseId(ali);
        // The order the server created carries the card's price, "30".
        assertTrue(order(aliId).contains("\"price\":\"30\""));
        // An unpaid Alipay answer shows a toast and closes the page without starting a result
        // page.
        pay(ali, false);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ali.isFinishing());

        PayActivity wx = open("2", "298", "VIP年卡");
        String wxId = purchaseId(wx);
        Intent fail = pay(wx, true);
        // An unpaid WeChat answer instead leads to SuccessActivity, which shows the pay_fail text.
        assertEquals(SuccessActivity.class.getName(), fail.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SuccessActivity.class, fail).setup().get();
        assertEquals(page.getString(R.string.pay_fail), text(page, R.id.paySuccessTxt));

        for (String id : new String[] {aliId, wxId})  // reported failed (status 2), never paid
            assertTrue(Wait.until(() -> order(id).matches(".*\"code\":\"3016\".*\"status\":2.*")));
        assertFalse(SharedData.readBoolean(page, "isVip"));
        // A non-VIP user's entry for the VIP lesson carries no video URL.
        assertFalse(vipLesson().contains(".mp4"));
    }

    @Test
    public void aTestCashierThatPaysMakesTheUserVip() {
        // Each row holds the type id, price, card name, payment channel and the expected number of
        // days left.
        String[][] ways = {{"1", "30", "VIP月卡", "alipay", "31"}, {"2", "298", "VIP年卡", "wxpay", "365"}};
        for (String[] way : ways) {
            // Each pass logs in a fresh account, so the year card's days are not added to the
            // month card's.
            login();
            PayActivity pay = open(way[0], way[1], way[2]);
            String id = purchaseId(pay);
            // Both cashiers are set on every pass, though only the channel's own is reached. The
            // Alipay one also checks that the order string names this purchase as out_trade_no.
            PayTask.cashier = orderInfo -> {
                assertTrue(orderInfo.contains("out_trade_no=\"" + id + "\""));
                Backend.confirmPayment(id, "alipay");
                return "9000";
            };
            // The WeChat cashier checks the request's fixed package value and that the prepay id,
            // nonce, timestamp and signature are filled before it confirms the order.
            WXAPIFactory.cashier = req -> {
                assertEquals("Sign=WXPay", req.packageValue);
                assertTrue(req.prepayId.startsWith("wx") && req.nonceStr != null && req.timeStamp != null && req.sign != null);
                Backend.confirmPayment(id, "wxpay");
                return 0;
            };
            Intent done = pay(pay, way[3].equals("wxpay"));
            assertEquals(SuccessActivity.class.getName(), done.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(SuccessActivity.class, done).setup().get();
            assertEquals(page.getString(R.string.buy_success), text(page, R.id.paySuccessTxt));
            // A paid order shows code 2002 and status 1, where the unpaid test saw 3016 and 2, and
            // the result is not polled.
            assertTrue(order(id).matches(".*\"code\":\"2002\".*\"status\":1.*"));

            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The me tab shows the VIP info. The wait's result is not asserted, so the text
            // comparison below is what fails if the info never appears.
            main.findViewById(R.id.meBtn).performClick();
            Wait.until(() -> main.findViewById(R.id.meVipInfoTxt) != null);
            assertEquals("您的VIP还有" + way[4] + "天到期", text(main, R.id.meVipInfoTxt));
            // After payment the VIP lesson's entry carries a video URL with a token.
            assertTrue(vipLesson().contains(".mp4?token="));
        }
    }
}
