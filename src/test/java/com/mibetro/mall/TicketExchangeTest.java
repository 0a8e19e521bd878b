/*
 * Tests the goods exchange form opened with the extras TicketDetailActivity sends. One test checks
 * a full exchange that deducts points and stores an order, one checks a refusal for too few points
 * and a network failure, and one checks the order of the field checks. SpUtils.setIsVer marks the
 * phone as verified; without it, submit sends the user to phone authentication instead. next
 * expects a new toast, and confirm accepts the dialog and returns its message. orders counts the
 * server's stored orders, which start with one seeded order.
 */
package com.mibetro.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mibetro.R;
import com.mibetro.activity.MainActivity;
import com.mibetro.activity.MyInfoActivity;
import com.mibetro.activity.PhoneAuthenticateActivity;
import com.mibetro.activity.TicketExchageActivity;
import com.mibetro.model.UserInfoBean;
import com.mibetro.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TicketExchangeTest extends MallTestBase {

    /** The form as TicketDetailActivity opens it for goods id (seed: 1 real 100 points, 3 virtual 200 points). */
    private TicketExchageActivity openForm(UserInfoBean.DataBean user, int id, String title, int points, int typeId) {
        // The image path is built from the id, for example id 3 gives "/uploads/goods3.png".
        Bundle extras = new Bundle();
        extras.putInt("id", id);
        extras.putString("ticket_image", "/uploads/goods" + id + ".png");
        extras.putString("ticket_title", title);
        extras.putInt("ticket_money", points);
        extras.putInt("type_id", typeId);
        extras.putSerializable("user", user);
        Intent intent = new Intent(context(), TicketExchageActivity.class).putExtras(extras);
        return Robolectric.buildActivity(TicketExchageActivity.class, intent).setup().get();
    }

    private static void fill(TicketExchageActivity form, String receiver, String phone, String address) {
        ((EditText) form.findViewById(R.id.edit_receiver)).setText(receiver);
        ((EditText) form.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edit_address)).setText(address);
    }

    /** Taps "确认兑换" and gives the toast it shows (a new one must appear). */
    private static String next(TicketExchageActivity form) {
        // Comparing counts shows that this tap raised a new toast, not that an earlier toast is
        // still the latest.
        int before = ShadowToast.shownToastCount();
        form.findViewById(R.id.bt_next).performClick();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps "确认兑换" and confirms the dialog; gives the dialog's message. */
    private static String confirm(TicketExchageActivity form) {
        form.findViewById(R.id.bt_next).performClick();
        // The message is read before the button is clicked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The exchange goes ahead after BUTTON_NEGATIVE, as the success test shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the click before the message is returned.
        ShadowLooper.idleMainLooper();
        return message;
    }

    private int orders() {
        synchronized (server.store()) {
            return server.store().ordersHeld().size();
        }
    }

    @Test
    public void exchangeDeductsPointsAndRecordsTheOrder() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        // Marks the phone as verified, so submit leads to the confirmation dialog.
        SpUtils.setIsVer(context(), 1);
        TicketExchageActivity form = openForm(user, 1, "帆布袋", 100, 1);
        // The balance before the exchange; the 400 checked later is 500 − 100 × 1.
        assertEquals("500", ((TextView) form.findViewById(R.id.tv_available_money)).getText().toString());
        fill(form, "小明", "13800000001", "北京市海淀区");
        assertEquals("您选择兑换帆布袋将扣除100元饭票", confirm(form));
        waitUntil(() -> "恭喜您，兑换成功。请您耐心等候礼品的到来!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        synchronized (server.store()) {
            assertEquals(400, server.store().pointsOf("xiaoming"));
            List<JsonObject> held = server.store().ordersHeld();
            JsonObject order = held.get(held.size() - 1);
            // Two orders are held: the seeded one and the new one, which is last.
            assertEquals(2, held.size());
            assertEquals(1, order.get("gid").getAsInt());
            assertEquals(1, order.get("count").getAsInt());
            assertEquals("北京市海淀区", order.get("address").getAsString());
            assertEquals("小明", order.get("consignee").getAsString());
        }
    }

    @Test
    public void tooFewPointsIsRefusedAndANetworkErrorIsShown() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        SpUtils.setIsVer(context(), 1);
        TicketExchageActivity form = openForm(user, 3, "话费10元", 200, 2);
        // Two taps raise the count from 1 to 3, so the dialog shows 3 × 200 = 600. That is more
        // than the 500 available, so the exchange is refused with a toast after confirmation.
        form.findViewById(R.id.iv_add).performClick();
        form.findViewById(R.id.iv_add).performClick();
        assertEquals("3", ((TextView) form.findViewById(R.id.tv_num)).getText().toString());
        // The address is left empty, yet the dialog still opens for goods with type_id 2. For the
        // type 1 form in formChecksEachField, an empty address is refused.
        fill(form, "小明", "13800000001", "");
        assertEquals("您选择兑换话费10元将扣除600元饭票", confirm(form));
        assertEquals("抱歉哦，您的饭票不足以兑换此礼品!", ShadowToast.getTextOfLatestToast());
        // Two reductions bring the count back to 1, and 200 fits within the 500 available.
        form.findViewById(R.id.iv_reduce).performClick();
        form.findViewById(R.id.iv_reduce).performClick();
        // With the server stopped, the confirmed exchange fails and shows the network toast.
        server.stop();
        assertEquals("您选择兑换话费10元将扣除200元饭票", confirm(form));
        waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded order remains: neither the refused nor the failed exchange added one.
        assertEquals(1, orders());
    }

    @Test
    public void formChecksEachField() throws Exception {
        UserInfoBean.DataBean user = loginUser("xiaoming");
        TicketExchageActivity form = openForm(user, 1, "帆布袋", 100, 1);
        fill(form, "小明", "13800000001", "北京市海淀区");

        // Reducing below 1 is refused with a toast, and the count stays at 1.
        assertEquals("请输入一个大于1的数字", reduce(form));
        assertEquals("1", ((TextView) form.findViewById(R.id.tv_num)).getText().toString());

        // Without verification, submit stops here and opens PhoneAuthenticateActivity with the
        // number typed into the form.
        assertEquals("您的手机未进行认证哦,必须认证完手机才能兑换哦", next(form));
        Intent auth = shadowOf(form).getNextStartedActivity();
        assertEquals(PhoneAuthenticateActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("13800000001", auth.getStringExtra("phone"));
        // Once the phone is verified, the next submits reach the field checks.
        SpUtils.setIsVer(context(), 1);

        fill(form, "", "13800000001", "北京市海淀区");
        assertEquals("请填写正确的收货人姓名", next(form));
        // Whitespace alone is refused; the next case shows that a number beginning 12 is refused
        // too.
        fill(form, "小明", " ", "北京市海淀区");
        assertEquals("请填写正确的手机号码", next(form));
        fill(form, "小明", "12800000001", "北京市海淀区");
        assertEquals("请填写正确的手机号码", next(form));
        fill(form, "小明", "13800000001", "");
        assertEquals("请填写正确的收货地址", next(form));
        // None of the refused submits opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Changes the local bean only. A form opened for a user without a phone sends them to
        // MyInfoActivity before any field check.
        user.setPhone("");
        TicketExchageActivity noPhone = openForm(user, 1, "帆布袋", 100, 1);
        assertEquals("请完善您的个人信息，切勿忘记验证手机号码哦", next(noPhone));
        assertEquals(MyInfoActivity.class.getName(),
                shadowOf(noPhone).getNextStartedActivity().getComponent().getClassName());
        // The whole test adds no order.
        assertEquals(1, orders());
    }

    /**
     * Unlike next, this does not check that a new toast appeared; it returns whatever toast is
     * latest.
     */
    private static String reduce(TicketExchageActivity form) {
        form.findViewById(R.id.iv_reduce).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
