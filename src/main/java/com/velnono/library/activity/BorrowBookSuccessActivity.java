/*
 * Shows a book that was just borrowed, with its return date, and lets the reader renew it. The
 * barcode and returnDate arrive as intent extras. loadData fetches the book by barcode and library
 * id, then fills in the title and a notice that shows the current returnDate. Renewing posts the
 * barcode with the stored reader and library ids; on success it takes the new returnDate from the
 * server and calls loadData again, so the notice shows the updated date. If no reader id is
 * stored, a library-card dialog is shown and no request is sent.
 */
package com.velnono.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.mine.MyBorrowActivity;
import com.velnono.library.util.DialogIsLibCard;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书馆藏 借书成功页面
 *
 */
public class BorrowBookSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Intent intent;

    private String barcode;
    
    private ImageView activity_top_iv_right;
    
    private String mcNm;
    private String libId;
    
    private String token;
    
    private TextView activity_borrow_success_tv_title;
    private TextView activity_borrow_success_tv_notice;
    private TextView activity_borrow_success_tv_back_main;
    /**
     * Starts as the intent extra and is replaced by a successful renewal; loadData reads it when
     * the response arrives to build the notice.
     */
    private String returnDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_success);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Intent data = this.getIntent();
        barcode = data.getStringExtra("barcode");
        returnDate = data.getStringExtra("returnDate");

        initView();
        // loadData runs after initView because its response writes into the title and notice views
        // that initView assigns.
        loadData();
        initListener();
        intent = new Intent();
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_top_tv_title)).setText(R.string.str_borrow_book);
        
        activity_top_iv_right = (ImageView) findViewById(R.id.activity_top_iv_right);
        activity_top_iv_right.setImageResource(R.drawable.img_home);
        activity_top_iv_right.setVisibility(View.VISIBLE);
        
        activity_borrow_success_tv_title= (TextView) findViewById(R.id.activity_borrow_success_tv_title);
        activity_borrow_success_tv_notice= (TextView) findViewById(R.id.activity_borrow_success_tv_notice);
        activity_borrow_success_tv_back_main= (TextView) findViewById(R.id.activity_borrow_success_tv_back_main);
        // The layout's back-to-main button is repurposed here as the renew button.
        activity_borrow_success_tv_back_main.setText("续借");
        
    }

    private void initListener() {
        // 顶部
        LinearLayout activity_top_lin_left = (LinearLayout) findViewById(R.id.activity_top_lin_left);
        activity_top_lin_left.setOnClickListener(this);
        LinearLayout activity_top_lin_right = (LinearLayout) findViewById(R.id.activity_top_lin_right);
        activity_top_lin_right.setOnClickListener(this);
        
        //查看借阅
        TextView activity_borrow_success_tv_back_order = (TextView) findViewById(R.id.activity_borrow_success_tv_back_order);
        activity_borrow_success_tv_back_order.setOnClickListener(this);
        //续借
        activity_borrow_success_tv_back_main.setOnClickListener(this);
    }

    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //查看借阅
            case R.id.activity_borrow_success_tv_back_order:
                intent.setClass(this, MyBorrowActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_top_lin_left:
                finish();
                break;

            case R.id.activity_top_lin_right:

                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();

                break;
            case R.id.activity_borrow_success_tv_back_main://续借
            	operateBook();
                break;
            default:
                break;
        }
    }
    
    
    // 续借
	private void operateBook() {
		final String libId = SharedPreUtils.getString("library_id");
		final String mcNm = SharedPreUtils.getString("readId", "");
		// An empty reader id, the default when none is stored, means no library card is linked, so
		// the card dialog is shown instead of a request.
		if ("".equals(mcNm)) {
			new DialogIsLibCard(BorrowBookSuccessActivity.this).getShowDialog();
		} else {
			MyProgressDialog.dialogShow(BorrowBookSuccessActivity.this);
			String url = "http://203.0.113.10:8085//book/web/renewBook";
			RequestParams params = new RequestParams();
			params.put("barcode", barcode);
			params.put("mcNm", mcNm);
			params.put("libId", libId);
			System.out.println("----550params>>" + params);
			HttpClientUtil.getInstance(BorrowBookSuccessActivity.this).post(BorrowBookSuccessActivity.this, url, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							MyProgressDialog.dialogHide();
							String string = new String(responseBody);
							System.out.println("----558-string>>" + string);
							try {
								JSONObject myResultJSONObject = new JSONObject(string);
								boolean state = myResultJSONObject.getBoolean("state");
								if (state) {
									// returnDate is set before loadData runs, so the rebuilt
									// notice shows the renewed date rather than the one from the
									// intent.
									returnDate = myResultJSONObject.getString("returnDate");
									loadData();
								}
								// The server's msg is shown whether the renewal succeeded or not.
								Toast.makeText(BorrowBookSuccessActivity.this, myResultJSONObject.getString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								MyProgressDialog.dialogHide();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							MyProgressDialog.dialogHide();
							Toast.makeText(BorrowBookSuccessActivity.this, "续借失败，请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
    
    
    private void loadData() {
		// The library id is read with an empty default, kept in the field, and sent with the
		// barcode.
		libId = SharedPreUtils.getString("library_id", "");

		String url = "http://203.0.113.10:8085//book/web/getBookByBarcode";
		RequestParams params = new RequestParams();
		params.put("barcode", barcode);
		params.put("libId", libId);
		System.out.println("----550params>>" + params);

		HttpClientUtil.getInstance(BorrowBookSuccessActivity.this).post(BorrowBookSuccessActivity.this, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(BorrowBookSuccessActivity.this, "获取图书信息失败，请检查网络", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String string = new String(responseBody);
				System.out.println("----558-string>>"+string);
				
				try {
					JSONObject info = new JSONObject(string);
					// optBoolean falls back to false, so a reply without state counts as failure
					// and does not throw.
					boolean state = info.optBoolean("state",false);
					if (state) {
						// The barcode is replaced with the server's value, which later renewals
						// then send.
						barcode = info.optString("barcode");
						String bookNm=info.optString("bookNm");
						info.optString("author");
						info.optString("isbn");
						info.optString("backtime");
						info.optString("pic");
						info.optString("publish");
						info.optString("publishDate");
						info.optString("remo");
						activity_borrow_success_tv_title.setText(bookNm);
						// The notice puts returnDate in a coloured font tag rendered by
						// Html.fromHtml.
						activity_borrow_success_tv_notice.setText(Html.fromHtml("温馨提示：您的书归还日期为<font color=#20B3C7>"+returnDate+"</font>归还哦！"));
					}else{
						// getString throws JSONException if msg is missing; the catch below only
						// prints the trace, so no toast appears in that case.
						Toast.makeText(BorrowBookSuccessActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
