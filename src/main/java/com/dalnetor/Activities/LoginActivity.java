/*
 * Validates the login form and hands the work to LoginApiService, which reports through the
 * ApiResponseListner callbacks. A success stores the reply bean and replaces this screen with
 * HomePage. A failure or an exception only shows its message and keeps the form open.
 */
package com.dalnetor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.ApiServices.LoginApiService;
import com.dalnetor.Beans.LoginBeanClass;
import com.dalnetor.Interface.ApiResponseListner;
import com.dalnetor.R;
import com.dalnetor.Utills.CommonSharedPreference;

/**
 * Login form. Both fields must be filled; LoginApiService sends them and a successful reply is
 * saved in LoginPrefs before HomePage opens.
 */
public class LoginActivity extends AppCompatActivity implements ApiResponseListner {

    private EditText username, password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input of spaces only counts as empty, and the
                // trimmed text is what gets sent.
                String user = username.getText().toString().trim();
                String pass = password.getText().toString().trim();
                if (TextUtils.isEmpty(user)) {
                    Toast.makeText(LoginActivity.this, "Please enter username", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pass)) {
                    Toast.makeText(LoginActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {
                    // This activity is passed as both the context and the listener, so the reply
                    // arrives in onSuccess, onFailure or onException below.
                    new LoginApiService(LoginActivity.this, LoginActivity.this).Connect(user, pass);
                }
            }
        });
    }

    @Override
    public void onSuccess(String tag, Object response) {
        // LoginApiService hands over the reply bean under the tag "login".
        new CommonSharedPreference().setLoginSharedPref(this, (LoginBeanClass) response);
        // finish removes the login form, so Back from HomePage does not return to it.
        startActivity(new Intent(LoginActivity.this, HomePage.class));
        finish();
    }

    @Override
    public void onFailure(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onException(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
