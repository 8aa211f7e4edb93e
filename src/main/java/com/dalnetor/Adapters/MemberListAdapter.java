/*
 * Fills ListView rows with each member's type, id, name, email, mobile, status and address from
 * the bean list the caller passes in. getView inflates member_list_item only for a new row, caches
 * its TextViews and wrapper LinearLayouts in a ViewHolder kept as the row's tag, and on every bind
 * sets the text from the bean at that position. Email and address lines are shown or hidden per
 * member, while type, id, name, mobile and status are written on every bind.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetor.Beans.MemberListBean;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Starts empty and is replaced by the constructor's list, which the adapter keeps by
     * reference.
     */
    List<MemberListBean> memberListBeans = new ArrayList<>();

    public MemberListAdapter(Context mContext, List<MemberListBean> memberListBeanList) {
        this.memberListBeans = memberListBeanList;
        this.mContext = mContext;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return memberListBeans.size();
    }

    @Override
    public Object getItem(int position) {

        return this.memberListBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and view lookup happen only when there is no row to recycle.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.member_list_item, parent, false);

            holder = new ViewHolder();

            holder.membertype = convertView.findViewById(R.id.memberType);
            holder.memberid = convertView.findViewById(R.id.memberId);
            holder.name = convertView.findViewById(R.id.memberName);
            holder.email = convertView.findViewById(R.id.email);
            holder.mobile = convertView.findViewById(R.id.mobile);
            holder.status = convertView.findViewById(R.id.status);
            holder.address = convertView.findViewById(R.id.address);

            // The wrapper layouts let a whole label-and-value line be hidden rather than just its
            // text.
            holder.ll_address = convertView.findViewById(R.id.ll_address);
            holder.ll_email = convertView.findViewById(R.id.ll_email);
            holder.ll_mobile = convertView.findViewById(R.id.ll_mobile);
            holder.ll_status = convertView.findViewById(R.id.ll_status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MemberListBean memberListBean = (MemberListBean) getItem(position);
        // Each of these values is logged at debug level under its own tag on every bind.
        Log.d("Zmembertype", memberListBean.getMembertype());
        Log.d("Zmemberid", memberListBean.getMemberid());
        Log.d("Zname", memberListBean.getName());
        Log.d("Zmobile", memberListBean.getMobile());
        Log.d("Zstatus", memberListBean.getStatus());

        holder.membertype.setText(memberListBean.getMembertype());
        holder.memberid.setText(memberListBean.getMemberid());
        holder.name.setText(memberListBean.getName());
        // TextUtils.isEmpty is true for null or "", so either hides the email line; visibility is
        // set in both branches because a recycled row keeps whatever state the previous member
        // left on it.
        if (!TextUtils.isEmpty(memberListBean.getEmail())) {
            holder.ll_email.setVisibility(View.VISIBLE);
            holder.email.setText(memberListBean.getEmail());
        } else {
            holder.ll_email.setVisibility(View.GONE);
        }
        holder.mobile.setText(memberListBean.getMobile());
        holder.status.setText(memberListBean.getStatus());
        // Address follows the same show-or-hide rule as email.
        if (!TextUtils.isEmpty(memberListBean.getAddress())) {
            holder.ll_address.setVisibility(View.VISIBLE);
            holder.address.setText(memberListBean.getAddress());
        } else {
            holder.ll_address.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's text fields and line wrappers so a recycled row is refilled without new
     * lookups.
     */
    class ViewHolder {
        TextView membertype;
        TextView memberid;
        TextView name;
        TextView email;
        TextView mobile;
        TextView status;
        TextView address;

        LinearLayout ll_status;
        LinearLayout ll_mobile;
        LinearLayout ll_email;
        LinearLayout ll_address;


    }
}
