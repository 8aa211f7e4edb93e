/*
 * Entry screen with a Login button that replaces this screen with LoginActivity.
 */
package com.dalnetor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.R;

/**
 * First screen for a user with no saved login: the app's name and a Login button.
 */
public class WelcomeActivity extends AppCompatActivity {

    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                // finish removes this screen from the back stack, so Back from LoginActivity
                // leaves the app instead of returning here.
                finish();
            }
        });
    }
}
