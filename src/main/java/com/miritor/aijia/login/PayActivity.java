/*
 * A top-up screen where the user picks a preset amount or types one, chooses Alipay or UnionPay
 * and submits. price holds the amount, shown with two decimals, and is updated by the radio group
 * and the text watcher. payMethod, set by the method group, decides in onClick which path runs.
 * The Alipay path hands CustomerAliPay an Order carrying the formatted price. The UnionPay path
 * downloads a transaction number on a background thread, starts the UnionPay plugin on the UI
 * thread, and reads its outcome in onActivityResult from the "pay_result" extra.
 */
package com.miritor.aijia.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miritor.aijia.R;
import com.miritor.aijia.base.BaseActivity;

import java.text.DecimalFormat;
import com.miritor.wirelesscity.alipay.CustomerAliPay;
import com.miritor.wirelesscity.entity.Order;
import com.miritor.wirelesscity.setting.PackageSettingLib;
import com.unionpay.UPPayAssistEx;

import java.net.URL;
import java.util.Scanner;

/**
 * @desc 充值账户页面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    
    TextView accountTxt;
    TextView priceTxt;
    EditText moneyText;
    Button submitBtn;
    RadioGroup moneyGroup;
    RadioGroup methodGroup;
    LinearLayout layout;
    /**
     * Starts at 5; initwidget displays it before any choice is made.
     */
    private float price = 5;
    /**
     * Read only in onClick.
     */
    private int payMethod = 1; //1 支付宝，2为银联

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setBackClickListener();
        setHeader("账户充值");
        initwidget();
    }

    /**
     * 初始化控件
     */

    private void initwidget() {
        accountTxt = (TextView) findViewById(R.id.txtPhone);
        priceTxt = (TextView) findViewById(R.id.txtMoney);
        moneyText = (EditText)findViewById(R.id.payAmount);
        submitBtn = (Button) findViewById(R.id.btnSubmit);
        moneyGroup = (RadioGroup)findViewById(R.id.moneyGroup);
        methodGroup = (RadioGroup)findViewById(R.id.payMethodGroup);
        layout = (LinearLayout)findViewById(R.id.linPay);
        accountTxt.setText(settings.getUserInfo().getMobile());
        setListener();
        // The first display uses the R.string.price template, while later updates write a "￥"
        // prefix directly.
        priceTxt.setText(String.format(getString(R.string.price),priceFormat(price)));
    }
    
    private void setListener(){
        submitBtn.setOnClickListener(this);
        moneyGroup.setOnCheckedChangeListener(this);
        methodGroup.setOnCheckedChangeListener(this);
        moneyText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String str = moneyText.getText().toString();
                // Empty text leaves price at its previous value.
                if(str == null || str.equals(""))
                    return;
                // The typed value is divided by 10, so "50" gives 5.0, displayed as "5.00".
                price = Float.parseFloat(str)/10;
                priceTxt.setText("￥"+priceFormat(price));
            }
        });
    }
    
    /**
     * double格式化为两位小数
     * @param price
     * @return
     */
    private String priceFormat(double price){
        // At least one integer digit and exactly two decimals: 5 gives "5.00" and 0.5 gives
        // "0.50".
        DecimalFormat df=new DecimalFormat("##0.00"); 
        return  df.format(price);
    }
    
    
    @Override
    public void onClick(View v) {
        // Any payMethod other than 1 takes the UnionPay path.
        if(v.getId() == R.id.btnSubmit){
            if(payMethod == 1){
                aliPay();
            }else{
                unionPay();
            }
        }
    }
    /**
     * 银联支付
     */
    public void unionPay() {
        showDialog(this, "正在提交数据，请稍候...");
        new Thread() {
            public void run() {
                String tn = null;
                try {
                    // The "\\A" delimiter makes next() return the whole response as one string;
                    // any exception leaves tn null.
                    tn = new Scanner(new URL(PackageSettingLib.TN_URL).openStream(), "UTF-8").useDelimiter("\\A").next();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String payTn = tn;
                // The dialog and plugin calls must run on the UI thread, so they are posted back
                // from the worker.
                runOnUiThread(new Runnable() {
                    public void run() {
                        cancelDialog();
                        if (payTn == null)
                            confirmAlert(PayActivity.this, "错误提示", "网络连接失败,请重试!");
                        else
                            UPPayAssistEx.startPayByJAR(PayActivity.this, com.unionpay.uppay.PayActivity.class, null, null, payTn, "01");
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, no alert is shown.
        if (data == null)
            return;
        String str = data.getStringExtra("pay_result");
        // "success" and "fail" are matched case-insensitively; any other value, including null, is
        // reported as a user cancel.
        confirmAlert(this, "支付结果通知", "success".equalsIgnoreCase(str) ? "支付成功！" : "fail".equalsIgnoreCase(str) ? "支付失败！" : "用户取消了支付");
    }
    
    /**
     * 支付宝支付
     */
    public void aliPay() {
        Order order = new Order();
        order.setPrice(priceFormat(price));
        order.setSubject("账户充值");
        order.setBody("账户充值");
        new CustomerAliPay(this, settings.getUserInfo().getGoodsMail(), CustomerAliPay.OrderTye.GROUPON).pay(order);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(group.getId() == R.id.moneyGroup){
            // The custom-amount row is hidden on every amount choice and shown again only for
            // payOther.
            layout.setVisibility(View.GONE);
            if(checkedId == R.id.payFirst){
                price = 5;
            }else if(checkedId == R.id.paySecond){
                price = 10;
            }else if(checkedId == R.id.payThird){
                price = 50;
            }else if(checkedId == R.id.payOther){
                layout.setVisibility(View.VISIBLE);
                // setText fires afterTextChanged, which already sets price to 50/10 = 5 before the
                // explicit assignment below.
                moneyText.setText("50");
                price = 5;
            }
            priceTxt.setText("￥"+priceFormat(price));
        }else if(group.getId() == R.id.payMethodGroup){
            // An unrecognised id leaves payMethod unchanged.
            if(checkedId == R.id.pay_ali){
                payMethod = 1;
            }else if(checkedId == R.id.pay_union){
                payMethod = 2;
            }
        }
    }
}
