/*
 * Lets the user edit a nickname. The field starts with the nickname stored in SharedPreUtils, the
 * clear icon empties it, and the top-right "完成" button posts the trimmed text with the stored
 * token to the update endpoint. If the response's state is "true", the screen shows the server's
 * message and closes. Any other state shows the message and keeps the screen open. Unparseable
 * JSON or a failed request shows a generic failure toast instead.
 */
package com.velnono.library.activity.mine;

import android.content.Intent;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写昵称页面
 */
public class NicknameActivity extends BaseActivity implements View.OnClickListener
{
    /** 完成按钮 */
    private TextView activity_top_tv_right;

    /** 文本填写框 */
    private EditText activity_nickname_edt_content;

    /** 昵称 */
    private String memberNm;

    /** 点击事件跳转意图 */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        initView();
        initListener();

        intent = new Intent();
    }

    private void initView()
    {
        // Falls back to an empty string when no nickname has been stored, so the field starts
        // blank.
        String nickName = SharedPreUtils.getString("nickname", "");

        ((TextView) findViewById(R.id.activity_top_tv_title)).setText("昵称");
        activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);
        // Shows the top bar's right-hand text as the finish button; its clicks are taken on the
        // container activity_top_lin_right.
        activity_top_tv_right.setVisibility(View.VISIBLE);
        activity_top_tv_right.setText("完成");

        activity_nickname_edt_content = (EditText) findViewById(R.id.activity_nickname_edt_content);
        activity_nickname_edt_content.setText(nickName);
    }

    private void initListener()
    {
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_top_lin_right).setOnClickListener(this);

        findViewById(R.id.activity_nickname_iv_clear).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_top_lin_left:
                finish();
                break;

            case R.id.activity_top_lin_right:
                uploadNickName();
                break;

            case R.id.activity_nickname_iv_clear:
                activity_nickname_edt_content.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * 上传昵称到服务器
     */
    private void uploadNickName()
    {
        // Trimmed before the check, so a name of only spaces is rejected with a toast and nothing
        // is sent.
        memberNm = activity_nickname_edt_content.getText().toString().trim();
        if (TextUtils.isEmpty(memberNm))
        {
            Toast.makeText(NicknameActivity.this, "请输昵称！", Toast.LENGTH_SHORT).show();
            return;
        }
        else
        {
            String url = "http://203.0.113.1:8085/book/web/updateMemberNm";
            // The stored token is read again on each upload and sent together with the new name.
            String token = SharedPreUtils.getString("share_token"); // 从SharedPreferences取出Token
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("memberNm", memberNm);
            System.out.println("---memberNm->>" + memberNm);
            HttpClientUtil.getInstance(NicknameActivity.this).post(this, url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int resultCode, Header[] headers, byte[] responseBody)
                {
                    String string = new String(responseBody);
                    System.out.println("----95-string>>>" + string);
                    try
                    {
                        JSONObject responseInfo = new JSONObject(string);
                        // state is compared as the string "true". A missing state or msg key
                        // throws JSONException and ends up in the catch below.
                        if (responseInfo.getString("state").equals("true"))
                        {
                            Toast.makeText(NicknameActivity.this,
                                    responseInfo.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The screen closes only on success, so after a rejected name it stays
                            // open for another attempt.
                            finish();
                        }
                        else
                        {
                            Toast.makeText(NicknameActivity.this,
                                    responseInfo.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (JSONException e)
                    {
                        // An unparseable body gets the same failure toast as a network error, so
                        // the user sees one message for both.
                        e.printStackTrace();
                        Toast.makeText(NicknameActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int resultCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    // 上传失败
                    Toast.makeText(NicknameActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
