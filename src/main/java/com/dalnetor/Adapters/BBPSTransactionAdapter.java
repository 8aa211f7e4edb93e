/*
 * Adapter that fills list_bbps_transaction rows from a list of BBPSTransactionBean. getView
 * inflates a row only when no recycled view is offered. It caches the row's eight TextViews in a
 * ViewHolder stored as the view's tag, then copies the bean at that position into them.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.Beans.BBPSTransactionBean;
import com.dalnetor.R;

import java.util.List;

/**
 * Binds each BBPSTransactionBean to a list_bbps_transaction row. Row views are reused through a
 * ViewHolder kept in the tag.
 */
public class BBPSTransactionAdapter extends BaseAdapter {

    /**
     * The list is held by reference; a caller that changes it must call notifyDataSetChanged for
     * the rows to update.
     */
    private List<BBPSTransactionBean> bbpsTransactionBeans;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public BBPSTransactionAdapter(Context context, List<BBPSTransactionBean> bbpsTransactionBeans) {
        this.bbpsTransactionBeans = bbpsTransactionBeans;
        this.mContext = context;
        // The inflater is looked up once here instead of once per row.
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return bbpsTransactionBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return bbpsTransactionBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available; otherwise the old row and its holder are
        // reused, which skips inflating and the findViewById lookups.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_bbps_transaction, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.servicename = view.findViewById(R.id.servicename_bbps);
            viewHolder.paydate = view.findViewById(R.id.paydate_bbps);
            viewHolder.account_no = view.findViewById(R.id.account_no_bbps);
            viewHolder.agent_id = view.findViewById(R.id.agent_id_bbps);
            viewHolder.opr_id = view.findViewById(R.id.opr_id_bbps);
            viewHolder.trans_amt = view.findViewById(R.id.trans_amt_bbps);
            viewHolder.commission = view.findViewById(R.id.commission_bbps);
            viewHolder.status = view.findViewById(R.id.status_bbps);
            // Storing the holder as the tag lets the else branch get the cached TextViews back
            // with one getTag call.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BBPSTransactionBean bean = (BBPSTransactionBean) getItem(position);
        viewHolder.servicename.setText(bean.getServicename());
        viewHolder.paydate.setText(bean.getPaydate());
        viewHolder.account_no.setText(bean.getAccount_no());
        viewHolder.agent_id.setText(bean.getAgent_id());
        viewHolder.opr_id.setText(bean.getOpr_id());
        // Numbers are turned into text first; setText with a number would read a resource id.
        viewHolder.trans_amt.setText(String.valueOf(bean.getTrans_amt()));
        viewHolder.commission.setText(String.valueOf(bean.getCommission()));
        viewHolder.status.setText(bean.getStatus());
        return view;
    }

    /**
     * The holder keeps one reference to each TextView of a row, in the same order as the ids
     * looked up above.
     */
    class ViewHolder {
        TextView servicename;
        TextView paydate;
        TextView account_no;
        TextView agent_id;
        TextView opr_id;
        TextView trans_amt;
        TextView commission;
        TextView status;
    }
}
