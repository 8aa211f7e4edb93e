package com.dalnetor.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnetor.Activities.Mobile;
import com.dalnetor.Activities.TabPagerActivity;
import com.dalnetor.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the plans of TabPagerActivity.show_list (price, validity, description). A tapped plan's
 * price becomes Mobile.amt and the activity's back reopens Mobile with it. Subclasses keep one
 * category only.
 */
public class BrowsePlan extends Fragment {

    private ListView list_plan;
    private TextView norecord;
    private ArrayList<HashMap<String, String>> planList = new ArrayList<HashMap<String, String>>();

    /**
     * The category this tab keeps; null keeps every plan.
     */
    protected String getCategory() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_plan, container, false);
        list_plan = view.findViewById(R.id.list_plan);
        norecord = view.findViewById(R.id.norecord);

        // show_list is read each time the view is built: the pager creates its pages before the
        // bplan reply arrives, and TabPagerActivity.setList then sets a new adapter, which builds
        // the views of the attached pages again.
        planList.clear();
        for (int i = 0; i < TabPagerActivity.show_list.size(); i++) {
            HashMap<String, String> plan = TabPagerActivity.show_list.get(i);
            if (getCategory() == null || getCategory().equalsIgnoreCase(plan.get("category"))) {
                planList.add(plan);
            }
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), planList, R.layout.list_browse_plan,
                new String[]{"Price", "Validity", "Description"},
                new int[]{R.id.price, R.id.validity, R.id.description});
        list_plan.setAdapter(adapter);
        list_plan.setEmptyView(norecord);

        list_plan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Mobile.amt = planList.get(position).get("Price");
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
