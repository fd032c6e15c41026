/*
 * Lets the user change the password of the library card named by the mcNm and libId extras of the
 * launching Intent. A click on the confirm button runs changePwd, which checks the three fields
 * locally. If they pass, it shows a progress dialog and posts the old and new passwords with the
 * stored share_token to the updateMcPwd endpoint. The JSON reply's msg is toasted either way, and
 * only a true state closes the screen. The progress dialog is hidden on every reply path, success,
 * parse error or network failure.
 */
package com.velnono.library.activity.lib_card;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordLibCardActivity extends BaseActivity implements View.OnClickListener{

    private EditText activity_change_pwd_edt_oldpwd;
    private EditText activity_change_pwd_edt_psd;
    private EditText activity_change_pwd_edt_ensurepsd;
    private String mcNm;
    private String libId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initListener();
        // The extras are only read later by changePwd, so reading them after initListener still
        // comes before any click can use them; a missing extra leaves the field null.
        mcNm = getIntent().getStringExtra("mcNm");
        libId=getIntent().getStringExtra("libId");
    }

    private void initView() {
        ((TextView)findViewById(R.id.activity_top_tv_title)).setText("修改借书证密码");
        activity_change_pwd_edt_oldpwd = (EditText) findViewById(R.id.activity_change_pwd_edt_phonenum);
        activity_change_pwd_edt_psd = (EditText) findViewById(R.id.activity_change_pwd_edt_psd);
        activity_change_pwd_edt_ensurepsd = (EditText) findViewById(R.id.activity_change_pwd_edt_ensurepsd);
    }

    private void initListener() {
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_change_pwd_btn_ensure).setOnClickListener(this);
    }
    private void changePwd() {
        // All three inputs are trimmed, so a password of only spaces counts as empty and
        // surrounding spaces are never sent.
        String oldpwd=activity_change_pwd_edt_oldpwd.getText().toString().trim();
        String pwd1=activity_change_pwd_edt_psd.getText().toString().trim();
        String pwd2=activity_change_pwd_edt_ensurepsd.getText().toString().trim();
        if(TextUtils.isEmpty(oldpwd)){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)){
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.equals(pwd1, pwd2)){
            Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
        }else{
            // This dialog is hidden in both callbacks below, so every server reply or network
            // failure removes it.
            MyProgressDialog.dialogShow(this);
            String url="http://203.0.113.10:8085//book/web/updateMcPwd";
            String token = SharedPreUtils.getString("share_token");
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("mcNm", mcNm);
            // The old password is sent as mcPwd and the new one as newPwd; pwd2 only served the
            // local match check.
            params.put("mcPwd", oldpwd);
            params.put("newPwd", pwd1);
            // libId must be a decimal integer string, as Integer.parseInt requires, and is sent as
            // a number.
            params.put("libId", Integer.parseInt(libId));
            HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    // The body is decoded with the platform default charset before JSON parsing.
                    String string = new String(arg2);
                    try {
                        JSONObject info=new JSONObject(string);
                        boolean state=info.getBoolean("state");
                        Toast.makeText(ChangePasswordLibCardActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
                        // finish() runs only on a true state, so a rejected old password leaves
                        // the screen and its fields in place for another try.
                        if (state){
                            finish();
                        }
                    } catch (JSONException e) {
                        // A malformed body only logs the stack trace; the finally block still
                        // hides the dialog.
                        e.printStackTrace();
                    }finally{
                        MyProgressDialog.dialogHide();
                    }
                }
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    Toast.makeText(ChangePasswordLibCardActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
                    MyProgressDialog.dialogHide();
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_top_lin_left:
            finish();
            break;
        case R.id.activity_change_pwd_btn_ensure:
            changePwd();
            break;
        }
    }



}
