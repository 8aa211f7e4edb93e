/*
 * Shows one list row per WithdrawRequestBean in list_withdraw_request, with transaction id,
 * amount, bank, account number, approval date and status. The caller's list is kept by reference,
 * and each row view is reused through a ViewHolder kept in its tag. Every field is set on each
 * bind, so a reused row shows no stale values.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.Beans.WithdrawRequestBean;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRequestAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    List<WithdrawRequestBean> withdrawRequestBeans = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public WithdrawRequestAdapter(Context context, List<WithdrawRequestBean> withdrawRequestBeans) {
        this.withdrawRequestBeans = withdrawRequestBeans;
        this.mContext = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return withdrawRequestBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return withdrawRequestBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Views are looked up only when a row is first inflated, and the holder is stored in the
        // tag for later binds.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_withdraw_request, viewGroup, false);
            viewHolder = new ViewHolder();
            // cache the views for the converter into the view holder
            viewHolder.txnId = view.findViewById(R.id.txnId_withdrawRequest);
            viewHolder.amount = view.findViewById(R.id.amount_withdrawRequest);
            viewHolder.bankName = view.findViewById(R.id.bankName_withdrawRequest);
            viewHolder.accNum = view.findViewById(R.id.accNum_withdrawRequest);
            viewHolder.appDate = view.findViewById(R.id.approveDate_withdrawRequest);
            viewHolder.status = view.findViewById(R.id.status_withdrawRequest);

            view.setTag(viewHolder);
        } else {
            // get the holder from converter
            viewHolder = (ViewHolder) view.getTag();
        }
        WithdrawRequestBean withdrawRequestBean = (WithdrawRequestBean) getItem(position);
        viewHolder.txnId.setText(withdrawRequestBean.getTxnid());
        // The amount goes through String.valueOf so that a numeric value is shown as text and not
        // taken as a resource id.
        viewHolder.amount.setText(String.valueOf(withdrawRequestBean.getAmount()));

        // String.valueOf shows a null bank as the text "null", while the other string fields are
        // passed to setText unchanged.
        viewHolder.bankName.setText(String.valueOf(withdrawRequestBean.getBank()));
        viewHolder.accNum.setText(withdrawRequestBean.getAc());
        viewHolder.appDate.setText(withdrawRequestBean.getAdate());
        viewHolder.status.setText(withdrawRequestBean.getStattus());

        Log.d("bank...", withdrawRequestBean.getBank());
        return view;
    }

    /**
     * This is an inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        TextView txnId;
        TextView amount;
        TextView bankName;
        TextView accNum;
        TextView appDate;
        TextView status;
    }
}
