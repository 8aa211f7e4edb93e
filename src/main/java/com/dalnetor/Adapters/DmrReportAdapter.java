package com.dalnetor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.Activities.DmrReport;
import com.dalnetor.Beans.DmrReportBean;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds each DmrReportBean to a list_dmr_report row, and filters the rows by date or sender
 * mobile. Row views are reused through a ViewHolder kept in the tag.
 */
public class DmrReportAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    // The rows shown: the caller's list, which filter empties and refills.
    private ArrayList<DmrReportBean> datalist;
    // A copy of every row, kept for filtering.
    private ArrayList<DmrReportBean> arraylist;

    public DmrReportAdapter(Context context, ArrayList<DmrReportBean> datalist) {
        this.mContext = context;
        this.datalist = datalist;
        this.layoutInflater = LayoutInflater.from(context);
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(datalist);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_dmr_report, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.date = view.findViewById(R.id.date_dmr);
            viewHolder.memid = view.findViewById(R.id.memid_dmr);
            viewHolder.sender_mob = view.findViewById(R.id.sender_mob_dmr);
            viewHolder.receiver_name = view.findViewById(R.id.receiver_name_dmr);
            viewHolder.accntno = view.findViewById(R.id.accntno_dmr);
            viewHolder.amount = view.findViewById(R.id.amount_dmr);
            viewHolder.status = view.findViewById(R.id.status_dmr);
            viewHolder.refno = view.findViewById(R.id.refno_dmr);
            viewHolder.txnid = view.findViewById(R.id.txnid_dmr);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DmrReportBean bean = (DmrReportBean) getItem(position);
        viewHolder.date.setText(bean.getDate());
        viewHolder.memid.setText(bean.getMemid());
        viewHolder.sender_mob.setText(bean.getSender_mob());
        viewHolder.receiver_name.setText(bean.getReceiver_name());
        viewHolder.accntno.setText(bean.getAccntno());
        viewHolder.amount.setText(bean.getAmount());
        viewHolder.status.setText(bean.getStatus());
        viewHolder.refno.setText(bean.getRefno());
        viewHolder.txnid.setText(bean.getTxnid());
        return view;
    }

    /**
     * Empty text shows every row. By date, a row is kept when its date starts with either
     * spelling; otherwise when its sender mobile starts with the text. DmrReport's no-record view
     * shows when nothing is left.
     */
    public void filter(String charText, String date2, boolean dateStatus) {
        datalist.clear();
        if (charText.length() == 0) {
            datalist.addAll(arraylist);
        } else {
            for (DmrReportBean wp : arraylist) {
                if (dateStatus) {
                    if (wp.getDate().startsWith(charText) || wp.getDate().startsWith(date2)) {
                        datalist.add(wp);
                    }
                } else {
                    if (wp.getSender_mob().toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        datalist.add(wp);
                    }
                }
            }
        }
        if (mContext instanceof DmrReport) {
            ((DmrReport) mContext).norecord.setVisibility(datalist.size() == 0 ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView date;
        TextView memid;
        TextView sender_mob;
        TextView receiver_name;
        TextView accntno;
        TextView amount;
        TextView status;
        TextView refno;
        TextView txnid;
    }
}
