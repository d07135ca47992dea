package com.talnovex.clean.module.integral;

import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.tab;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.dialog.widget.NormalListDialog;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Points from the My tab: the products and the balance from the stand-in; an exchange spends points, one beyond them asks for tasks. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeIntegralActivityTest extends MomentsCase {

    @Test
    public void anExchangeLowersTheBalanceAndOneBeyondItOffersTasks() throws Exception {
        int me = user("wx-me", true);
        server.store().user(me).integral = 60;
        MainActivity main = tab(R.id.tab_my);
        main.findViewById(R.id.points).performClick();
        ExchangeIntegralActivity screen = Robolectric.buildActivity(ExchangeIntegralActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_list);
        TextView balance = screen.findViewById(R.id.integral_text);
        await(screen, () -> products.getAdapter() != null && products.findViewHolderForAdapterPosition(2) != null
                && balance.getText().toString().equals("我的积分: 60"));
        assertEquals("50积分", ((TextView) products.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.score)).getText().toString());

        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(screen, () -> balance.getText().toString().equals("我的积分: 10"));
        assertEquals(10, server.store().user(me).integral);

        products.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(screen, () -> ShadowDialog.getLatestDialog() instanceof NormalListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, server.store().user(me).integral);
    }
}
