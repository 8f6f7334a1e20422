/*
 * Password gate shown before the main screen. A button click compares the typed text with
 * Settings.SECURITY_START_PASSWORD. A match opens MainActivity; any other text, including an empty
 * field, shows an error dialog. The activity is never finished, so it stays beneath MainActivity
 * in the back stack.
 */
package com.beldario.appid1400.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Settings;

/**
 * Стартовое активити с запросом пароля при входе
 */
public class SecurityStartActivity extends Activity {
    final String tag = "SecurityStartActivity";

    EditText passwordField;
    AlertDialog.Builder dialogBuilder;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set on Ice Cream Sandwich and later, and
        // after it only on exactly Honeycomb, so no API level runs both hide calls.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getActionBar().hide();
        }
        setContentView(R.layout.security_start);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().hide();
        }
        passwordField = (EditText)findViewById(R.id.security_start_editText);
        // One builder serves every failed attempt: each click sets the message and button again
        // and show() creates a new dialog from it.
        dialogBuilder = new AlertDialog.Builder(this);
        ((Button)findViewById(R.id.security_start_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordField.getText().toString();
                // password valid
                if(password.equals(Settings.SECURITY_START_PASSWORD)){
                    startActivity(new Intent(SecurityStartActivity.this, MainActivity.class));
                }
                // password invalid
                else{
                    dialogBuilder.setMessage(getResources().getString(R.string.security_start_error_enter));
                    // The listener does nothing itself; pressing the button just dismisses the
                    // dialog and leaves the typed text in place.
                    dialogBuilder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
    }
}
