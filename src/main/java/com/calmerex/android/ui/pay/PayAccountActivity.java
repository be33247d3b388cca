/*
 * Lets the signed-in user pick one of three top-up amounts through check boxes that act as a
 * single choice, then opens a PayDialog for that amount. Each check change updates
 * currentPayAmount and enables the pay button only while a box is checked. The dialog reports back
 * through payDialogListener. A start shows the loading overlay. A success adds the paid and extra
 * money to the current user's balance, saves and broadcasts the change, and finishes with
 * RESULT_OK. A failure hides the overlay and may show the reason.
 */
package com.calmerex.android.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.ui.BaseActivity;
import com.xichexia.android.R;

/**
 * <p>选择要充值的金额</p>
 */
public class PayAccountActivity extends BaseActivity {
    private TextView accountMoneyAmount;
    private CheckBox pay100;
    private CheckBox pay200;
    private CheckBox pay500;
    private Button payAction;
    private RelativeLayout payAccountLoading;
    /**
     * Zero means no amount is chosen, and the pay click does nothing while it stays zero.
     */
    private double currentPayAmount = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_account);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountMoneyAmount = (TextView) findViewById(R.id.apa_account_money);
        pay100 = (CheckBox) findViewById(R.id.apa_pay_100);
        pay200 = (CheckBox) findViewById(R.id.apa_pay_200);
        pay500 = (CheckBox) findViewById(R.id.apa_pay_500);
        payAction = (Button) findViewById(R.id.apa_pay);
        payAccountLoading = (RelativeLayout) findViewById(R.id.pay_account_loading);

        accountMoneyAmount.setText(getString(R.string.apa_account_money, getCurrentUser().getMoneyString()));

        initCheckBoxes();

        payAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against an open dialog with no amount, even if the button is somehow
                // still clickable.
                if (currentPayAmount != 0) {
                    Log.d(LOG_TAG, "payAmount: " + currentPayAmount);
                    PayDialog.newInstance(currentPayAmount, payDialogListener)
                            .show(getSupportFragmentManager(), "");
                }
            }
        });
    }

    private void initCheckBoxes() {
        pay100.setOnCheckedChangeListener(new CheckChangeListener(pay100));
        pay200.setOnCheckedChangeListener(new CheckChangeListener(pay200));
        pay500.setOnCheckedChangeListener(new CheckChangeListener(pay500));
    }

    /**
     * Unchecking the other boxes fires their own listeners with isChecked false, which resets the
     * amount to zero. The amount is therefore set after those calls. For example, checking pay100
     * while pay200 is checked first resets the amount to 0.00 through pay200's listener, then sets
     * it to 100.00.
     */
    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        private CheckBox mainCheckBox;

        public CheckChangeListener(CheckBox checkBox) {
            this.mainCheckBox = checkBox;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Compares by reference against the fields to tell which box this listener was
                // built for.
                if (mainCheckBox == pay100) {
                    pay200.setChecked(false);
                    pay500.setChecked(false);
                    setCurrentPayAmount(100.00);
                } else if (mainCheckBox == pay200) {
                    pay100.setChecked(false);
                    pay500.setChecked(false);
                    setCurrentPayAmount(200.00);
                } else if (mainCheckBox == pay500) {
                    pay100.setChecked(false);
                    pay200.setChecked(false);
                    setCurrentPayAmount(500.00);
                }
            } else {
                // Unchecking the selected box, for example tapping 200 again, leaves no amount
                // chosen.
                setCurrentPayAmount(0.00);
            }
            // The button state is read from the boxes themselves rather than from
            // currentPayAmount.
            payAction.setEnabled(isAnyChecked());
        }
    }

    private void setCurrentPayAmount(double payAmount) {
        this.currentPayAmount = payAmount;
    }

    private boolean isAnyChecked() {
        return pay100.isChecked() || pay200.isChecked() || pay500.isChecked();
    }

    private PayDialog.PayDialogListener payDialogListener = new PayDialog.PayDialogListener() {

        @Override
        public void onPaidSuccess(OrderInfo orderInfo, double payMoney, double extraMoney) {
            payAccountLoading.setVisibility(View.GONE);
            User user = getCurrentUser();
            double money = user.getMoney();
            // For example, a balance of 50 with payMoney 100 and extraMoney 20 becomes 170.
            money += payMoney + extraMoney;
            user.setMoney(money);
            user.setPaidUser(true);
            user.saveInBackground();
            sendLoginChangedBroadcast();
            // Rereads the current user so the label and the toast show the updated balance.
            accountMoneyAmount.setText(getString(R.string.apa_account_money, getCurrentUser().getMoneyString()));
            Toast.makeText(PayAccountActivity.this,
                    getString(R.string.pay_account_success, getCurrentUser().getMoneyString()),
                    Toast.LENGTH_SHORT).show();
            Intent returnIntent = new Intent();
            // Tells the caller the top-up succeeded. The intent carries no extras.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        @Override
        public void onPaidFail(String reason) {
            payAccountLoading.setVisibility(View.GONE);
            // A null reason hides the overlay but shows no toast.
            if (reason != null) {
                Toast.makeText(PayAccountActivity.this, reason, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onNotPay(OrderInfo orderInfo) {

        }

        @Override
        public void onForceCancelOrder(OrderInfo orderInfo) {

        }

        @Override
        public void onStartPaying() {
            // The overlay stays visible until onPaidSuccess or onPaidFail hides it.
            payAccountLoading.setVisibility(View.VISIBLE);
        }
    };

}
