/*
 * Shows one list row per WalletTransactionBean in list_wallet_transaction, with date, amount,
 * debit or credit label, balance and narration. The caller's list is kept by reference, so the
 * rows follow its current contents. Row views are reused through a ViewHolder kept in each view's
 * tag.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.Beans.WalletTransactionBean;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.List;

public class WalletTransactionAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    List<WalletTransactionBean> walletTransactionBeans = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public WalletTransactionAdapter(Context context, List<WalletTransactionBean> walletTransactionBeans) {
        this.walletTransactionBeans = walletTransactionBeans;
        this.mContext = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return walletTransactionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return walletTransactionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and searched for its five views. A reused row gets its holder
        // from the tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_wallet_transaction, viewGroup, false);
            viewHolder = new ViewHolder();
            // cache the views for the converter into the view holder
            viewHolder.date = view.findViewById(R.id.date_walletTransaction);
            viewHolder.amount = view.findViewById(R.id.amount_walletTransaction);
            viewHolder.factor = view.findViewById(R.id.factor_walletTransaction);
            viewHolder.balance = view.findViewById(R.id.balance_walletTransaction);
            viewHolder.narration = view.findViewById(R.id.narration_walletTransaction);
            view.setTag(viewHolder);
        } else {
            // get the holder from converter
            viewHolder = (ViewHolder) view.getTag();
        }
        WalletTransactionBean walletTransactionBean = (WalletTransactionBean) getItem(position);
        viewHolder.date.setText(walletTransactionBean.getDate());
        // String.valueOf turns a numeric amount into its text, and setText would read a bare int
        // as a resource id.
        viewHolder.amount.setText(String.valueOf(walletTransactionBean.getAmount()));
        // Matching ignores case, so "dr" and "DR" both show as Debited. Any other value leaves the
        // field as it was, so a reused row keeps the label it showed before.
        if(walletTransactionBean.getFactor().equalsIgnoreCase("Dr")){
            viewHolder.factor.setText("Debited");
        } else if(walletTransactionBean.getFactor().equalsIgnoreCase("Cr")){
            viewHolder.factor.setText("Credited");
        }

        // Like the amount, the balance is turned into text before it is set.
        viewHolder.balance.setText(String.valueOf(walletTransactionBean.getBalance()));
        viewHolder.narration.setText(walletTransactionBean.getNarration());

        Log.d("date...", walletTransactionBean.getDate());
        return view;
    }

    /**
     * This is an inner class, so each holder keeps a reference to the adapter that created it.
     */
    class ViewHolder {
        TextView date;
        TextView amount;
        TextView factor;
        TextView balance;
        TextView narration;
    }
}
