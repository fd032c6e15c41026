/*
 * Fills a ListView with one row per order, showing the shop name, a status label with up to two
 * action buttons, the creation time, the first book's title, count and unit price, the item count
 * and the amount due. A single-book order shows one large cover. A larger order shows up to three
 * small covers, plus a dot marker when it has more than three books. Views are inflated once per
 * row and cached in a ViewHolder stored as the row tag, and getView then rebinds the row from the
 * order at that position. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.velnono.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BooksBean;
import com.velnono.library.bean.Orderbean;
import com.velnono.library.util.ImageLoaderUtil;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrderDetailAdapter extends BaseAdapter {

    /**
     * str carries the status label chosen in the switch in getView over to tv_state.
     */
    private String str, op_str;
    /**
     * This is the caller's list itself, which getCount, getItem and getView read at call time.
     */
    private List<Orderbean> mList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Screen width in pixels, read once in the constructor and used to size the cover images.
     */
    private int width;
    private Intent intent;

    public MyOrderDetailAdapter(Context context, List<Orderbean> list) {
        mContext = context;
        mList = list;
        width = ScreenUtils.getScreenWidth(mContext);
        intent = new Intent();
    }

    /**
     * This only delegates to BaseAdapter; call it after changing the shared list so the ListView
     * asks again for getCount and getView.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return mList.size();

    }

    public Orderbean getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id changes when items are inserted or removed
        // before it.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder is filled only when a row is inflated; for a recycled row it is replaced by
        // the one stored in the tag.
        ViewHolder vh = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_my_order_listview, null);
            // 图片
            vh.img = (ImageView) convertView
                    .findViewById(R.id.fragment_my_order_listview_iv);
            // Sizes are set once at inflation, as integer fractions of the screen width with the
            // multiplication done first. On a 1080 px screen the single cover is 270 × 345 px,
            // since 1080*8/25 = 345.6 and is truncated. The cast requires the image's parent to be
            // a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.img.getLayoutParams();
            params.width = width * 1 / 4;
            params.height = width * 8 / 25;
            vh.img.setLayoutParams(params);

            // 多本图书时的图片
            vh.iv_list.add((ImageView) convertView.findViewById(R.id.fragment_my_order_listview_iv_num1));
            vh.iv_list.add((ImageView) convertView.findViewById(R.id.fragment_my_order_listview_iv_num2));
            vh.iv_list.add((ImageView) convertView.findViewById(R.id.fragment_my_order_listview_iv_num3));
            // All three small covers get 1/5 by 1/4 of the screen width, which is 216 × 270 px at
            // 1080 px. Their order in iv_list, num1 to num3, is the index used when filling them
            // below.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) vh.iv_list.get(0).getLayoutParams();
            params1.width = width * 1 / 5;
            params1.height = width * 1 / 4;
            vh.iv_list.get(0).setLayoutParams(params1);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.iv_list.get(1).getLayoutParams();
            params2.width = width * 1 / 5;
            params2.height = width * 1 / 4;
            vh.iv_list.get(1).setLayoutParams(params2);
            LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) vh.iv_list.get(2).getLayoutParams();
            params3.width = width * 1 / 5;
            params3.height = width * 1 / 4;
            vh.iv_list.get(2).setLayoutParams(params3);

            // 书店
            vh.tv_store_name = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_store_name);

            // 状态
            vh.tv_state = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_state);
            // 创建的时间
            vh.tv_create_time = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_create_time);
            // 订单的名称
            vh.tv_title = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_title);
            // 单价
            vh.tv_amount = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_amount);
            // 数量
            vh.tv_num = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_num);
            // 共？件商品
            vh.tv_product_num = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_product_num);
            // 需支付：多少钱
            vh.tv_product_amount = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_product_amount);
            // 操作按钮

            vh.tv_operate1 = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_operate1);
            vh.tv_operate2 = (TextView) convertView
                    .findViewById(R.id.fragment_my_order_listview_tv_operate2);

            vh.lin_1 = (LinearLayout) convertView
                    .findViewById(R.id.fragment_my_order_listview_lin_1);
            vh.lin_2 = (LinearLayout) convertView
                    .findViewById(R.id.fragment_my_order_listview_lin_2);

            // Storing the holder as the tag lets a recycled row skip all the findViewById lookups
            // above.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The order's book list must not be empty, because the single-cover branch and the title,
        // count and price lines all read index 0.
        Orderbean bean = mList.get(position);
        // 图书信息
        ArrayList<BooksBean> bookList = bean.getBookList();

        // The dot marker is hidden first so that a recycled row which showed it for a long order
        // does not keep it. It is turned on again only when there are more than three books.
        convertView.findViewById(R.id.fragment_my_order_listview_rel_dot).setVisibility(View.GONE);
        // Orders with two or more books use the small-cover strip in lin_2, and a one-book order
        // uses the large cover in lin_1.
        if (bookList.size() > 1) {
            vh.lin_1.setVisibility(View.GONE);
            vh.lin_2.setVisibility(View.VISIBLE);
            // Fills slots from index 0 and stops at 3, because only three small ImageViews exist.
            // With 5 books, slots 0 to 2 get books 0 to 2 and the loop breaks at i = 3.
            for (int i = 0; i < bookList.size(); i++) {

                // 最多显示三张图片
                if (i == 3) {
                    break;
                }
                ImageLoaderUtil.DisplayImage(bookList.get(i).getImgUrl(),
                        vh.iv_list.get(i), R.drawable.img_book_default);
                vh.iv_list.get(i).setVisibility(View.VISIBLE);
            }
            // Hides the slots a short order leaves empty, which a recycled row may still show.
            // With 2 books only slot 2 is hidden; with 3 or more books the loop body never runs.
            for (int i = bookList.size(); i < 3; i++) {
                vh.iv_list.get(i).setVisibility(View.GONE);
            }
            if (bookList.size() > 3) {
                convertView.findViewById(R.id.fragment_my_order_listview_rel_dot).setVisibility(View.VISIBLE);
            }
        } else {
            vh.lin_1.setVisibility(View.VISIBLE);
            vh.lin_2.setVisibility(View.GONE);
            // Only the large cover is loaded here; the small covers are left as they were because
            // lin_2 is hidden.
            ImageLoaderUtil.DisplayImage(bookList.get(0).getImgUrl(),
                    vh.img, R.drawable.img_book_default);
        }
        // 书店名称
        vh.tv_store_name.setText(bean.getShopName());
        // 订单状态
        int status = Integer.parseInt(bean.getStatus());
        // The status arrives as a numeric string, and a non-numeric value makes Integer.parseInt
        // throw NumberFormatException. Each value from 1 to 6 picks a label and which buttons
        // appear: 1 shows both buttons, 2, 5 and 6 show only the first, and 3 and 4 show only the
        // second.
        switch (status) {

            case 1:
                str = "等待付款";
                vh.tv_operate2.setBackgroundResource(R.drawable.tv_shape_white_pink);
                vh.tv_operate2.setText("去付款");
                vh.tv_operate2.setVisibility(View.VISIBLE);

                vh.tv_operate1.setText("取消订单");
                vh.tv_operate1.setVisibility(View.VISIBLE);
                break;
            case 2:
                str = "等待发货";
                vh.tv_operate2.setVisibility(View.GONE);

                vh.tv_operate1.setText("申请退款");
                vh.tv_operate1.setVisibility(View.VISIBLE);
                break;
            case 3:
                str = "等待收货";
                vh.tv_operate2.setBackgroundResource(R.drawable.tv_shape_white_pink);
                vh.tv_operate2.setText("确认收货");
                vh.tv_operate2.setVisibility(View.VISIBLE);
                vh.tv_operate1.setVisibility(View.GONE);
                break;
            case 4:
                str = "交易成功";
                vh.tv_operate2.setBackgroundResource(R.drawable.tv_shape_white_pink);
                vh.tv_operate2.setText("发表评价");
                vh.tv_operate2.setVisibility(View.VISIBLE);
                vh.tv_operate1.setVisibility(View.GONE);
                break;
            // Statuses 5 and 6 give the first button the deep gray background drawable.
            case 5:
                str = "已完成";
                vh.tv_operate1.setVisibility(View.VISIBLE);
                vh.tv_operate2.setVisibility(View.GONE);
                vh.tv_operate1.setBackgroundResource(R.drawable.tv_shape_deep_gray_nocolor);
                vh.tv_operate1.setText("删除订单");
                break;
            case 6:
                str = "已关闭";
                op_str = "删除订单";
                vh.tv_operate1.setVisibility(View.VISIBLE);
                vh.tv_operate2.setVisibility(View.GONE);
                vh.tv_operate1.setBackgroundResource(R.drawable.tv_shape_deep_gray_nocolor);
                vh.tv_operate1.setText("删除订单");
                break;
        }
        vh.tv_state.setText(str);
        // 订单的创建时间
        vh.tv_create_time.setText(bean.getCreatetime());
        // 订单图书的名称
        vh.tv_title.setText(bookList.get(0).getBook_name());

        // The quantity shown belongs to the first book only, prefixed with x, so a count of 2
        // shows as x2.
        vh.tv_num.setText("x" + bookList.get(0).getBookNum());
        // Html.fromHtml turns the font tag into a colored span so that only the item count is
        // tinted. The full-width space separates the count from the payment prompt in the same
        // TextView.
        String html = "共<font color='#f88c7f'>" + bean.getNum() + "</font>件商品　您需支付：";

        vh.tv_product_num.setText(Html.fromHtml(html));

        double temp = 0;

        // The amount due is the money plus the freight when a freight value is given: money 30.5
        // with freight 5 gives 35.5, while an empty or null freight leaves 30.5. Both must be
        // numeric strings, or parseDouble throws NumberFormatException. Concatenating a double
        // always prints a decimal part, so 35 shows as 35.0.
        if (TextUtils.isEmpty(bean.getFreight())) {
            temp = Double.parseDouble(bean.getMoney());
        } else {
            temp = Double.parseDouble(bean.getMoney()) + Double.parseDouble(bean.getFreight());
        }
        // 总价格
        vh.tv_product_amount.setText("¥：" + temp);
        // 单个商品的价格

        vh.tv_amount.setText("¥：" + bookList.get(0).getUntiprice());

        return convertView;

    }

    // 缓存类
    private static class ViewHolder {

        // 图片
        private ImageView img;
        // 图片
        private ArrayList<ImageView> iv_list = new ArrayList<ImageView>();
        // 书店
        private TextView tv_store_name;
        // 状态
        private TextView tv_state;
        // 创建的时间
        private TextView tv_create_time;
        // 订单的名称
        private TextView tv_title;
        // 单价
        private TextView tv_amount;
        // 数量
        private TextView tv_num;
        // 共？件商品
        private TextView tv_product_num;
        // 需支付：多少钱
        private TextView tv_product_amount;
        // 操作按钮

        private TextView tv_operate1;
        private TextView tv_operate2;

        private LinearLayout lin_1, lin_2;

    }
}
