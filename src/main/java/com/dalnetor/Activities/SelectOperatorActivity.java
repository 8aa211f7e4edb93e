package com.dalnetor.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.Adapters.OperatorAdapter;
import com.dalnetor.Beans.CircleBean;
import com.dalnetor.Beans.OperatorBean;
import com.dalnetor.R;
import com.dalnetor.Utills.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator and circle picker for Mobile. It shows Mobile.Prepaid or Mobile.Postpaid (by
 * Mobile.servicetype) in a two-column grid, asks for the circle from Mobile.Circle, then reopens
 * Mobile with the choice and the saved number and amount as extras.
 */
public class SelectOperatorActivity extends AppCompatActivity implements OperatorAdapter.ItemListener {

    RecyclerView recyclerView;
    List arrayList;
    private List<OperatorBean> operatorList;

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

        // "2" is postpaid; anything else shows the prepaid list.
        if ("2".equalsIgnoreCase(Mobile.servicetype)) {
            operatorList = Mobile.Postpaid;
        } else {
            operatorList = Mobile.Prepaid;
        }

        // A grid position is also the index into operatorList that the click handler reads.
        for (int i = 0; i < operatorList.size(); i++) {
            arrayList.add(operatorList.get(i).getOperatorName());
        }

        OperatorAdapter adapter = new OperatorAdapter(this, arrayList, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                selectCircle(operatorList.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
    }

    /**
     * Lists the circle names of Mobile.Circle; the chosen one and the operator go back to Mobile.
     */
    private void selectCircle(final OperatorBean operator) {
        final List<CircleBean> circles = Mobile.Circle;
        String[] names = new String[circles.size()];
        for (int i = 0; i < circles.size(); i++) {
            names[i] = circles.get(i).CircleName;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Circle");
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openMobile(circles.get(which).CircleName, circles.get(which).getCirclecode(),
                        operator.getOperatorName(), operator.getOperatorCode());
            }
        });
        builder.show();
    }

    @Override
    public void onItemClick(String item) {
        Toast.makeText(getApplicationContext(), item + " is clicked", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mobile finished when it opened this screen, so back opens it again from its static fields.
     */
    @Override
    public void onBackPressed() {
        openMobile(Mobile.circlename, Mobile.circlecode, Mobile.operatorname, Mobile.operatorcode);
    }

    /** Reopens Mobile with the saved number and amount and the given operator and circle. */
    private void openMobile(String circlename, String circlecode, String operatorname, String operatorcode) {
        Intent in_mobile = new Intent(this, Mobile.class);
        Bundle b = new Bundle();
        b.putString("mobile", Mobile.mobile);
        b.putString("circlename", circlename);
        b.putString("circlecode", circlecode);
        b.putString("operatorname", operatorname);
        b.putString("operatorcode", operatorcode);
        b.putString("amt", Mobile.amt);
        in_mobile.putExtras(b);
        startActivity(in_mobile);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item counts as handled, so none reach the superclass.
        return true;
    }
}
