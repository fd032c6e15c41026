/*
 * Binds comment records to rows showing a circular avatar, user name, time, text, reply count and
 * a praise control, and posts a praise request when that control is tapped. getView inflates a row
 * only when no recycled view is offered and sizes the avatar from the screen width read in the
 * constructor. It rebinds all data and both listeners on every call. The praise request runs
 * asynchronously through the shared HTTP client. On a success reply it sends a what = 1 message to
 * the Handler passed by the caller; on a refusal or network failure it shows a toast, leaving any
 * list refresh to that Handler's owner.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.mine.UserPersonalActivity;
import com.velnono.library.bean.BookComentDynamicBean;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCommentDetailAdapter extends BaseAdapter {
    private List<BookComentDynamicBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private int width;
    /**
     * Supplied by the owner. It receives the what = 1 message after a successful praise and is
     * used from the HTTP callback without a null check, so it must not be null.
     */
    private Handler mHandler;
    private String mReplyId;
    private String str;

    public BookCommentDetailAdapter(Context mContext,
                                    List<BookComentDynamicBean> mList, Handler Hander) {
        super();
        this.mContext = mContext;
        this.mList = mList;
        this.mHandler = Hander;
        width = ScreenUtils.getScreenWidth(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BookComentDynamicBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_comment_detail_listview, null);
            vh.iv_headIcon = (ImageView) convertView
                    .findViewById(R.id.activity_comment_detail_listview_iv_headicon);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.iv_headIcon
                    .getLayoutParams();
            // The avatar is a square one sixth of the screen width, 180 pixels on a 1080-pixel
            // screen. It is set once per inflated row and kept on reuse.
            params1.width = width / 6;
            params1.height = width / 6;
            vh.iv_headIcon.setLayoutParams(params1);

            vh.tv_user_name = (TextView) convertView.findViewById(R.id.activity_comment_detail_listview_tv_user_name);
            vh.tv_time = (TextView) convertView.findViewById(R.id.activity_comment_detail_listview_tv_time);
            vh.tv_content = (TextView) convertView.findViewById(R.id.activity_comment_detail_listview_tv_content);
            // The praise and reply-count views are found by ids with a different prefix. The row
            // layout must contain both, or the setText calls below throw on a null view.
            vh.tv_dz = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_dz);
            vh.tv_comment = (TextView) convertView.findViewById(R.id.fragment_book_club_book_dynamic_listview_tv_comment);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final BookComentDynamicBean bean = mList.get(position);

        ImageLoaderUtil.DisplayCircleImage(bean.getImg_headIcon(), vh.iv_headIcon, R.drawable.img_head_icon);
        vh.tv_user_name.setText(bean.getUser_name());
        vh.tv_time.setText(bean.getTime());
        vh.tv_content.setText(bean.getContent());
        vh.tv_comment.setText(bean.getNum());
        vh.tv_dz.setText(bean.getCountPraise());
        // The selected state comes from the bean's praise flag on every bind, so a recycled row
        // does not keep the previous item's state.
        vh.tv_dz.setSelected(bean.isDz());
        vh.tv_dz.setVisibility(View.VISIBLE);
        // Captures the position, not the bean. dz looks up the comment id in mList when clicked,
        // so the id comes from the list as it stands at click time.
        vh.tv_dz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dz(position);
            }
        });

        // Opens the commenter's personal page, passing the bean's member id under the extra key
        // "memberId".
        vh.iv_headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, UserPersonalActivity.class);
                intent.putExtra("memberId", bean.getMemberId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    //点赞的操作
    private void dz(int position) {
        // The token stored under "share_token" is sent with the comment id. The post returns at
        // once, and the outcome arrives only through the two callbacks below.
        String token = SharedPreUtils.getString("share_token");
        String url = "http://203.0.113.10:8085//book/web/addPraise";
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("commentId", mList.get(position).getCommentId());
        HttpClientUtil.getInstance(mContext).post(mContext, url, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String string = new String(responseBody);
                        System.out.println("----558-string>>" + string);
                        // Any progress dialog is hidden on both success and failure, so a dialog
                        // shown before the request is not left open.
                        MyProgressDialog.dialogHide();
                        try {
                            JSONObject info = new JSONObject(string);
                            // The reply must be a JSON object with a boolean "state". A body that
                            // is not JSON, or that lacks the key, throws JSONException, which is
                            // only printed, so the user sees neither a toast nor a refresh.
                            Boolean state = info.getBoolean("state");
                            if (state) {
                                Message msg = new Message();
                                msg.what = 1;
                                // The adapter never updates the bean's praise count or flag
                                // itself; this message is its only success signal.
                                mHandler.sendMessage(msg);
                            } else {
                                // On a refused praise the server's "msg" text is shown. A missing
                                // "msg" throws and lands in the same catch.
                                Toast.makeText(mContext, info.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        MyProgressDialog.dialogHide();
                        // Any network or HTTP-status failure shows the same fixed toast saying the
                        // praise failed, whatever the status code.
                        Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static class ViewHolder {
        private ImageView iv_headIcon;
        private TextView tv_user_name;
        private TextView tv_time;
        private TextView tv_content;
        private TextView tv_dz;
        private TextView tv_comment;
    }
}
