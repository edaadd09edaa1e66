/*
 * Collects a feedback form, checks it on the UI thread and posts it as a FeedbackBean through a
 * Retrofit WifiApi service whose base URL comes from the static feedbackUrl. initView attaches
 * watchers that hide each field's error notice as soon as that field is edited, so a notice raised
 * by submit lasts only until the user types. submit stops at the first failed check, shows its
 * notice and scrolls to it; only a complete form shows loadingDialog and calls sendFeedback. That
 * dialog is shared state: submit opens it, and it is closed by either network callback or by
 * onDestroy, whichever comes first.
 */
package com.valbenia.bbqlink.iht2pb.activity.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;
import com.valbenia.bbqlink.base.base.utils.StringUtils;
import com.valbenia.bbqlink.base.base.widget.LoadingDialog;
import com.valbenia.bbqlink.bbq4tbw.retrofit.WifiApi;
import com.valbenia.bbqlink.iht2pb.bean.FeedbackBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Feedback form. Required fields are checked in a fixed order, and the form is posted only when
 * the email also passes StringUtils.isEmail. The activity closes once the server answers with a
 * success status.
 */
public class SupportActivity extends BaseActivity {
    /**
     * Static, so one value serves every instance; Retrofit requires a base URL ending in "/",
     * otherwise building the client in sendFeedback throws.
     */
    private static String feedbackUrl = "https://api.feedback.example/v1/";

    /**
     * Takes effect only for later sendFeedback calls, since each call builds its client from the
     * value current at that moment; a request already enqueued keeps its old base.
     */
    public static void setFeedbackUrl(String url) {
        feedbackUrl = url;
    }

    /**
     * Created in onCreate; only submit shows it, and each dismiss site checks isShowing first, so
     * a second dismiss is a no-op.
     */
    private LoadingDialog loadingDialog;//加载dialog
    private ScrollView scrollView;
    /**
     * Containers whose top edge is the scroll target when the matching required field fails
     * validation.
     */
    private LinearLayout productLayout,problemLayout,emailLayout;
    /**
     * One notice per required field; the order and shop fields are optional and have none.
     */
    private TextView productNotice, problemNotice, emailNotice;
    private EditText productText, orderText, shopText,problemText, emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request can still be pending when the activity finishes, so the dialog is closed here
        // to avoid leaking its window.
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化页面控件
     */
    private void initView(){
        scrollView=(ScrollView)findViewById(R.id.sv_feedback);
        productLayout=(LinearLayout)findViewById(R.id.ll_product);
        problemLayout=(LinearLayout)findViewById(R.id.ll_description);
        emailLayout=(LinearLayout)findViewById(R.id.ll_address);
        productNotice=(TextView)findViewById(R.id.tv_feedback_product_notice);
        problemNotice=(TextView)findViewById(R.id.tv_feedback_problem_notice);
        emailNotice=(TextView)findViewById(R.id.tv_feedback_email_notice);
        productText=(EditText)findViewById(R.id.et_feedback_product);
        orderText=(EditText)findViewById(R.id.et_feedback_order);
        shopText=(EditText)findViewById(R.id.et_feedback_shop);
        problemText=(EditText)findViewById(R.id.et_feedback_problem);
        emailText=(EditText)findViewById(R.id.et_feedback_email);
        // Fires on any edit, deletion included, so the notice clears even if the field becomes
        // empty again.
        productText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                productNotice.setVisibility(View.INVISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        problemText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                problemNotice.setVisibility(View.INVISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // While the description field has focus, a press asks the parent chain (the ScrollView)
        // not to intercept, so a drag scrolls inside the multi-line text rather than the page; the
        // request is lifted on release or cancel.
        problemText.setOnTouchListener((v, event) -> {
            if (problemText.hasFocus()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false leaves the event to the EditText, so cursor placement and focus
            // still work.
            return false;
        });
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailNotice.setVisibility(View.INVISIBLE);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 返回
     */
    public void goBack(View view){
        finish();
    }

    /**
     * 提交
     */
    public void submit(View view){
        // Checks run in a fixed order and only the first failure is reported: with product and
        // email both empty, only the product notice appears and the page scrolls to the product
        // block. isEmpty means a field holding only spaces passes.
        if (productText.getText().toString().isEmpty()){
            productNotice.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,productLayout.getTop());
        }else if (problemText.getText().toString().isEmpty()){
            problemNotice.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0,problemLayout.getTop());
        }else if (emailText.getText().toString().isEmpty()){
            emailNotice.setVisibility(View.VISIBLE);
            // The text is reset here because the same notice view also carries the format error
            // set in the else branch below.
            emailNotice.setText(getString(R.string.personal_support_email_notice));
            scrollView.scrollTo(0,emailLayout.getTop());
        }else {
            // Sending happens only when StringUtils.isEmail accepts the address; otherwise the
            // email notice is reused with a format message.
            if (StringUtils.isEmail(emailText.getText().toString())){
                FeedbackBean feedbackBean=new FeedbackBean();
                feedbackBean.setProductType(productText.getText().toString());
                feedbackBean.setOrder(orderText.getText().toString());
                feedbackBean.setShopPing(shopText.getText().toString());
                feedbackBean.setProblem(problemText.getText().toString());
                feedbackBean.setEmail(emailText.getText().toString());
                feedbackBean.setSendEmail("support@feedback.example");
                feedbackBean.setAppName(getString(R.string.app_name)+" "+"Android");
                feedbackBean.setAppVersion("2.1.1");
                // Reads the "language" key that IhtAppSetFragment's language dialog writes to the
                // same private preferences; when nothing was ever chosen this falls back to "en",
                // not to the system locale.
                String deviceLanguage = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("language","en");
                feedbackBean.setLanguages(deviceLanguage);
                // Shown before the request is queued so that the callbacks always have a dialog to
                // close.
                loadingDialog.show();
                sendFeedback(feedbackBean);
            }else {
                emailNotice.setVisibility(View.VISIBLE);
                emailNotice.setText(getString(R.string.sign_user_email_address_error));
                scrollView.scrollTo(0,emailLayout.getTop());
            }
        }
    }

    /**
     * 发送意见反馈邮件
     */
    private void sendFeedback(FeedbackBean bean) {
        // A fresh Retrofit client is built for every submission with the Gson converter; enqueue
        // runs the call in the background, and on Android Retrofit delivers the callbacks on the
        // main thread, so touching views and calling finish there is allowed.
        new Retrofit.Builder()
                .baseUrl(feedbackUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WifiApi.class)
                .sendFeedback(bean)
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        if (loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // isSuccessful means an HTTP code from 200 to 299; a 500, for example,
                        // returns here with the form still filled so the user can retry, and
                        // without any message.
                        if (!response.isSuccessful()){
                            return;
                        }
                        // Only the success path shows a toast and closes the screen.
                        Toast.makeText(SupportActivity.this, getString(R.string.personal_support_submit_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // Network or conversion errors only close the dialog; no message is shown
                        // and the form keeps its contents.
                        if (loadingDialog!=null&&loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                });
    }
}
