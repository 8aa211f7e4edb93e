/*
 * Shows one list row per PlanBean by inflating list_purchase_plan and filling its nine text fields
 * from the bean's getters. The list passed to the constructor is kept by reference, so the count
 * and the items follow whatever that list holds each time the list view asks. A row view is reused
 * through a ViewHolder kept in the view's tag, and every field is set again on each bind. A value
 * whose text is "null" is shown as an empty string.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalnetor.Beans.PlanBean;
import com.dalnetor.R;
import com.dalnetor.Utills.CustomTextView;
import com.dalnetor.Utills.CustomTextViewSemiBold;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanListAdapter extends BaseAdapter {

    /**
     * The empty list here is replaced in the constructor, so the adapter always reads the caller's
     * list.
     */
    List<PlanBean> planList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater layoutInflater;

    public PlanListAdapter(Context context, List<PlanBean> planList) {
        this.planList = planList;
        this.mContext = context;
        // The inflater is taken from the context once and reused for every row that needs a new
        // view.
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return planList.size();
    }

    @Override
    public Object getItem(int position) {
        return planList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a row's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated and its views are looked up once; a reused row gets its holder
        // back from the tag, which skips the findViewById calls.
        ViewHolder viewHolder = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_purchase_plan, viewGroup, false);
            viewHolder = new ViewHolder();
            // cache the views for the converter into the view holder
            viewHolder.member_id = view.findViewById(R.id.member_id);
            viewHolder.member_name = view.findViewById(R.id.member_name);
            viewHolder.for_member = view.findViewById(R.id.for_member);
            viewHolder.number_of_id = view.findViewById(R.id.number_of_id);
            viewHolder.price = view.findViewById(R.id.price);
            viewHolder.transaction_id = view.findViewById(R.id.transaction_id);
            viewHolder.status = view.findViewById(R.id.status);
            viewHolder.request_date = view.findViewById(R.id.request_date);
            viewHolder.active_date = view.findViewById(R.id.active_date);
            view.setTag(viewHolder);
        } else {
            // get the holder from converter
            viewHolder = (ViewHolder) view.getTag();
        }
        PlanBean planBean = (PlanBean) getItem(position);
        Log.d("Xmember", planBean.getMemberId());
        // Both branches set the text, so a reused row never keeps a value from the plan it showed
        // before.
        if (planBean.getMemberId().equalsIgnoreCase("null")) {
            viewHolder.member_id.setText("");
        } else {
            viewHolder.member_id.setText(planBean.getMemberId());
        }

        if (planBean.getMemberName().equalsIgnoreCase("null")) {
            viewHolder.member_name.setText("");
        } else {
            viewHolder.member_name.setText(planBean.getMemberName());
        }

        if (planBean.getMembertype().equalsIgnoreCase("null")) {
            viewHolder.for_member.setText("");
        } else {
            viewHolder.for_member.setText(planBean.getMembertype());
        }

        // String.valueOf turns a null reference into the text "null", so for a reference-typed
        // getter this blanks the field for a missing value as well as for the literal text.
        if (String.valueOf(planBean.getIdpurchase()).equalsIgnoreCase("null")) {
            viewHolder.number_of_id.setText("");

        } else {
            viewHolder.number_of_id.setText(String.valueOf(planBean.getIdpurchase()));
        }

        if (String.valueOf(planBean.getAmount()).equalsIgnoreCase("null")) {
            viewHolder.price.setText("");
        } else {
            viewHolder.price.setText(String.valueOf(planBean.getAmount()));
        }

        if (planBean.getTranId().equalsIgnoreCase("null")) {
            viewHolder.transaction_id.setText("");
        } else {
            viewHolder.transaction_id.setText(planBean.getTranId());
        }

        if (String.valueOf(planBean.getActiveStatus()).equalsIgnoreCase("null")) {
            viewHolder.status.setText("");
        } else {
            viewHolder.status.setText(String.valueOf(planBean.getActiveStatus()));
        }

        if (planBean.getRequestDate().equalsIgnoreCase("null")) {
            viewHolder.request_date.setText("");
        } else {
            viewHolder.request_date.setText(planBean.getRequestDate());
        }

        if (String.valueOf(planBean.getActiveDate()).equalsIgnoreCase("null")) {
            viewHolder.active_date.setText("");
        } else {
            viewHolder.active_date.setText(String.valueOf(planBean.getActiveDate()));
        }




        // This block only converts a fixed string from the "MMM dd, yyyy hh:mm:ss aaa" pattern to
        // "dd MMM yyyy" and logs the result. No view is changed, and a ParseException is printed,
        // so the row is still returned.
        String strDate = "1542700490000";
        String outputPattern = "dd MMM yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa");
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(strDate);
            str = outputFormat.format(date);
            Log.d("Xdate", str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Holds the nine views found once for each inflated row. Member id and name use the semibold
     * text view. The class is static, so it keeps no reference to the adapter.
     */
    public static class ViewHolder {
        public CustomTextViewSemiBold member_id;
        public CustomTextViewSemiBold member_name;
        public CustomTextView for_member;
        public CustomTextView number_of_id;
        public CustomTextView price;
        public CustomTextView transaction_id;
        public CustomTextView status;
        public CustomTextView request_date;
        public CustomTextView active_date;
    }
}
