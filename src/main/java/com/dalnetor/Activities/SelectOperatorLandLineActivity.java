/*
 * Lists landline operator names in a two-column grid. When a cell is tapped, it stores that
 * operator's name and code in LandLine's static operatorName and operatorCode fields and closes,
 * so the screen underneath reads the choice from there. LandLine.operatorlist must already be
 * filled when this screen opens; an empty list gives an empty grid.
 */
package com.dalnetor.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.Adapters.OperatorAdapter;
import com.dalnetor.Beans.OperatorBean;
import com.dalnetor.R;
import com.dalnetor.Utills.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class SelectOperatorLandLineActivity extends AppCompatActivity implements OperatorAdapter.ItemListener {

    RecyclerView recyclerView;
    List arrayList;
    private List<OperatorBean> List;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        recyclerView = findViewById(R.id.recyclerView);
        arrayList = new ArrayList();
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Select Operator");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Names are added in list order, so grid position i is LandLine.operatorlist index i;
        // onClick uses that index to fetch the matching code.
        for (int i = 0; i < LandLine.operatorlist.size(); i++) {
            arrayList.add(LandLine.operatorlist.get(i).getOperatorName());//Adding objects to the list
        }

        OperatorAdapter adapter = new OperatorAdapter(this, arrayList, this);
        recyclerView.setAdapter(adapter);//Adding adapter to recyclerview

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The selection is handed back through static fields rather than a result intent.
                LandLine.operatorName = LandLine.operatorlist.get(position).getOperatorName();
                LandLine.operatorCode = LandLine.operatorlist.get(position).getOperatorCode();
                // The overridden onBackPressed below already calls finish.
                onBackPressed();
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
    }

    @Override
    public void onItemClick(String item) {
        // Shows a short toast of the item text followed by " is clicked".
        Toast.makeText(getApplicationContext(), item + " is clicked", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back also finishes, so every way out of this screen removes it from the stack.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }
        // Returns true for every item, so the menu event counts as handled even when it is not Up.
        return true;
    }
}
