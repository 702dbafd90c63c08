/*
 * Changes the SMS centre number that every SMS screen sends to: the new number replaces the one
 * stored in smsCenterTable and BaseActivity.smsCenterNumber, and the SMS menu opens again.
 */
package com.JaltaTix;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvalia.HelperLib.AppDatabaseHelper;

public class SMSChangesmsCenter extends SMSCommonActivity {

    EditText numberInput;

    @Override
    protected void createForm() {
        setContentView(R.layout.smschangesmscenter);
        setTitle(R.string.chngesmscenter);
        numberInput = (EditText) findViewById(R.id.smscenter_no);
        numberInput.setText(BaseActivity.smsCenterNumber);
        findViewById(R.id.btn_smscenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                if (check(number.length() != 0, R.string.plsentermobileno)
                        && check(number.length() == 10, R.string.plsenterdigitmobno)) {
                    // The table holds one row, the number SMSActivityList reads.
                    AppDatabaseHelper dbHelper = new AppDatabaseHelper(SMSChangesmsCenter.this);
                    dbHelper.clearTable(AppDatabaseHelper.smsCenterTable);
                    dbHelper.insertRow(AppDatabaseHelper.smsCenterTable, "CellNo", number);
                    dbHelper.close();
                    BaseActivity.smsCenterNumber = number;
                    Toast.makeText(getBaseContext(), "SMS Centre changed", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        });
    }
}
