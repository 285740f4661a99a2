/*
 * Collects five registration fields and sends them through UserRegisterTask when all are filled.
 * Both the register button and Enter in the phone field lead to processRegister. The task reports
 * back through onUserRegistered, which closes the progress dialog and either shows an error or
 * closes the screen.
 */
package com.peldaro.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.peldaro.R;
import com.peldaro.tasks.UserRegisterTask;

import eu.elritor.webtask.core.AbsWebTask;

public class UserRegisterActivity extends BaseActivity implements 
View.OnClickListener, UserRegisterTask.UserRegisterListener, View.OnKeyListener {

    static final boolean DEBUG_MODE = false;
    static final String TAG = UserRegisterActivity.class.getSimpleName();
    
    private EditText mUserEmail;
    private EditText mUserPassword;
    private EditText mUserFirstName;
    private EditText mUserLastName;
    private EditText mUserPhone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        
        mUserEmail = (EditText) findViewById(R.id.user_email);
        mUserPassword = (EditText) findViewById(R.id.user_password);
        mUserFirstName = (EditText) findViewById(R.id.user_first_name);
        mUserLastName = (EditText) findViewById(R.id.user_last_name);
        mUserPhone = (EditText) findViewById(R.id.user_phone);
        // Only the phone field, the last in the form, submits on Enter.
        mUserPhone.setOnKeyListener(this);
        findViewById(R.id.user_register).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.user_register:
            processRegister();
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on ACTION_DOWN only, so one press of Enter sends one request and not a second on
        // key up.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                processRegister();
                // Returning true consumes the Enter key, so the field does not also handle it.
                return true;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Every other key is left to the field's normal handling.
        return false;
    }
    
    private void processRegister() {
        String userEmail = mUserEmail.getText().toString();
        String userPassword = mUserPassword.getText().toString();
        String userFirstName = mUserFirstName.getText().toString();
        String userLastName = mUserLastName.getText().toString();
        String userPhone = mUserPhone.getText().toString();
        
        // A field counts as empty only at length zero; text made only of spaces passes this check.
        if (userEmail.length() == 0 ||
        userPassword.length() == 0 ||
        userFirstName.length() == 0 ||
        userLastName.length() == 0 ||
        userPhone.length() == 0) {
            showAlertMessage(R.string.user_register_empty);
        } else {
            // The dialog opened here stays up until onUserRegistered dismisses it.
            startProgressDialog();
            UserRegisterTask userRegisterTask = new UserRegisterTask(this);
            userRegisterTask.setUserEmail(userEmail);
            userRegisterTask.setUserPassword(userPassword);
            userRegisterTask.setUserFirstName(userFirstName);
            userRegisterTask.setUserLastName(userLastName);
            userRegisterTask.setUserPhone(userPhone);
            userRegisterTask.setListener(this);
            userRegisterTask.execute();
        }
    }

    @Override
    public void onUserRegistered(boolean bOK) {
        dismissProgressDialog();
        // On failure the activity stays open with the typed values, so the user can correct them
        // and try again.
        if (!bOK) {
            showAlertMessage(R.string.user_register_error);
        } else {
            finish();
        }
    }
    
    @Override
    public void onNoConnectivity(AbsWebTask oWebTask) {
        onNoConnectivityRetry(oWebTask);
    }
    
}
