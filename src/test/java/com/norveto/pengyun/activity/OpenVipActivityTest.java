/*
 * A single test opens OpenVipActivity as a freshly logged-in user, using PayActivityTest.login,
 * and checks the server's card prices and the user's phone, id and VIP notice. It then checks each
 * button by the intent it starts. The pay intents are checked card by card, and the protocol page
 * is built from its intent and waited on. For activation only the target class is checked.
 */
package com.norveto.pengyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.norveto.pengyun.Wait.text;

import android.app.Activity;
import android.content.Intent;

import com.norveto.pengyun.R;
import com.norveto.pengyun.Wait;
import com.norveto.pengyun.bean.VipCardBean;
import com.norveto.pengyun.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the open-VIP screen shows the server's card types and the user, and leads to the protocol, payment and activation. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipActivityTest {

    @Test
    public void showsBothCardsAndOpensProtocolPaymentAndActivation() {
        String phone = PayActivityTest.login();
        Activity open = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        // Card types arrive from the server, so the test waits on the year price. The month price
        // is then checked without a further wait.
        assertTrue(Wait.until(() -> text(open, R.id.openVipCardYearTypePrice).contains("298")));
        assertTrue(text(open, R.id.openVipCardMonthTypePrice).endsWith("¥30"));
        assertEquals("年卡365天", text(open, R.id.openVipCardYearType));
        assertEquals(phone, text(open, R.id.openVipPhone));
        assertEquals("用户ID:" + SharedData.readString(open, "userId"), text(open, R.id.openVipId));
        assertEquals("您还没有开通VIP", text(open, R.id.openVipUserInfoTxt));

        // the year card is chosen first; the month card once its row is tapped
        String[][] cards = {{"2", "VIP年卡", "298"}, {"1", "VIP月卡", "30"}};
        for (String[] card : cards) {
            if (card[0].equals("1")) open.findViewById(R.id.openVipCardMonthRl).performClick();
            open.findViewById(R.id.openVipPayBtn).performClick();
            // getNextStartedActivity removes the intent, so each iteration and each later button
            // sees only its own.
            Intent pay = shadowOf(open).getNextStartedActivity();
            assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
            // PayActivity receives the card as a serializable VipCardBean together with a separate
            // cardType name.
            VipCardBean bean = (VipCardBean) pay.getSerializableExtra("vipCard");
            assertEquals(card[0], bean.getTypeId());
            assertEquals(card[2], bean.getValue());
            assertEquals(card[1], pay.getStringExtra("cardType"));
        }

        open.findViewById(R.id.openVipUserInfoBtn).performClick();
        Intent protocol = shadowOf(open).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ProtocolActivity.class, protocol).setup().get();
        // The protocol text loads asynchronously, so the page is polled until the VIP agreement
        // appears.
        assertTrue(Wait.until(() -> text(page, R.id.activity_protocol_content).contains("VIP会员服务协议")));

        open.findViewById(R.id.openVipActiveBtn).performClick();
        assertEquals(ActiveActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }
}
