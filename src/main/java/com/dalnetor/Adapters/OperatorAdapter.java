/*
 * Shows a RecyclerView list of operator names, each row pairing the name with a logo picked from
 * app drawables by substring matching, and reports taps through ItemListener. onCreateViewHolder
 * inflates operator_recycler_view_item, and onBindViewHolder passes the element's toString() to
 * the holder's setData, which stores it for click handling and loads the logo with Picasso. The
 * list may hold any element type, since only its string form is used.
 */
package com.dalnetor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OperatorAdapter extends RecyclerView.Adapter<OperatorAdapter.ViewHolder> {

    /**
     * A raw list kept by reference; getItemCount and onBindViewHolder read it directly.
     */
    List mValues;
    Context mContext;
    /**
     * May be null, in which case taps do nothing.
     */
    protected ItemListener mListener;


    public OperatorAdapter(Context context, List values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    //OnCreateViewHolder to create view holders and set layout
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.operator_recycler_view_item, viewGroup, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Now you can use the holder and the position to set your views.
        viewHolder.setData(mValues.get(i).toString());

    }

    @Override
    public int getItemCount() {
        // return the amount of objects in your adapter.
        return mValues.size();
    }

    //here ViewHolder class extends RecyclerView.ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textView;
        public ImageView imageView;
        String item;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder itself handles clicks on the whole row view.
            itemView.setOnClickListener(this);

            textView = itemView.findViewById(R.id.textView);
            imageView = itemView.findViewById(R.id.imageView);

        }

        public void setData(String s) {
            // The bound text is stored so onClick reports the label of the item currently in this
            // row, even after recycling.
            item = s;
            textView.setText(s);

            // Checks run top to bottom with case-sensitive contains, so the first matching
            // substring wins; e.g. "Airtel DTH" is kept out of the plain Airtel branch and reaches
            // the Airtel DTH branch further down.
            if (item.contains("BSNL")) {
                Picasso.with(mContext).load(R.drawable.bsnl).into(imageView);
            } else if (item.contains("Airtel") && !item.contains("Airtel DTH")) {
                Picasso.with(mContext).load(R.drawable.airtel).into(imageView);
            } else if (item.contains("Idea")) {
                Picasso.with(mContext).load(R.drawable.idea).into(imageView);
            } else if (item.contains("mtnl")) {
                // This branch is reached only for text containing lowercase "mtnl".
                Picasso.with(mContext).load(R.drawable.mtnl).into(imageView);
            } else if (item.contains("Reliance")) {
                Picasso.with(mContext).load(R.drawable.reliance).into(imageView);
            } else if (item.contains("T24")) {
                Picasso.with(mContext).load(R.drawable.t_two).into(imageView);
            } else if (item.contains("Docomo")) {
                Picasso.with(mContext).load(R.drawable.docomo).into(imageView);
            } else if (item.contains("JIO")) {
                Picasso.with(mContext).load(R.drawable.jio).into(imageView);
            } else if (item.contains("Vodafone")) {
                Picasso.with(mContext).load(R.drawable.vodafone).into(imageView);
            }
            else if (item.contains("MTS")) {
                Picasso.with(mContext).load(R.drawable.mts).into(imageView);
            } else if (item.contains("Photon")) {
                Picasso.with(mContext).load(R.drawable.tataphoton).into(imageView);
            } else if (item.contains("Big")) {
                Picasso.with(mContext).load(R.drawable.bigtv).into(imageView);
            } else if (item.contains("Dish")) {
                Picasso.with(mContext).load(R.drawable.dishtv).into(imageView);
            } else if (item.contains("Sun")) {
                Picasso.with(mContext).load(R.drawable.sundirect).into(imageView);
            } else if (item.contains("Sky")) {
                Picasso.with(mContext).load(R.drawable.tatasky).into(imageView);
            } else if (item.contains("Videocon DTH")) {
                Picasso.with(mContext).load(R.drawable.videocondth).into(imageView);
            } else if (item.contains("Airtel DTH")) {
                Picasso.with(mContext).load(R.drawable.airteldth).into(imageView);
            } else {
                // Text that matches none of the checks gets the default image.
                Picasso.with(mContext).load(R.drawable.default_image).into(imageView);
            }

        }

        @Override
        public void onClick(View view) {
            // The stored label is passed, not the adapter position.
            if (mListener != null) mListener.onItemClick(item);
        }
    }

    /**
     * The owner supplies this callback to receive the tapped row's label.
     */
    public interface ItemListener {
        void onItemClick(String item);
    }
}
