/*
 * Binds a list of express DMR report beans to ListView rows, one row per bean in the list the
 * caller passes in. getView inflates list_express_dmr_report only when no recycled row is offered,
 * caches its seven TextViews in a ViewHolder stored as the row's tag, then fills them from the
 * bean at that position. The adapter keeps the caller's list reference rather than a copy.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnetor.Beans.ExpressDmrReportBean;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressDmrReportAdapter extends BaseAdapter {
    /**
     * The empty list set here is replaced in the constructor by the caller's list.
     */
    List<ExpressDmrReportBean> expressDmrReportBeans = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public ExpressDmrReportAdapter(Context mContext, List<ExpressDmrReportBean> expressDmrReportBeans) {
        this.expressDmrReportBeans = expressDmrReportBeans;
        this.mContext = mContext;
        // The inflater is fetched once from the context and reused for every new row.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return expressDmrReportBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return this.expressDmrReportBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow position rather than the bean itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so only then is the layout inflated
        // and its views looked up, which keeps findViewById out of the scrolling path.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_express_dmr_report, parent, false);
            holder = new ViewHolder();
            holder.txnId = convertView.findViewById(R.id.txn_id);
            holder.amount = convertView.findViewById(R.id.amount);
            holder.create_date = convertView.findViewById(R.id.create_date);
            holder.status = convertView.findViewById(R.id.status);
            holder.agentId = convertView.findViewById(R.id.agent_id);
            holder.acc_no = convertView.findViewById(R.id.acc_no);
            holder.ifsc = convertView.findViewById(R.id.ifsc);

            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder stored when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        ExpressDmrReportBean expressDmrReportBean = (ExpressDmrReportBean) getItem(position);

        // The transaction-id field shows the bean's agent order id; String.valueOf turns each of
        // these values into text whatever type the getter returns.
        holder.txnId.setText(String.valueOf(expressDmrReportBean.getAgentOrderId()));

        holder.acc_no.setText(String.valueOf(expressDmrReportBean.getBeneAC()));
        holder.ifsc.setText(String.valueOf(expressDmrReportBean.getIfsc()));
        holder.amount.setText(String.valueOf(expressDmrReportBean.getAmount()));
        holder.status.setText(String.valueOf(expressDmrReportBean.getStatus()));
        // Date and member id go straight to setText, so their getters must yield text.
        holder.create_date.setText(expressDmrReportBean.getCreatedate());
        holder.agentId.setText(expressDmrReportBean.getMemberID());


        return convertView;
    }

    class ViewHolder {
        TextView txnId;
        TextView acc_no;
        TextView ifsc;
        TextView amount;
        TextView status;
        TextView create_date;
        TextView agentId;

    }
}
