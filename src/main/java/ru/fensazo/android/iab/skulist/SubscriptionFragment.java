/*
 * Shows the store's subscriptions in a plain ListView. The billing provider may arrive before or
 * after the view exists. setBillingProvider loads product details only once the adapter exists,
 * and onCreateView loads them if the provider is already set, so the query runs once both are in
 * place. Each result replaces skuDetails, and refresh rebuilds the rows, marking those whose
 * product id matches a held purchase. Rows and skuDetails share positions, so a tap buys the
 * product at the same index.
 */
package ru.fensazo.android.iab.skulist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import ru.fensazo.android.R;
import ru.fensazo.android.iab.billing.BillingProvider;

/**
 * Subscription list: each subscription the store offers with its price, the ones held marked;
 * a tap starts the store's purchase flow.
 */
public class SubscriptionFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
    }

    public BillingProvider billingProvider;
    public List<Purchase> purchases;
    /**
     * Starts empty so refresh works before details arrive; each query result replaces it whole.
     */
    public List<SkuDetails> skuDetails = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
        refresh();
    }

    public void setBillingProvider(BillingProvider billingProvider) {
        this.billingProvider = billingProvider;
        if (adapter != null) loadSkuDetails();
    }

    /**
     * Sets an empty Bundle when no arguments exist, so getArguments() is not null afterwards.
     */
    public final void ensureArguments() {
        if (getArguments() == null)
            setArguments(new Bundle());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.subscriptions_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            // Taps are ignored until a provider is set.
            if (billingProvider != null)
                billingProvider.getBillingManager().initiatePurchaseFlow(skuDetails.get(position));
        });
        if (billingProvider != null) loadSkuDetails();
        return view;
    }

    public final void loadSkuDetails() {
        billingProvider.getBillingManager().querySkuDetailsAsync((billingResult, list) -> {
            // A null list keeps the previous details and rows.
            if (list != null) {
                skuDetails = list;
                refresh();
            }
        });
    }

    public final void refresh() {
        // Without an adapter there is nothing to fill; the rows are built once details load after
        // onCreateView.
        if (adapter == null) return;
        adapter.clear();
        for (SkuDetails details : skuDetails) {
            String row = details.getTitle() + " - " + details.getPrice();
            if (purchases != null) {
                for (Purchase p : purchases) {
                    // A matching purchase appends the subscription_active string. The loop does
                    // not stop at the first match, so each matching purchase appends it again.
                    if (p.getSku().equals(details.getSku())) row += " " + adapter.getContext().getString(R.string.subscription_active);
                }
            }
            adapter.add(row);
        }
    }
}
