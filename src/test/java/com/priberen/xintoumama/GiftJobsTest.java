/*
 * Robolectric tests that log in as the seeded account, open the gift exchange and logistics
 * screens, wait for their asynchronously loaded lists, and compare row cells and dialog fields
 * with the server's seeded data. `list` and `row` read a ListView by building each row through its
 * adapter. `logistics` and `tapInfo` prepare the logistics screen and return the dialog a
 * delivery's info button opens. The logistics tests also read the server state's account, and they
 * check its fields only after the dialog has closed and the toast has appeared.
 */
package com.priberen.xintoumama;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberen.xintoumama.activity.GiftExchangeDetailsActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.LogisticsInformationActivity;
import com.priberen.xintoumama.standin.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Gift exchange details (the gift button of the home page header) and the logistics of the deliveries. */
public class GiftJobsTest extends AppTestBase {
    /** Seed: 张伟, with four exchanges, three deductions and three deliveries (the second shipped). */
    private static final String SEED = "13800138000";



    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.mListView);
    }

    /** The shown cells of a gift row (tv_0 … tv_6). */
    private static List<String> row(ListView list, int position) {
        // Builds the row from the adapter with no convert view, so the cells reflect the bound
        // data even when the ListView has laid out no children.
        View row = list.getAdapter().getView(position, null, list);
        int[] ids = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6};
        List<String> cells = new ArrayList<>();
        for (int id : ids) {
            TextView cell = (TextView) row.findViewById(id);
            // Only visible cells are kept, so a tab that hides a column yields a shorter list; the
            // deduction tab's rows give five strings instead of seven.
            if (cell.getVisibility() == View.VISIBLE) {
                cells.add(cell.getText().toString());
            }
        }
        return cells;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Shifts today by the offset in days; `day(-1)` is yesterday, formatted yyyy/MM/dd in the
        // default locale and time zone, as the rows show their dates.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
    }


    /** The logistics screen with its three deliveries loaded. */
    private LogisticsInformationActivity logistics() throws Exception {
        login(SEED);
        final LogisticsInformationActivity a = launch(LogisticsInformationActivity.class, new Intent());
        // Loading is asynchronous, so the helper polls until all three seeded deliveries are in
        // the adapter before any test reads a row.
        waitUntil(() -> list(a).getAdapter().getCount() == 3);
        return a;
    }

    /** Taps the info button of a delivery row; returns the LogisticsInfoDialog it opens. */
    private Dialog tapInfo(LogisticsInformationActivity a, int position) {
        View row = list(a).getAdapter().getView(position, null, list(a));
        row.findViewById(R.id.tv_info).performClick();
        // Takes the most recently created dialog, which assumes the click opened the info dialog
        // synchronously.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void giftExchangeListsTheExchangesNewestFirst() throws Exception {
        login(SEED);
        final HomeMainActivity home = launch(HomeMainActivity.class, new Intent());
        waitUntil(() -> text(home, R.id.tv_name).length() > 0);
        click(home, R.id.img_gift);
        Intent next = nextStarted(home);
        assertEquals(GiftExchangeDetailsActivity.class.getName(), next.getComponent().getClassName());
        final GiftExchangeDetailsActivity a = launch(GiftExchangeDetailsActivity.class, next);
        assertEquals("礼品兑换", text(a, R.id.tv_barTitle));
        // Four rows means all seeded exchanges are in; row 0, dated yesterday, is the newest and
        // row 3 holds EX1004, the oldest.
        waitUntil(() -> list(a).getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("刘洋", "13800138004", "保温杯", "EX1001", day(-1), "59.00", "到店兑换"), row(list(a), 0));
        assertEquals("EX1004", row(list(a), 3).get(3));

        click(a, R.id.tv_barRight);
        assertEquals(LogisticsInformationActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void giftExchangeTabSwitchShowsTheDeductions() throws Exception {
        login(SEED);
        final GiftExchangeDetailsActivity a = launch(GiftExchangeDetailsActivity.class, new Intent());
        waitUntil(() -> list(a).getAdapter().getCount() == 4);
        click(a, R.id.fra_tab1);
        // The tab click reloads the same ListView, so waiting for three rows rather than four
        // tells the deductions apart from the exchanges.
        waitUntil(() -> list(a).getAdapter().getCount() == 3);
        assertEquals("抵扣金额", text(a, R.id.tv_3));
        // The header's tv_5 is gone on this tab, matching the five visible cells per deduction
        // row.
        assertEquals(View.GONE, a.findViewById(R.id.tv_5).getVisibility());
        assertEquals(Arrays.asList("赵敏", "13800138003", "DK2001", "20.00", day(-2)), row(list(a), 0));
        assertEquals("15.50", row(list(a), 2).get(3));
    }

    @Test
    public void filledExpressInfoIsStoredAndTheDeliveryShowsShipped() throws Exception {
        LogisticsInformationActivity a = logistics();
        assertEquals("物流信息", text(a, R.id.tv_barTitle));
        View first = list(a).getAdapter().getView(0, null, list(a));
        assertEquals("定制雨伞", ((TextView) first.findViewById(R.id.tv_goods)).getText().toString());
        assertEquals("填写物流信息", ((TextView) first.findViewById(R.id.tv_info)).getText().toString());

        Dialog d = tapInfo(a, 0);
        assertEquals("填写物流信息", text(d, R.id.tv_title));
        assertEquals("王芳", text(d, R.id.tv_name));
        ((TextView) d.findViewById(R.id.ed_company)).setText("中通快递");
        ((TextView) d.findViewById(R.id.ed_companyNo)).setText(" ZT7788990011 ");
        // The number was typed with spaces around it; the stored value below is expected without
        // them, so the dialog trims its input before sending.
        d.findViewById(R.id.tv_submit).performClick();
        final Account.Logistics delivery = server.state().account(SEED).logistics.get(0);
        // The delivery's fields are compared only after the dialog has closed and the success
        // toast has appeared, so the submit has completed.
        waitUntil(() -> !d.isShowing() && "填写物流信息成功".equals(toastText()));
        // Status 1 is the shipped state on the server; the reloaded list shows it as 已发货.
        assertEquals("中通快递|ZT7788990011|1", delivery.expressName + "|" + delivery.expressNo + "|" + delivery.status);

        // the reloaded list shows it shipped, and its info opens read-only with the stored company and number
        waitUntil(() -> "已发货".equals(((TextView) list(a).getAdapter().getView(0, null, list(a))
                .findViewById(R.id.tv_info)).getText().toString()));
        Dialog view = tapInfo(a, 0);
        assertEquals("查看物流信息", text(view, R.id.tv_title));
        assertEquals("中通快递", text(view, R.id.ed_company));
        assertEquals("ZT7788990011", text(view, R.id.ed_companyNo));
        // A shipped delivery's dialog shows the stored values with the company field disabled and
        // the submit button invisible, so it cannot be sent again.
        assertFalse(view.findViewById(R.id.ed_company).isEnabled());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_submit).getVisibility());
    }

    @Test
    public void emptyExpressNumberIsRefusedByTheDialog() throws Exception {
        LogisticsInformationActivity a = logistics();
        Dialog d = tapInfo(a, 2);
        ((TextView) d.findViewById(R.id.ed_company)).setText("圆通速递");
        ((TextView) d.findViewById(R.id.ed_companyNo)).setText("   ");
        // A number made only of spaces counts as empty and is refused with a toast.
        d.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入物流单号", toastText());
        assertTrue(d.isShowing());
        // Had a request been sent, a loading dialog would be the latest dialog; the same instance
        // proves none was created.
        assertSame(d, ShadowDialog.getLatestDialog());   // no loading dialog: nothing was sent
        Account.Logistics delivery = server.state().account(SEED).logistics.get(2);
        // The third delivery on the server is unchanged: still status 0 with no number.
        assertEquals(0, delivery.status);
        assertNull(delivery.expressNo);
    }
}
