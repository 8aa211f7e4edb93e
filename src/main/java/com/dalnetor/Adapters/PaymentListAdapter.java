package com.dalnetor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.Beans.Payment;
import com.dalnetor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row per Payment: a "Txn ID:" title, description, "Rs." amount, reformatted time and status.
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.MyViewHolder> {

    private List<Payment> paymentList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, txnid, description, amount, time, status;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            txnid = view.findViewById(R.id.title);
            status = view.findViewById(R.id.status);
            description = view.findViewById(R.id.description);
            amount = view.findViewById(R.id.amount);
            time = view.findViewById(R.id.time);


        }
    }


    public PaymentListAdapter(Context applicationContext, List<Payment> paymentList) {
        this.paymentList = paymentList;
        this.mContext = applicationContext;
    }

    @Override
    public PaymentListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rc_payment_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Payment payment = paymentList.get(position);
        // The input pattern uses a 24-hour hour field, as the service writes its times.
        // Single-letter fields accept one or more digits. It is parsed with the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s");
        Date date = null;
        try {
            date = sdf.parse(payment.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Output is day/month/year, then the hour without padding, two-digit minutes and an AM/PM
        // marker, e.g. "3:05 PM". A time in another form is shown as it came.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy h:mm a");
        String reportDate = date == null ? payment.getTime() : sdf1.format(date);
        // The title is the transaction id with a fixed "Txn ID:" prefix.
        String title = "Txn ID:" + payment.getTxn_id();
        holder.title.setText(title);
        holder.description.setText(payment.getDescription());
        holder.amount.setText("Rs." + payment.getAmount());
        holder.time.setText(reportDate);
        holder.status.setText(payment.getStatus());
    }

    @Override
    public int getItemCount() {
        return paymentList.size();
    }


}
