/*
 * Shows the details of a finished BBPS payment on a toolbar screen; the ten values come from
 * string extras of the starting Intent, and init copies them into matching text views.
 */
package com.dalnetor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalnetor.R;

public class BbpsTransactionSuccess extends AppCompatActivity{

    private LinearLayout rootcontent;
    private Toolbar toolbar;
    /**
     * Each field holds the extra of the matching name; a missing extra leaves it null, which
     * TextView shows as empty text.
     */
    private String Sipay_id,Sagent_id,Sopr_id,Saccount_no,Ssp_key,Strans_amt,Scharged_amt,Sopening_bal,Sdatetime,Sstatus;
    private TextView ipay_id,agent_id,opr_id,account_no,sp_key,trans_amt,charged_amt,opening_bal,dateTime,status;
    private Button take_ss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbps_transaction_success);
        Intent intent = getIntent();
        Sipay_id = intent.getStringExtra("ipay_id");
        Sagent_id = intent.getStringExtra("agent_id");
        Sopr_id = intent.getStringExtra("opr_id");
        Saccount_no = intent.getStringExtra("account_no");
        Ssp_key = intent.getStringExtra("sp_key");
        Strans_amt = intent.getStringExtra("trans_amt");
        Scharged_amt = intent.getStringExtra("charged_amt");
        Sopening_bal = intent.getStringExtra("opening_bal");
        Sdatetime = intent.getStringExtra("datetime");
        Sstatus = intent.getStringExtra("status");
        // init must run after the extras are read, since it copies these fields into the views.
        init();
    }

    private void init() {
        // The toolbar from the layout becomes the action bar, so getSupportActionBar returns it
        // for the calls below.
        setSupportActionBar(findViewById(R.id.toolbar));

        getSupportActionBar().setTitle("BBPS Transaction Successfull");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ipay_id = findViewById(R.id.ipay_id);
        agent_id = findViewById(R.id.agent_id);
        opr_id = findViewById(R.id.opr_id);
        account_no = findViewById(R.id.account_no);
        sp_key = findViewById(R.id.sp_key);
        trans_amt = findViewById(R.id.trans_amt);
        charged_amt = findViewById(R.id.charged_amt);
        opening_bal = findViewById(R.id.opening_bal);
        dateTime = findViewById(R.id.dateTime);
        status = findViewById(R.id.status);
        take_ss = findViewById(R.id.take_ss);
        rootcontent = findViewById(R.id.rootcontent);

        // Values are shown exactly as passed, with no formatting of amounts or dates.
        ipay_id.setText(Sipay_id);
        agent_id.setText(Sagent_id);
        opr_id.setText(Sopr_id);
        account_no.setText(Saccount_no);
        sp_key.setText(Ssp_key);
        trans_amt.setText(Strans_amt);
        charged_amt.setText(Scharged_amt);
        opening_bal.setText(Sopening_bal);
        dateTime.setText(Sdatetime);
        status.setText(Sstatus);

    }
}
