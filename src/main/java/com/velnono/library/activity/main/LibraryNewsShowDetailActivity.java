/*
 * Shows one notice page in a WebView and lets the user share it through the social share library.
 * onCreate reads the id, title and img extras, then initView loads the page for that id and
 * reveals a share icon in the header. Tapping the icon toggles a bottom popup whose buttons route
 * back into the same onClick; the share buttons call shareOperate, which shares the title and the
 * loaded page address. Share outcomes arrive in umShareListener, and onActivityResult forwards
 * activity results to the library so that callback can fire.
 */
package com.velnono.library.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.util.ScreenUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

@SuppressLint("SetJavaScriptEnabled") public class LibraryNewsShowDetailActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private TextView activity_library_card_note_tv;
	private int id;
    private String title;

    /**
     * Non-null only while a popup built by initPopuptWindow exists; each dismissal in this class
     * sets it back to null, and getPopupWindow relies on that to choose between closing and
     * opening.
     */
    private PopupWindow popupWindow;
    private int width;
    /**
     * Keeps the loaded page address so shareOperate can use it as the share target link.
     */
    private String content;
    private String img;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library_card_note);
		 // Extras are read before initView, which builds the page address from id; a missing id
		 // gives 0.
		 id = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        img = getIntent().getStringExtra("img");

		initView();
		initListener();
		intent = new Intent();
	}

	private void initView() {
		((TextView)findViewById(R.id.activity_top_tv_title)).setText("详细资料");
		ImageView activity_top_iv_right=(ImageView)findViewById(R.id.activity_top_iv_right);

        activity_top_iv_right.setVisibility(View.VISIBLE);
        activity_top_iv_right.setImageResource(R.drawable.img_share_white);

		WebView wv=(WebView)findViewById(R.id.activity_library_card_note_web);
        WebSettings webSettings = wv.getSettings();

		wv.getSettings().setJavaScriptEnabled(true);

        // Together with setLoadWithOverviewMode below, this lets a page wider than the screen load
        // zoomed out to fit its width.
        webSettings.setUseWideViewPort(true);//支持宽视口

        webSettings.setSupportZoom(true);//支持缩放

        webSettings.setLoadWithOverviewMode(true);
        wv.requestFocusFromTouch();
		 content= "http://203.0.113.10:8085//book/web/getNoticeDetail?id="+id;
		wv.loadUrl(content);
    }

	private void initListener() {
		findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles both the header controls and the popup's buttons, because initPopuptWindow
		// registers this activity as the listener for those buttons.
		switch (v.getId()) {
            case R.id.share_pop_window_tv_1:
                shareOperate(1);
                break;
            case R.id.share_pop_window_tv_2:
                shareOperate(2);
                break;
            case R.id.share_pop_window_tv_3:
                shareOperate(3);
                break;
            case R.id.share_pop_window_tv_4:
                shareOperate(4);
                break;
            case R.id.share_pop_window_tv_cancle:
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.activity_top_lin_left:
                finish();
                break;
            case R.id.activity_top_lin_right:
                getPopupWindow();
                break;
            default:
                break;
        }

    }

    /**
     * Acts as a toggle: a popup that is showing is dismissed and dropped; otherwise a new one is
     * built and shown.
     */
    private void getPopupWindow() {
        if(null != popupWindow && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }else{
            initPopuptWindow();
        }
    }

    /**
     * Inflates the share layout into a focusable popup as wide as the screen and matching parent
     * height, anchored at the bottom. A touch that reaches the popup's root view dismisses the
     * popup and clears the field; the listener returns false, so the event is not consumed. The
     * four share buttons and the cancel button are wired to this activity's onClick.
     */
    protected void initPopuptWindow() {
        width = ScreenUtils.getScreenWidth(this);
        View popupWindow_view = getLayoutInflater().inflate(R.layout.share_pop_window_dialog,null,false);
        popupWindow = new PopupWindow(popupWindow_view, width,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(null != popupWindow && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        TextView share_pop_window_tv_1 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_1);
        TextView share_pop_window_tv_2 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_2);
        TextView share_pop_window_tv_3 = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_3);
        TextView share_pop_window_tv_4= (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_4);
        TextView share_pop_window_tv_cancle = (TextView) popupWindow_view.findViewById(R.id.share_pop_window_tv_cancle);
        share_pop_window_tv_1.setOnClickListener(this);
        share_pop_window_tv_2.setOnClickListener(this);
        share_pop_window_tv_3.setOnClickListener(this);
        share_pop_window_tv_4.setOnClickListener(this);
        share_pop_window_tv_cancle.setOnClickListener(this);
    }

    /**
     * Maps button numbers 1 to 4 to the four share platforms, in the order of the popup buttons.
     * It then shares the page title as text, with the page address as the target link, and reports
     * the result through umShareListener.
     */
    public void shareOperate(int val){
        SHARE_MEDIA temp = null;
        switch (val) {
            case 1:// 微信
                temp = SHARE_MEDIA.WEIXIN;
                break;
            case 2:// 朋友圈
                temp = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:// QQ好友
                temp = SHARE_MEDIA.QQ;
                break;
            case 4:// 微博
                temp = SHARE_MEDIA.SINA;
                break;

            default:
                break;
        }
        new ShareAction(this)
                .setPlatform(temp)
                .withText(title)
                .withTargetUrl(content)
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Each callback only shows a short toast naming the platform and whether the share succeeded,
     * failed or was cancelled.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(LibraryNewsShowDetailActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(LibraryNewsShowDetailActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(LibraryNewsShowDetailActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The share library may finish a share through another activity; forwarding the result here
     * lets it deliver the outcome to umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
