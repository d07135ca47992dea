/*
 * Holds the views of activity_exchange_integral. The constructor finds the included content view
 * under the root. IntegralListContent then looks up the balance text and the product list inside
 * that include, not across the whole root.
 */
package com.talnovex.clean.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.clean.R;

/** activity_exchange_integral: the toolbar and the included integral_list_content (balance, products). */
public class ActivityExchangeIntegralBinding extends ViewsBinding {
    public final IntegralListContent content;

    public ActivityExchangeIntegralBinding(@Nullable Object component, View root) {
        super(component, root);
        // If R.id.content is absent, findViewById returns null and the nested constructor throws a
        // NullPointerException when it searches that null view.
        content = new IntegralListContent(root.findViewById(R.id.content));
    }

    /** integral_list_content: the balance and the product list. */
    public static class IntegralListContent {
        public final TextView integralText;
        public final RecyclerView productList;

        IntegralListContent(View root) {
            integralText = root.findViewById(R.id.integral_text);
            productList = root.findViewById(R.id.product_list);
        }
    }
}
