/*
 * Drives the user's personal page inside the main screen. It builds the view once and keeps it
 * when the fragment is re-created. It switches between a logged-out header and a logged-in profile
 * according to the stored "is_login" flag. On every resume it reads that flag and, when it is set,
 * posts the saved token to the member-query service. The reply fills the name, avatar, background,
 * balance, points, social counts and order badges, and is also written back to shared preferences,
 * while a reply whose state is false clears the flag and resets the page. All clicks go through
 * one handler that points a single shared Intent at a target screen and, for most entries, starts
 * it only when the flag says the user is logged in.
 */
package com.velnono.library.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.LoginActivity;
import com.velnono.library.activity.MainActivity;
import com.velnono.library.activity.bankcard.BankCardOther;
import com.velnono.library.activity.bookclub.FansActivity;
import com.velnono.library.activity.bookclub.FocusPersonActivity;
import com.velnono.library.activity.bookclub.MyBookCommentActivity;
import com.velnono.library.activity.bookclub.ThumbPersonActivity;
import com.velnono.library.activity.bookstudy.BookCaseAndRoomActivity;
import com.velnono.library.activity.lib_card.LibraryCardActivity;
import com.velnono.library.activity.mine.MyAccountActivity;
import com.velnono.library.activity.mine.MyAddressManageActivity;
import com.velnono.library.activity.mine.MyBorrowActivity;
import com.velnono.library.activity.mine.MyMessageActivity;
import com.velnono.library.activity.mine.MyReservationActivity;
import com.velnono.library.activity.mine.MySubscribeActivity;
import com.velnono.library.activity.mine.SettingActivity;
import com.velnono.library.activity.mine.TopUpActivity;
import com.velnono.library.activity.mine.UserInfoActivity;
import com.velnono.library.activity.my_order.MyOrderActivity;
import com.velnono.library.activity.refund.RefundActivity;
import com.velnono.library.activity.refund.ShopCartActivity;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.view.MyProgressDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every tappable row and image, so all navigation flows
 * through onClick; its fields persist for as long as this instance keeps its cached rootView.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and reused by later onCreateView calls, so widget lookups and listener setup
     * happen a single time per fragment instance.
     */
    private View rootView;

    public static final String ARG_KEY = "key";
    /**
     * Shared, mutable Intent reused by onClick. setClass changes only its target and keeps earlier
     * extras, so an "index" put by one click stays on it until a case assigns a fresh Intent.
     */
    private Intent intent;

    private Resources res;
    /**
     * Order badge counters, filled by setMsg from the member reply and hidden when zero or logged
     * out.
     */
    private TextView fragment_mine_tv_my_order_wait_pay_nums;
    private TextView fragment_mine_tv_my_order_wait_deliver_nums;
    private TextView fragment_mine_tv_my_order_wait_recieve_nums;
    private TextView fragment_mine_tv_my_order_wait_comment_nums;
    private TextView fragment_mine_tv_my_order_return_refund_nums;
    private TextView activity_top_tv_title;
    private ImageView activity_top_iv_left;
    private LinearLayout activity_top_lin_left;
    private TextView activity_main_tv_wait_pay_nums;
    /**
     * Header shown when logged out; isLogin() keeps exactly one of this and the logged-in panel
     * visible.
     */
    private View fragment_mine_lin_unlogin;
    private LinearLayout fragment_mine_lin_logged;
    private LinearLayout fragment_mine_iv_not_logged;
    private ImageView fragment_mine_iv_bg;
    private ImageView fragment_mine_iv_sex;
    private ImageView fragment_mine_iv_userhead, fragment_mine_iv_userhead1;
    private TextView fragment_mine_tv_user;
    /**
     * Cached copy of the stored login flag; every method that reads it first refreshes it from
     * shared preferences, so it only reflects the last read.
     */
    private boolean isLogin;
    private TextView fragment_mine_tv_score;
    private TextView fragment_mine_tv_like;
    private TextView fragment_mine_tv_fans;
    private TextView fragment_mine_tv_focus;
    private TextView fragment_mine_tv_account_balance;
    private TextView fragment_mine_tv_motto;
    /**
     * Host cast to MainActivity in onCreateView; hosting this fragment in any other activity fails
     * at that cast.
     */
    private MainActivity activity;
    private FragmentActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //获取屏幕密度
        DisplayMetrics metric = new DisplayMetrics();
        // Screen width in pixels drives the square avatar sizes in initView; it is recomputed on
        // every call, before the cached-view check.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）


        // When the view already exists it is reused, but Android will not add a view that still
        // has a parent, so it is detached from its old container first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Inflated without a parent. The order below matters: initView reads width and finds
            // the widgets, and initListener then uses those widgets.
            rootView = inflater.inflate(R.layout.mine_fragment, null);
            res = getResources();

            activity = (MainActivity) getActivity();
            mContext = getActivity();

            initView();
            initListener();
            // Created last; onClick needs it to be non-null before the first tap arrives.
            intent = new Intent();
        }
        return rootView;
    }

    /**
     * Looks up widgets and sizes the avatar areas to one sixth of the screen width, so a 1080 px
     * wide screen gives 180 px; the LayoutParams casts assume the parent layout types declared in
     * the layout file.
     */
    private void initView() {
        // INVISIBLE rather than GONE, so the button keeps its space in the header row.
        rootView.findViewById(R.id.activity_top_lin_left).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.activity_top_tv_title)).setText(R.string.str_mine);

        fragment_mine_lin_unlogin = rootView.findViewById(R.id.fragment_mine_lin_unlogin);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) fragment_mine_lin_unlogin.getLayoutParams();
        // Only the height of the logged-out strip is set, to the same one-sixth value used for the
        // avatars.
        params1.height = width * 1 / 6;
        fragment_mine_lin_unlogin.setLayoutParams(params1);

        fragment_mine_iv_userhead1 = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_userhead1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) fragment_mine_iv_userhead1.getLayoutParams();
        params2.width = width * 1 / 6;
        params2.height = width * 1 / 6;
        fragment_mine_iv_userhead1.setLayoutParams(params2);

        fragment_mine_lin_logged = (LinearLayout) rootView.findViewById(R.id.fragment_mine_lin_logged);
        fragment_mine_iv_bg = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_bg);
        fragment_mine_iv_userhead = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_userhead);
        fragment_mine_iv_sex = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_sex);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment_mine_iv_userhead.getLayoutParams();
        params.width = width * 1 / 6;
        params.height = width * 1 / 6;
        fragment_mine_iv_userhead.setLayoutParams(params);
        fragment_mine_tv_user = (TextView) rootView.findViewById(R.id.fragment_mine_tv_user);
        fragment_mine_tv_account_balance = (TextView) rootView.findViewById(R.id.fragment_mine_tv_account_balance);
        fragment_mine_tv_score = (TextView) rootView.findViewById(R.id.fragment_mine_tv_score);
        fragment_mine_tv_motto = (TextView) rootView.findViewById(R.id.fragment_mine_tv_sign_name);
        fragment_mine_tv_like = (TextView) rootView.findViewById(R.id.fragment_mine_tv_like);
        fragment_mine_tv_fans = (TextView) rootView.findViewById(R.id.fragment_mine_tv_fans);
        fragment_mine_tv_focus = (TextView) rootView.findViewById(R.id.fragment_mine_tv_focus);
        fragment_mine_tv_my_order_wait_pay_nums = (TextView) rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_pay_nums);
        fragment_mine_tv_my_order_wait_deliver_nums = (TextView) rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_deliver_nums);
        fragment_mine_tv_my_order_wait_recieve_nums = (TextView) rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_recieve_nums);
        fragment_mine_tv_my_order_wait_comment_nums = (TextView) rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_comment_nums);
        fragment_mine_tv_my_order_return_refund_nums = (TextView) rootView.findViewById(R.id.fragment_mine_tv_my_order_return_refund_nums);

    }

    private String img_url;
    private PopupWindow popupWindow;
    private int width;

    /**
     * Every listener points at this fragment, so adding a clickable widget needs both a line here
     * and a matching case in onClick.
     */
    private void initListener() {
        fragment_mine_iv_userhead.setOnClickListener(this);
        fragment_mine_iv_bg.setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_top_up).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_account).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_lib_card).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_borrow).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_surscribe).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_shop_cart).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_address).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_comments).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_msg).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_book_shelft).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_setting).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_all_order).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_pay).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_deliver).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_recieve).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order_wait_comment).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order_return_refund).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_my_order).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_lin_like).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_lin_fans).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_lin_focus).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_tv_login).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Login, top-up and withdraw start their screen at once. Every other entry goes through
        // operate(), which shows a prompt instead when the stored flag is false.
        switch (view.getId()) {
            case R.id.fragment_mine_tv_login:    //登录
                intent.setClass(activity, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_mine_iv_userhead: // 用户信息
                intent.setClass(activity, UserInfoActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_top_up: // 充值
                intent.setClass(activity, TopUpActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_mine_tv_withdraw: // 提现
                intent.setClass(activity, BankCardOther.class);
                // Puts index 2 on the shared intent for the bank-card screen; the same key is
                // reused below by the order entries.
                intent.putExtra("index", 2);
                startActivity(intent);
                break;
            case R.id.fragment_mine_lin_like: // 点赞
                intent.setClass(activity, ThumbPersonActivity.class);
                operate();
                break;
            case R.id.fragment_mine_lin_fans: // 粉丝
                intent.setClass(activity, FansActivity.class);
                operate();
                break;
            case R.id.fragment_mine_lin_focus: // 关注
                intent.setClass(activity, FocusPersonActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_all_order: // 全部订单
                intent.setClass(activity, MyOrderActivity.class);
                // The five order entries share MyOrderActivity and differ only by the index extra:
                // 0 through 4, in the order all, waiting payment, waiting delivery, waiting
                // receipt and waiting comment.
                intent.putExtra("index", 0);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order_wait_pay: // 待付款
                intent.setClass(activity, MyOrderActivity.class);
                intent.putExtra("index", 1);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order_wait_deliver: // 待发货
                intent.setClass(activity, MyOrderActivity.class);
                intent.putExtra("index", 2);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order_wait_recieve: // 待收货
                intent.setClass(activity, MyOrderActivity.class);
                intent.putExtra("index", 3);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order_wait_comment: // 待评价
                intent.setClass(activity, MyOrderActivity.class);
                intent.putExtra("index", 4);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order_return_refund: // 退货退款
                // Uses setClass on the shared intent, so an index extra left by an earlier order
                // or withdraw click is still attached when this screen starts.
                intent.setClass(activity, RefundActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_account: // 我的账号
                intent.setClass(activity, MyAccountActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_lib_card: // 我的借阅卡
                intent.setClass(activity, LibraryCardActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_borrow: // 我的借阅信息
                // From here several cases build a new Intent, which drops extras left on the old
                // one; the field keeps the new object for later setClass cases.
                intent = new Intent(activity, MyBorrowActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_surscribe: // 我的订阅
                intent = new Intent(activity, MySubscribeActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_order: // 预约信息
                intent = new Intent(activity, MyReservationActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_shop_cart: // 购物车
                intent = new Intent(activity, ShopCartActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_book_shelft: // 书架
                intent = new Intent(activity, BookCaseAndRoomActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_address: // 地址管理
                intent = new Intent(activity, MyAddressManageActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_comments: // 书评
                intent.setClass(activity, MyBookCommentActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_my_msg: // 我的信息
                intent.setClass(activity, MyMessageActivity.class);
                operate();
                break;
            case R.id.fragment_mine_tv_setting: // 设置
                intent.setClass(activity, SettingActivity.class);
                operate();
                break;
            default:
                break;
        }
    }

    // 用户信息
    private void getUser() {
        // The token saved under "share_token" is the only request parameter. The progress dialog
        // shown next is hidden in both callbacks.
        String token = SharedPreUtils.getString("share_token");
        MyProgressDialog.dialogShow(activity);
        String url = "http://203.0.113.1:8085/book/web/queryMemberById";
        RequestParams params = new RequestParams();
        params.put("token", token);
        // The post is asynchronous. The handler runs later, after onResume has already applied the
        // stored login state to the views.
        HttpClientUtil.getInstance(activity).post(activity, url, params, new AsyncHttpResponseHandler() {
            // Counters and strings live on this handler instance, which is created anew for each
            // request, so values from one reply never carry into the next.
            private int countPraise;
            private int countFans;
            private int countFollow;
            private int countDfk;
            private int countDfh;
            private int countDsh;
            private int countDpj;
            private int countRefund;
            private String headPic;
            private String str_sex;
            private int sex;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String string = new String(responseBody);
                try {
                    JSONObject info = new JSONObject(string);
                    // A missing or false "state" takes the else branch, which logs the user out
                    // locally.
                    if (info.optBoolean("state", false)) {
                        info.optString("token", "");
                        String usrId = info.optString("memberId", "");//用户ID
                        headPic = info.optString("headPic", "");//头像
                        String tel = info.optString("tel", "");//用户电话
                        String nicknm = info.optString("memberNm", "");//用户名
                        String motto = info.optString("motto", "");//座右铭
                        double integral = info.optDouble("integral", 0);//积分
                        double balance = info.optDouble("balance", 0);//帐户余额
                        countPraise = info.optInt("countPraise", 0);//获赞
                        countFans = info.optInt("countFans", 0);//粉丝
                        countFollow = info.optInt("countFollow", 0);//关注
                        countDfk = info.optInt("countDfk", 0);//待付款订单数量
                        countDfh = info.optInt("countDfh", 0);//待发货订单数量
                        countDsh = info.optInt("countDsh", 0);//待收货订单数量
                        countDpj = info.optInt("countDpj", 0);//待评价订单数量
                        countRefund = info.optInt("countRefund", 0);//退货退款数量
                        String bgPic = info.optString("bgPic");
                        fragment_mine_tv_user.setText(nicknm);
                        // getInt throws if "sex" is absent, which jumps to the catch: the
                        // remaining views and preferences are then left untouched and is_login is
                        // not rewritten. Values other than 1, 2 or 3 leave str_sex null, and both
                        // 3 and unknown values keep whatever icon was shown before.
                        switch (info.getInt("sex")) {
                            case 1:
                                str_sex = "女";
                                fragment_mine_iv_sex.setImageResource(R.drawable.img_female);
                                break;
                            case 2:
                                str_sex = "男";
                                fragment_mine_iv_sex.setImageResource(R.drawable.img_male);
                                break;
                            case 3:
                                str_sex = "未知";
                                break;
                        }
                        // Avatar and background file names are appended to the member upload path;
                        // the third argument is the placeholder resource.
                        ImageLoaderUtil.DisplayCircleImage("http://203.0.113.1:8085/book/upload/member/" + headPic, fragment_mine_iv_userhead, R.drawable.img_app_logo);
                        ImageLoaderUtil.DisplayImage("http://203.0.113.1:8085/book/upload/member/" + bgPic, fragment_mine_iv_bg, R.drawable.img_mine_bg);
                        // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows
                        // "12.5", 3.0 shows "3" and 0.456 shows "0.46". The logged-out view shows
                        // "0.00" and "0" instead.
                        DecimalFormat df = new DecimalFormat("#.##");
                        String str_integral = df.format(integral);
                        String str_balance = df.format(balance);
                        fragment_mine_tv_account_balance.setText(str_balance);
                        fragment_mine_tv_motto.setText(motto);
                        fragment_mine_tv_score.setText(str_integral);
                        fragment_mine_tv_like.setText(String.valueOf(countPraise));
                        fragment_mine_tv_fans.setText(String.valueOf(countFans));
                        fragment_mine_tv_focus.setText(String.valueOf(countFollow));
                        // Each count passes through setMsg, which hides the badge when the count
                        // is zero.
                        setMsg(fragment_mine_tv_my_order_wait_pay_nums, countDfk);
                        setMsg(fragment_mine_tv_my_order_wait_deliver_nums, countDfh);
                        setMsg(fragment_mine_tv_my_order_wait_recieve_nums, countDsh);
                        setMsg(fragment_mine_tv_my_order_wait_comment_nums, countDpj);
                        setMsg(fragment_mine_tv_my_order_return_refund_nums, countRefund);
                        // Stored as full URLs and as the already formatted strings, not the raw
                        // numbers; is_login is written true only after every other value.
                        SharedPreUtils.putString("head_img", "http://203.0.113.1:8085/book/upload/member/" + headPic);
                        SharedPreUtils.putString("bg_img", "http://203.0.113.1:8085/book/upload/member/" + bgPic);
                        SharedPreUtils.putString("uid", usrId);
                        SharedPreUtils.putString("mobile", tel);
                        SharedPreUtils.putString("nickname", nicknm);
                        SharedPreUtils.putString("share_sex", str_sex);
                        SharedPreUtils.putString("share_motto", motto);
                        SharedPreUtils.putString("share_integral", str_integral);
                        SharedPreUtils.putString("share_balance", str_balance);
                        SharedPreUtils.putBoolean("is_login", true);
                    } else {
                        // The flag is cleared before isLogin() so that call switches to the
                        // logged-out panel and resets the counters. getString throws if "msg" is
                        // missing, which skips the toast.
                        SharedPreUtils.putBoolean("is_login", false);
                        isLogin();
                        Toast.makeText(activity, info.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; the finally block still hides the dialog.
                    e.printStackTrace();
                } finally {
                    MyProgressDialog.dialogHide();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure the page keeps what it showed before and the stored flag is
                // unchanged.
                MyProgressDialog.dialogHide();
            }
        });
    }

    private Bitmap bitmap;
    private File file;
    private String HeadCameraPath;


    @Override
    public void onResume() {
        super.onResume();
        // Reads the flag on every return to this page, so a flag changed while another screen was
        // on top is picked up here.
        isLogin = (boolean) SharedPreUtils.getBoolean("is_login");
        if (isLogin) {
            getUser();
        }
        // Applies the stored state right away, without waiting for the request; the reply may
        // later flip it through the else branch in onSuccess.
        isLogin();
    }

    /**
     * Shows one of the two header panels based on the stored flag. In the logged-out case it also
     * replaces the profile numbers with placeholders and hides every order badge.
     */
    private void isLogin() {
        isLogin = SharedPreUtils.getBoolean("is_login", false);
        if (isLogin) {
            fragment_mine_lin_unlogin.setVisibility(View.GONE);
            fragment_mine_lin_logged.setVisibility(View.VISIBLE);
        } else {
            fragment_mine_lin_unlogin.setVisibility(View.VISIBLE);
            fragment_mine_lin_logged.setVisibility(View.GONE);
            fragment_mine_tv_like.setText("--");
            fragment_mine_tv_fans.setText("--");
            fragment_mine_tv_focus.setText("--");
            fragment_mine_tv_account_balance.setText("0.00");
            fragment_mine_tv_score.setText("0");
            setMsg(fragment_mine_tv_my_order_wait_pay_nums, 0);
            setMsg(fragment_mine_tv_my_order_wait_deliver_nums, 0);
            setMsg(fragment_mine_tv_my_order_wait_recieve_nums, 0);
            setMsg(fragment_mine_tv_my_order_wait_comment_nums, 0);
            setMsg(fragment_mine_tv_my_order_return_refund_nums, 0);
        }
    }


    /**
     * Starts whatever target the shared intent holds at that moment, so callers must set the
     * target first; without a login only a toast is shown.
     */
    private void operate() {
        isLogin = SharedPreUtils.getBoolean("is_login", false);
        if (!isLogin) {
            Toast.makeText(activity, "请登录", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Shows b as a badge when it is non-zero, so 3 displays "3". Zero hides the badge with
     * INVISIBLE, so the layout keeps its space and does not shift. When the stored flag is false
     * the badge is hidden whatever b is, and the call also overwrites the isLogin field.
     */
    private void setMsg(TextView tv, int b) {
        isLogin = SharedPreUtils.getBoolean("is_login", false);
        if (b != 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(String.valueOf(b));
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
        if (!isLogin) {
            tv.setVisibility(View.INVISIBLE);
        }
    }
}
