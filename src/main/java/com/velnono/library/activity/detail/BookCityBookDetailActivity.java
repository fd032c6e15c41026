/*
 * Shows one book from the book city, lets the user praise it, add it to or drop it from their
 * shelf, share it, put it in the cart or buy it now, and, when opened from a bookcase or book
 * room, change its shelf status. onCreate reads id, tp, type and bsId from the intent, builds the
 * views and two tab fragments, then fires async POSTs for the book detail, the comment count and,
 * when bsId and type allow, the shelf status. The detail response fills the header and builds
 * bookBean and list, which the cart and buy-now paths read. Until that response arrives, those
 * clicks do nothing. Each action button's request updates is_like, is_zan, isGk or isTj, and those
 * flags pick the next request. One popupWindow field holds either the share popup or the buy
 * popup, and onClick handles clicks from both the screen and the popups.
 */
package com.velnono.library.activity.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.activity.my_order.EnsureOrderActivity;
import com.velnono.library.activity.refund.ShopCartActivity;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.ShopBean;
import com.velnono.library.fragment.BookCommentFragment;
import com.velnono.library.fragment.BookDetailFragment;
import com.velnono.library.util.CheckTokenUtil;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.velnono.library.util.ShoppingCartUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//图书城，书详情
public class BookCityBookDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Top-bar icon that initView sets to the shopping-cart image; taps on its container open the
     * cart.
     */
    private ImageView activity_top_iv_right;
    /**
     * iv_head is the cover image; initView sizes it from the screen width and getBookDetail loads
     * the picture into it.
     */
    private ImageView iv,iv_head;
    /**
     * Header texts filled by getBookDetail's success path; tv_old_price is drawn struck through
     * and hidden when the old price is not positive.
     */
    private TextView tv_name,tv_read,tv_author,tv_publish_house,tv_isbn,tv_publish_seller,
            tv_price,tv_old_price;
    /**
     * like, zan and share send requests or open the share popup; bookinfo and comment work as the
     * two tabs that pick a fragment.
     */
    private TextView book_detail_bar_download,book_detail_bar_like,book_detail_bar_zan,book_detail_bar_share,
            book_detail_bar_bookinfo,book_detail_bar_comment;
    /**
     * Underline strips under the two tabs; setColor gives the active tab's strip the theme colour
     * and the other the background colour.
     */
    private View book_detail_bar_bookinfo_v,book_detail_bar_comment_v;
    private WindowManager wm;
    /**
     * Holds whichever popup is showing, share or buy, and is set back to null when it is
     * dismissed; both toggle methods test it, so a second tap while a popup shows dismisses it
     * instead of opening another.
     */
    private PopupWindow popupWindow;
    /**
     * Bottom bar with the cart and buy buttons; it shows only while the book-info tab is active.
     */
    private LinearLayout lin_bottom;

    /**
     * Set from countBookshelf in the detail response and changed only after a successful shelf
     * request; onClick uses it to choose between cancelBookshelf and addBookshelf.
     */
    private boolean is_like = false;//是否已经收藏
    /**
     * Once true, further taps on the praise button send nothing; nothing in this class sets it
     * back to false.
     */
    private boolean is_zan = false;//是否已经点赞
    /**
     * Null until the detail request succeeds, which is why the add-to-cart case checks it first.
     */
    BooksBean bookBean;

    /**
     * Index 0 is the BookDetailFragment and index 1 the BookCommentFragment; getBookDetail casts
     * index 0 and fragmentShow uses these indices as tab numbers, so the order must stay.
     */
    ArrayList<Fragment> listfragment = new ArrayList<Fragment>();

    /**
     * Assigned in InitViewPager before the first fragmentShow call, which needs it.
     */
    private FragmentManager fm;

    /**
     * id comes from the intent and bookId is a copy of it that commentCount parses; pic (full
     * image URL) and bookNm stay null until the detail response and are used by sharing and the
     * buy popup.
     */
    private String id,pic,bookNm,bookId;

    /**
     * Starts as the intent's value and is stamped on the similar-book entries; the shelf-status
     * buttons then overwrite it with the code that chageBookStatus sends.
     */
    private int tp;
    /**
     * Intent value, -1 when absent; 1 shows the shelf-status buttons, and any value other than -1
     * lets onCreate request the shelf status when bsId is present.
     */
    private int type;
    /**
     * Quantity parsed from the buy popup's count text by the minus and plus handlers.
     */
    private int num;

    /**
     * token is read again from SharedPreUtils before most requests, so a login made elsewhere
     * takes effect; remo is the description text handed to the detail fragment.
     */
    private String token,remo;


    /**
     * Gets one ShopBean for each successful detail response, holding this book as its only entry;
     * the buy popup reads element 0, and the order screen receives the whole list.
     */
    ArrayList<ShopBean> list = new ArrayList<ShopBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        // id must hold a decimal integer, because InitViewPager and commentCount pass it to
        // Integer.parseInt, which throws otherwise.
        id = data.getStringExtra("id");//书id
        tp = data.getIntExtra("tp", -1);
        type = data.getIntExtra("type", -1);//type = 1 为书柜或书屋过来，控制下方底部状态
        // bsId identifies the book's shelf entry and is declared further down with the other
        // shelf-status fields.
        bsId=data.getStringExtra("bsId");//书bsId
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_book_detail_bookcity);
        // Must run before commentCount, which parses bookId; initView must run before
        // initListener, which uses the tab views that initView assigns.
        setBookId();
        initView();
        initListener();
        // Both calls are asynchronous, so the screen first shows the layout defaults and fills in
        // when the responses arrive.
        getBookDetail();
        commentCount();
        // The shelf status is requested only when a bsId was passed and type is not the -1
        // default.
        if(!TextUtils.isEmpty(bsId)){
            if(type!=-1) getBookStatus();
        }
        // One Intent reused for both the cart and order launches, so extras put on it for one
        // launch stay on it for later ones.
        intent = new Intent();
    }

    public void setBookId(){
        // The field bookId is only ever this copy of the intent id; the bookId parsed in
        // getBookDetail is a separate local.
        bookId = id;
    }

    private void initView() {
        ((TextView)findViewById(R.id.activity_top_tv_title)).setText(R.string.str_book_detail);
        activity_top_iv_right = (ImageView)findViewById(R.id.activity_top_iv_right);
        activity_top_iv_right.setImageResource(R.drawable.img_shopping_cart_default);
        activity_top_iv_right.setVisibility(View.VISIBLE);

        iv_head = (ImageView)findViewById(R.id.activity_book_detail_bookcity_iv_1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv_head.getLayoutParams();
        // Integer maths from left to right: on a 1080 px wide screen the cover becomes 1080*1/3 =
        // 360 px tall and 1080*1/4 = 270 px wide, a 4:3 portrait box.
        params.height = ScreenUtils.getScreenWidth(this)*1/3;
        params.width = ScreenUtils.getScreenWidth(this)*1/4;
        iv_head.setLayoutParams(params);

        tv_name = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_name);
        tv_read = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_read);
        tv_author = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_author);
        tv_publish_house = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_publish_house);
        tv_isbn = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_isbn);
        tv_publish_seller = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_seller);
        tv_price = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_price);
        tv_old_price = (TextView)findViewById(R.id.activity_book_detail_bookcity_tv_old_price);
        // Paint.setFlags replaces the whole flag set with just the strike-through bit, rather than
        // adding it to the existing flags.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        ((TextView)findViewById(R.id.activity_book_detail_bookcity_tv_buy_now)).setText("立即支付");

        book_detail_bar_like = (TextView)findViewById(R.id.book_detail_bar_like);
        book_detail_bar_zan = (TextView)findViewById(R.id.book_detail_bar_zan);
        book_detail_bar_share = (TextView)findViewById(R.id.book_detail_bar_share);
        book_detail_bar_download = (TextView)findViewById(R.id.book_detail_bar_download);
        book_detail_bar_bookinfo = (TextView)findViewById(R.id.book_detail_bar_bookinfo);
        book_detail_bar_comment = (TextView)findViewById(R.id.book_detail_bar_comment);
        book_detail_bar_bookinfo_v = findViewById(R.id.book_detail_bar_bookinfo_v);
        book_detail_bar_comment_v = findViewById(R.id.book_detail_bar_comment_v);
        lin_bottom = (LinearLayout)findViewById(R.id.activity_book_detail_bookcity_lin_bottom);

        // list_tv is built only here, in the order private, public, recommend; setBooksStatus
        // reads the buttons by those indices 0, 1 and 2.
        if(type==1){//type = 1 为书柜或书屋过来
            findViewById(R.id.book_detail_bar_lin_bookcase_and_bookroom).setVisibility(View.VISIBLE);
            list_tv = new ArrayList<TextView>();
            list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_sicun));
            list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_collection));
            list_tv.add((TextView)findViewById(R.id.book_detail_bar_tv_tuijian));
            // The bound 3 matches the three buttons added just above.
            for(int i=0;i<3;i++){
                list_tv.get(i).setOnClickListener(this);
            }
        }

        // Runs last because it parses id and shows fragment 0 at once.
        InitViewPager();
    }


    private void initListener() {
        // All screen clicks go to this activity's onClick; the popup buttons are registered when
        // each popup is built.
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
        findViewById(R.id.book_detail_bar_like).setOnClickListener(this);
        findViewById(R.id.book_detail_bar_zan).setOnClickListener(this);
        findViewById(R.id.book_detail_bar_share).setOnClickListener(this);
        findViewById(R.id.book_detail_bar_download).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_bookcity_tv_add_cart).setOnClickListener(this);
        findViewById(R.id.activity_book_detail_bookcity_tv_buy_now).setOnClickListener(this);
        book_detail_bar_bookinfo.setOnClickListener(this);
        book_detail_bar_comment.setOnClickListener(this);
    }


    private void getBookDetail() {
        // Only this GET-style lookup and commentCount send their requests without first checking
        // for a token; token is sent even when empty.
        String url = "http://203.0.113.1:8085//book/web/queryBookById";
        token = SharedPreUtils.getString("share_token", "");
        RequestParams params = new RequestParams();
        params.put("token",token);
        params.put("id",id);
        HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // When state is false or missing, nothing below runs, so bookBean stays null
                    // and list stays empty.
                    Boolean b = jsonObject.optBoolean("state",false);
                    if(b){
                        bookNm = jsonObject.optString("bookNm","");
                        // This local shadows the field bookId, so the field keeps the intent id
                        // while the beans get the server's value.
                        String bookId=jsonObject.optString("bookId","");
                        String author = jsonObject.optString("author", "");
                        String publish = jsonObject.optString("publish", "");
                        String isbn = jsonObject.optString("isbn", "");
                        // The server gives only a file name, which is appended to the upload
                        // directory; a missing pic leaves the URL ending at that directory.
                        pic = "http://203.0.113.1:8085/book/upload/book/"+jsonObject.optString("pic", "");

                        String userNm = jsonObject.optString("userNm","");
                        // optInt without a default returns 0 when the key is missing or not
                        // numeric.
                        int userId=jsonObject.optInt("userId");
                        double price = jsonObject.optDouble("price", 0);
                        double oldPrice = jsonObject.optDouble("oldPrice",0);
                        // getString throws when remo is missing; the catch below then skips all
                        // the view updates that follow.
                        remo = jsonObject.getString("remo");
                        ((BookDetailFragment)listfragment.get(0)).setRemo(remo);

                        // The book is wrapped in a one-item list inside a ShopBean that is marked
                        // selected, with quantity "1" until the buy popup writes the chosen count.
                        ArrayList<BooksBean> bookList_temp = new ArrayList<BooksBean>();
                        bookBean = new BooksBean();
                        bookBean.setId(bookId);
                        bookBean.setBook_name(bookNm);
                        bookBean.setBookAuthor(author);
                        bookBean.setPublish(publish);
                        bookBean.setIsbn(isbn);
                        bookBean.setImgUrl(pic);
                        // Double-to-string concatenation gives forms such as "25.0" or "0.0"; the
                        // buy popup relies on the "0.0" form when it tests for a zero price.
                        bookBean.setUntiprice(price+"");
                        bookBean.setOldPrice(oldPrice+"");
                        bookBean.setUserNm(userNm);
                        bookBean.setUserId(userId);
                        bookBean.setBookNum("1");
                        bookList_temp.add(bookBean);

                        ShopBean shopBean = new ShopBean();
                        shopBean.setBookList(bookList_temp);
                        shopBean.setShopId(userId);
                        shopBean.setShopName(userNm);
                        shopBean.setSelect(true);
                        list.add(shopBean);

                        int countPraise = jsonObject.optInt("countPraise",0);
                        int isPraise = jsonObject.optInt("isPraise",0);
                        //是否收藏
                        int countBookshelf = jsonObject.optInt("countBookshelf",0);
                        // Only a count of exactly 1 counts as shelved; 0 or any other value leaves
                        // is_like false.
                        is_like = countBookshelf==1?true:false;

                        ArrayList<BooksBean> bookList = new ArrayList<BooksBean>();
                        // getJSONArray throws when rows is missing, which again skips the view
                        // updates below.
                        JSONArray array = jsonObject.getJSONArray("rows");
                        if(array!=null){
                            for(int i=0;i<array.length();i++){
                                JSONObject obj = array.getJSONObject(i);
                                BooksBean books = new BooksBean();
                                books.setId(obj.optString("id"));
                                books.setBook_name(obj.optString("bookNm"));
                                books.setImgUrl("http://203.0.113.1:8085/book/upload/book/" + obj.optString("pic"));
                                // Each similar book carries this screen's tp.
                                books.setTp(tp);
                                bookList.add(books);
                            }
                        }

                        //设置数据
                        ImageLoaderUtil.DisplayImage(pic,iv_head,R.drawable.img_book_default);
                        tv_name.setText(bookNm);
                        tv_author.setText(author);
                        tv_publish_house.setText(publish);
                        tv_publish_seller.setText(userNm);
                        tv_isbn.setText(isbn);

                        // "#.00" always prints two decimals but no leading zero: 12.5 becomes
                        // "12.50" and 0.5 becomes ".50"; the current price skips the formatter, so
                        // 12.5 shows as "￥12.5".
                        DecimalFormat df = new DecimalFormat("#.00");
                        tv_price.setText("￥"+price);
                        tv_old_price.setText("￥"+df.format(oldPrice));

                        // A missing old price defaults to 0 and is hidden here too.
                        if(oldPrice<=0){
                            tv_old_price.setVisibility(View.GONE);
                        }

                        // The praise count is kept only as this text; addBookPraise parses it back
                        // to add one after a successful praise.
                        book_detail_bar_zan.setText(countPraise+"");
                        // Any non-zero isPraise means the user has already praised the book, which
                        // both blocks further taps and selects the button.
                        is_zan = 0!=isPraise;
                        if(0==isPraise){
                            book_detail_bar_zan.setSelected(false);
                        }else{
                            book_detail_bar_zan.setSelected(true);
                        }

                        ((BookDetailFragment)listfragment.get(0)).setSimilarRecommendation(bookList);

                        //设置是否点红
                        if(is_like) book_detail_bar_like.setText("取消添加");
                        else book_detail_bar_like.setText("添加");
                        // The selected state and the label both follow is_like; the shelf requests
                        // update them the same way later.
                        book_detail_bar_like.setSelected(is_like);

                        // A second bean with the same values replaces the reference, so the cart
                        // gets a different object from the one held in list; the quantity the buy
                        // popup writes into list does not reach the cart bean.
                        bookBean = new BooksBean();
                        bookBean.setId(bookId);
                        bookBean.setBook_name(bookNm);
                        bookBean.setBookAuthor(author);
                        bookBean.setPublish(publish);
                        bookBean.setIsbn(isbn);
                        bookBean.setImgUrl(pic);
                        bookBean.setUntiprice(price+"");
                        bookBean.setOldPrice(oldPrice+"");
                        bookBean.setUserNm(userNm);
                        bookBean.setUserId(userId);
                        bookBean.setBookNum("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the screen keeps its defaults, and the cart and buy buttons stay inactive
            // because bookBean and list were never filled.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {

            }
        });
    }

    private void addBookPraise() {
        // Unlike the shelf methods, this uses a local token and leaves the field unchanged.
        String token = SharedPreUtils.getString("share_token", "");
        // With no stored token, the one-argument CheckTokenUtil call is made and no request is
        // sent.
        if("".equals(token)){
            CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this);
        }else{
            String url = "http://203.0.113.1:8085//book/web/addBookPraise";
            RequestParams params = new RequestParams();
            params.put("token",token);
            params.put("bookId",id);
            HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The raw response is handed to CheckTokenUtil before it is parsed.
                    CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this, statusCode, headers, response);
                    String str = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        boolean b = jsonObject.optBoolean("state", false);
                        if(b){
                            is_zan = true;
                            book_detail_bar_zan.setSelected(is_zan);
                            try{
                                // The count is raised locally instead of fetched again: "12"
                                // becomes "13"; when the text is not a plain integer, the
                                // exception is swallowed and the count stays as it is.
                                int zanNum = Integer.parseInt(book_detail_bar_zan.getText().toString().trim());
                                book_detail_bar_zan.setText((zanNum+1)+"");
                            }catch (Exception e){
                            }
                        }
                        // The server's msg is shown whether state was true or false; a missing msg
                        // throws into the catch below.
                        Toast.makeText(BookCityBookDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    // is_zan stays false on failure, so the user can tap again.
                    Toast.makeText(BookCityBookDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void addBookshelf() {
        // Writes the field token; the request is sent only when a token exists.
        token = SharedPreUtils.getString("share_token", "");
        if("".equals(token)){
            CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this);
        }else{
            String url = "http://203.0.113.1:8085//book/web/addBookshelf";
            RequestParams params = new RequestParams();
            params.put("token",token);
            params.put("bookId",id);
            HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this, statusCode, headers, response);
                    String str = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        boolean b = jsonObject.optBoolean("state", false);
                        if(b){
                            // is_like flips only on server success, so the next tap sends
                            // cancelBookshelf.
                            is_like = true;
                            book_detail_bar_like.setSelected(is_like);
                            book_detail_bar_like.setText("取消添加");
                        }
                        Toast.makeText(BookCityBookDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Toast.makeText(BookCityBookDetailActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void cancelBookshelf() {
        // Mirror of addBookshelf: on success is_like goes back to false and the label goes back to
        // the add text.
        token = SharedPreUtils.getString("share_token", "");
        if("".equals(token)){
            CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this);
        }else{
            String url = "http://203.0.113.1:8085//book/web/cancelBookshelf";
            RequestParams params = new RequestParams();
            params.put("token",token);
            params.put("bookId",id);
            HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    CheckTokenUtil.CheckTokenUtil(BookCityBookDetailActivity.this, statusCode, headers, response);
                    String str = new String(response);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        boolean b = jsonObject.optBoolean("state", false);
                        if(b){
                            is_like = false;
                            book_detail_bar_like.setSelected(is_like);
                            book_detail_bar_like.setText("添加");
                        }
                        Toast.makeText(BookCityBookDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    Toast.makeText(BookCityBookDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_book_detail_bookcity_tv_add_cart:
                // The detail response has not arrived yet; nothing happens.
                if(bookBean==null) break;
                // The success toast is shown right after this call, without checking any result
                // from it.
                ShoppingCartUtil.addShopingCart(bookBean);
                Toast.makeText(BookCityBookDetailActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                break;
            case R.id.activity_book_detail_bookcity_tv_buy_now:
                // list is empty until getBookDetail succeeds, so the buy popup cannot open before
                // then.
                if(list.isEmpty()) break;
                getPopupWindow1();
                break;
            case R.id.book_detail_bar_like:
                if(is_like) cancelBookshelf();
                else addBookshelf();
                break;
            case R.id.book_detail_bar_zan:
                // A book that is already praised ignores the tap; there is no un-praise request.
                if(!is_zan) addBookPraise();
                break;
            case R.id.book_detail_bar_share:
                getPopupWindow();
                break;
            case R.id.book_detail_bar_tv_sicun:
                // tp codes sent to the status request: 1 from the private button, 5 or 2 from the
                // public button, 4 or 3 from the recommend button.
                tp=1;
                chageBookStatus();
                break;
            case R.id.book_detail_bar_tv_collection:
                // With isGk 1 (public) this sends 5; otherwise, including the default 2 before
                // getBookStatus answers, it sends 2.
                if(isGk==1)
                    tp=5;
                else
                    tp=2;
                chageBookStatus();
                break;
            case R.id.book_detail_bar_tv_tuijian:
                // isTj starts at 0, so a tap before the status request answers sends 3.
                if(isTj==1)
                    tp=4;//取消推荐
                else
                    tp=3;
                chageBookStatus();
                break;
            case R.id.book_detail_bar_bookinfo:
                setColor(book_detail_bar_bookinfo, book_detail_bar_bookinfo_v);
                // The cart and buy bar shows only on the info tab; the comment tab hides it.
                lin_bottom.setVisibility(View.VISIBLE);
                fragmentShow(0);
                break;
            case R.id.book_detail_bar_comment:
                setColor(book_detail_bar_comment, book_detail_bar_comment_v);
                lin_bottom.setVisibility(View.GONE);
                fragmentShow(1);
                break;
            // The four share ids and the cancel id belong to the share popup's views, which
            // initPopuptWindow registers with this listener.
            case R.id.share_pop_window_tv_1://微信
                shareOperate(1);
                break;
            case R.id.share_pop_window_tv_2://朋友圈
                shareOperate(2);
                break;
            case R.id.share_pop_window_tv_3://qq应用
                shareOperate(3);
                break;
            case R.id.share_pop_window_tv_4://新浪应用
                shareOperate(4);
                break;
            case R.id.share_pop_window_tv_cancle:
                // The cancel button exists only inside a shown share popup, so popupWindow is set
                // whenever this case runs.
                popupWindow.dismiss();
                popupWindow = null;
                break;
            case R.id.activity_top_lin_left:
                finish();
                break;
            case R.id.activity_top_lin_right:
                // The cart needs a stored token; without one only a toast is shown.
                token = SharedPreUtils.getString("share_token","");
                if("".equals(token)){
                    Toast.makeText(BookCityBookDetailActivity.this,"请登录",Toast.LENGTH_SHORT).show();
                }else{
                    intent.setClass(BookCityBookDetailActivity.this,ShopCartActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void InitViewPager() {
        // Added in tab order so that index 0 is the info tab and index 1 the comments tab,
        // matching the fragmentShow arguments in onClick.
        listfragment.add(new BookDetailFragment(1));
        listfragment.add(new BookCommentFragment(Integer.parseInt(id),"",2));
        // fm must be set before fragmentShow, which begins its transaction on it.
        fm = this.getSupportFragmentManager();
        useRestoredFragments(listfragment);
        fragmentShow(0);
    }

    private void fragmentShow(int i) {
        // Hides every fragment and calls onPause on each by hand, then adds the chosen one on
        // first use, tagged with its index, or calls onResume if it is already added. Example:
        // fragmentShow(0) at start adds "0"; the comment tab adds "1"; returning to info only
        // resumes and shows "0".
        FragmentTransaction bt = fm.beginTransaction();
        for(int j=0;j<listfragment.size();j++){
            bt.hide(listfragment.get(j));
            listfragment.get(j).onPause();
        }
        if(listfragment.get(i).isAdded()){
            listfragment.get(i).onResume();
        }else{
            bt.add(R.id.framlayout, listfragment.get(i), String.valueOf(i));
        }
        bt.show(listfragment.get(i));
        bt.commit();
    }

    private void setColor(TextView tv,View v) {
        // Both tabs are reset to the normal colours first, so exactly one tab ends up highlighted
        // whichever tab is passed in.
        book_detail_bar_bookinfo.setTextColor(getResources().getColor(R.color.payment_type_color));
        book_detail_bar_comment.setTextColor(getResources().getColor(R.color.payment_type_color));
        book_detail_bar_bookinfo_v.setBackgroundResource(R.color.bg_color);
        book_detail_bar_comment_v.setBackgroundResource(R.color.bg_color);
        tv.setTextColor(getResources().getColor(R.color.thame_color));
        v.setBackgroundResource(R.color.thame_color);
    }



    /*****************评论****************/
    public void commentCount() {
        // Only page 1 is asked for; the comment total in the response is all this method uses.
        String url = "http://203.0.113.1:8085//book/web/queryCommentByBookId";
        RequestParams params = new RequestParams();
        params.put("pageNo",1);
        params.put("bookId", Integer.parseInt(bookId));
        System.out.println("---params-->>"+params);
        HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getBoolean and getInt throw when their keys are missing, which leaves the
                    // tab label unchanged.
                    boolean b = jsonObject.getBoolean("state");
                    if(b){
                        int total = jsonObject.getInt("total");
                        book_detail_bar_comment.setText("评论\u2000("+total+")");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }

    /**
     * Declared here but read from the intent in onCreate; getBookStatus and chageBookStatus both
     * parse it as an int.
     */
    private String bsId;
    /**
     * Defaults to 2 (private) until getBookStatus or chageBookStatus reports the server value.
     */
    private int isGk = 2;// 1公开，2私有
    /**
     * Defaults to 0, which setBooksStatus and the recommend click treat the same as not
     * recommended.
     */
    private int isTj;// 1推荐，2不推荐
    /**
     * Built only when type is 1; setBooksStatus reads its three entries.
     */
    private ArrayList<TextView> list_tv;
    private void getBookStatus() {
        String url = "http://203.0.113.1:8085//book/web/queryBookshelfByBsId";
        String token =SharedPreUtils.getString("share_token");
        RequestParams params = new RequestParams();
        params.put("token",token);
        // bsId must be a decimal integer string for this parse.
        params.put("bsId", Integer.parseInt(bsId));
        System.out.println("---params379-->>"+params);
        HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    boolean b = jsonObject.getBoolean("state");
                    if(b){
                        // The server's flags replace the defaults, so later taps on the public and
                        // recommend buttons send the opposite code.
                        isGk = jsonObject.getInt("isGk");
                        isTj = jsonObject.getInt("isTj");
                        setBooksStatus(isGk, isTj);
                    }else{
                        Toast.makeText(BookCityBookDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }

    // 按 tp 改变书在书柜中的状态
    public void chageBookStatus() {
        // The response carries the updated isGk and isTj, so the buttons repaint from server state
        // and the next tap's tp flips accordingly.
        String url = "http://203.0.113.1:8085//book/web/updateBookshelfStatus";
        String token =SharedPreUtils.getString("share_token");
        RequestParams params = new RequestParams();
        params.put("token",token);
        params.put("bsId", Integer.parseInt(bsId));
        params.put("tp", tp);
        System.out.println("---params379-->>"+params);
        HttpClientUtil.getInstance(BookCityBookDetailActivity.this).post(BookCityBookDetailActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String str = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    boolean b = jsonObject.getBoolean("state");
                    if(b){
                        isGk = jsonObject.getInt("isGk");
                        isTj = jsonObject.getInt("isTj");
                        setBooksStatus(isGk, isTj);
                    }else{
                        Toast.makeText(BookCityBookDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }

    private void setBooksStatus(int isGk,int isTj) {
        // isGk 2 means private: only the first button is red, and the early return leaves isTj out
        // of the picture. Example: isGk 1 with isTj 2 instead gives a light-grey first button, a
        // red public button and a grey recommend button.
        if(isGk==2){
            list_tv.get(0).setBackgroundResource(R.drawable.img_tv_shape_red);
            list_tv.get(0).setTextColor(getResources().getColor(R.color.book_sicun_selected));
            list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
            list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
            return;
        }
        list_tv.get(0).setBackgroundResource(R.drawable.img_tv_shape_light_gray);
        list_tv.get(0).setTextColor(getResources().getColor(R.color.book_sicun));
        if(isGk==1){
            list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_red);
        }else{
            list_tv.get(1).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
        }
        if(isTj==1){
            list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_red);
        }else{
            list_tv.get(2).setBackgroundResource(R.drawable.img_tv_shape_deep_gray);
        }
    }


    /********************分享popupWindow**********************/
    //分享结果回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA shareMedia) {
            // shareMedia is concatenated into the toast, so the message shows the platform enum's
            // name.
            Toast.makeText(BookCityBookDetailActivity.this, shareMedia + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
            Toast.makeText(BookCityBookDetailActivity.this, shareMedia + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {
            Toast.makeText(BookCityBookDetailActivity.this, shareMedia + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private void getPopupWindow() {
        // The same method both opens and closes the share popup, depending on whether one is
        // showing.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }else{
            initPopuptWindow();
        }
    }

    protected void initPopuptWindow() {
        // The popup spans the screen width and the full height, and is anchored at the bottom.
        int width = ScreenUtils.getScreenWidth(BookCityBookDetailActivity.this);
        // 获取分享弹窗布局的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.share_pop_window_dialog, null,false);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupWindow_view, width,LayoutParams.MATCH_PARENT, true);
        // A fully transparent background, so the area around the popup's content shows the screen
        // behind.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        // Touches that reach the root view, meaning ones not taken by its buttons, dismiss the
        // popup and clear the field; returning false leaves the event unconsumed.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        // Each share button and the cancel button send their clicks to the activity's onClick,
        // which maps the ids to shareOperate indices.
        TextView share_pop_window_tv_1 = (TextView)popupWindow_view.findViewById(R.id.share_pop_window_tv_1);
        share_pop_window_tv_1.setOnClickListener(this);
        TextView share_pop_window_tv_2 = (TextView)popupWindow_view.findViewById(R.id.share_pop_window_tv_2);
        share_pop_window_tv_2.setOnClickListener(this);
        TextView share_pop_window_tv_3 = (TextView)popupWindow_view.findViewById(R.id.share_pop_window_tv_3);
        share_pop_window_tv_3.setOnClickListener(this);
        TextView share_pop_window_tv_4 = (TextView)popupWindow_view.findViewById(R.id.share_pop_window_tv_4);
        share_pop_window_tv_4.setOnClickListener(this);
        TextView share_pop_window_tv_cancle = (TextView)popupWindow_view.findViewById(R.id.share_pop_window_tv_cancle);
        share_pop_window_tv_cancle.setOnClickListener(this);
    }

    public void shareOperate(int index){
        // Index 1 to 4 map to WeChat, WeChat Moments, QQ and Sina; any other value leaves the
        // platform null.
        SHARE_MEDIA temp = null;
        switch (index){
            case 1:
                temp = SHARE_MEDIA.WEIXIN;
                break;
            case 2:
                temp = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case 3:
                temp = SHARE_MEDIA.QQ;
                break;
            case 4:
                temp = SHARE_MEDIA.SINA;
                break;
        }
        // The shared text is bookNm and the image is pic, both null until the detail response has
        // set them.
        new ShareAction(BookCityBookDetailActivity.this)
                .setPlatform(temp)
                .withText(bookNm)
                .withMedia(new UMImage(BookCityBookDetailActivity.this,pic))
                .setCallback(umShareListener)
                .share();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 交给友盟处理分享授权回调
        UMShareAPI.get(BookCityBookDetailActivity.this).onActivityResult(requestCode, resultCode, data);
    }


    /***********************立即购买PopupWindow************************/
    private void getPopupWindow1() {
        // Same toggle as getPopupWindow, applied to the buy popup through the same shared field.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow = null;
        }else{
            initPopuptWindow1();
        }
    }

    protected void initPopuptWindow1() {
        int width = ScreenUtils.getScreenWidth(BookCityBookDetailActivity.this);
        // 获取购买弹窗布局的视图
        View popupWindow_view = getLayoutInflater().inflate(R.layout.book_pop_window_dialog, null,false);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupWindow_view, width,LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.AnimationFade);

        popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        ImageView book_pop_window_iv = (ImageView)popupWindow_view.findViewById(R.id.book_pop_window_iv);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)book_pop_window_iv.getLayoutParams();
        // Thumbnail sized from the screen width: on a 1080 px screen, 1080*9/50 = 194 px wide and
        // 1080*11/50 = 237 px tall after integer division.
        params.width = width*9/50;
        params.height = width*11/50;
        book_pop_window_iv.setLayoutParams(params);

        // Reads the first book of the first shop; the list.isEmpty check in onClick ensures that
        // entry exists.
        ImageLoaderUtil.DisplayImage(list.get(0).getBookList().get(0).getImgUrl(), book_pop_window_iv, R.drawable.img_book_default);

        TextView book_pop_window_tv_price = (TextView)popupWindow_view.findViewById(R.id.book_pop_window_tv_price);
        String untiPrice = list.get(0).getBookList().get(0).getUntiprice();
        String OldPrice = list.get(0).getBookList().get(0).getOldPrice();
        // 单价为 0 时显示原价
        if (untiPrice.equals("0.00") || untiPrice.equals("0.0")){
            // Because the price string comes from double concatenation, a zero price arrives as
            // "0.0" and matches here; the old price string, for example "35.0", is shown instead.
            untiPrice=OldPrice;
        }
        book_pop_window_tv_price.setText("¥" + untiPrice);

        // Kept in a field so the three handlers below read the count this popup shows; each
        // opening replaces it.
        book_pop_window_tv_number_set = (TextView)popupWindow_view.findViewById(R.id.book_pop_window_tv_number_set);
        //减一
        popupWindow_view.findViewById(R.id.book_pop_window_tv_number_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_num = book_pop_window_tv_number_set.getText().toString().trim();
                num = Integer.parseInt(temp_num);
                // The count never drops below 1: "3" becomes 2, while "1" stays 1.
                if(num <= 1){
                    num = 1;
                }else{
                    num = num-1;
                }
                book_pop_window_tv_number_set.setText(num+"");
            }
        });
        //加一
        popupWindow_view.findViewById(R.id.book_pop_window_tv_number_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_num = book_pop_window_tv_number_set.getText().toString().trim();
                num = Integer.parseInt(temp_num);
                // There is no upper limit on the count.
                num = num+1;
                book_pop_window_tv_number_set.setText(num+"");
            }
        });
        //确定
        TextView book_pop_window_tv_ensure = (TextView)popupWindow_view.findViewById(R.id.book_pop_window_tv_ensure);
        book_pop_window_tv_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buying needs a stored token; without one only a toast is shown and the popup
                // stays open.
                token = SharedPreUtils.getString("share_token", "");
                if ("".equals(token)) {
                    Toast.makeText(BookCityBookDetailActivity.this, "请登录", Toast.LENGTH_SHORT).show();
                } else {
                    temp_num = book_pop_window_tv_number_set.getText().toString().trim();
                    // The chosen count is written into the bean held in list, so the order screen
                    // receives the quantity through ShopBeanList.
                    list.get(0).getBookList().get(0).setBookNum(temp_num);

                    intent.setClass(BookCityBookDetailActivity.this, EnsureOrderActivity.class);
                    // The whole list is put on the shared intent as a single extra; the popup is
                    // not dismissed before the order screen starts.
                    intent.putExtra("ShopBeanList", list);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Created at the end of onCreate and reused for every launch from this screen.
     */
    private Intent intent;
    private boolean temp_1;
    private boolean temp_2;
    /**
     * Holds the count text as last read from the buy popup's count field.
     */
    private String temp_num;
    private TextView book_pop_window_tv_number_set;
}
