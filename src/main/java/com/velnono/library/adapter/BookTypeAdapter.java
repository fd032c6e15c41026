/*
 * Binds book categories to cells showing a category name and, when it is non-zero, its item count
 * in parentheses. A cell is inflated only when no recycled view is offered. Its container is sized
 * from the screen width read in the constructor, and the looked-up views are kept in a ViewHolder
 * tag. The two constructors differ only in the isLibMove flag they store.
 */
package com.velnono.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnono.library.R;
import com.velnono.library.bean.BookTypeBean;
import com.velnono.library.util.ScreenUtils;

import java.util.ArrayList;

public class BookTypeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<BookTypeBean> bookTypeList;
    private int width;
    /**
     * Boxed Boolean that defaults to false. The second constructor stores whatever is passed,
     * including null.
     */
    private Boolean isLibMove = false;

    public BookTypeAdapter(Context context, ArrayList<BookTypeBean> tList) {
        bookTypeList = tList;
        mContext = context;
        width = ScreenUtils.getScreenWidth(mContext);
    }

    public BookTypeAdapter(Context context, ArrayList<BookTypeBean> tList,
                           Boolean isLibMove) {
        bookTypeList = tList;
        mContext = context;
        this.isLibMove = isLibMove;
        width = ScreenUtils.getScreenWidth(mContext);
    }

    @Override
    public int getCount() {
        return bookTypeList.size();
    }

    @Override
    public BookTypeBean getItem(int position) {
        return bookTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.book_type, null);
            vh = new ViewHolder();

            vh.book_type_lin = (LinearLayout) convertView
                    .findViewById(R.id.book_type_lin);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) vh.book_type_lin
                    .getLayoutParams();
            // With 1080 pixels the cell is (1080 - 30) / 2 = 525 wide and 1080 / 8 = 135 high. The
            // cast requires the container's parent to supply LinearLayout.LayoutParams.
            params2.width = (width - 30) * 1 / 2;
            params2.height = width / 8;
            vh.book_type_lin.setLayoutParams(params2);

            vh.book_type_tv_name = (TextView) convertView
                    .findViewById(R.id.book_type_tv_name);
            vh.book_type_tv_num = (TextView) convertView
                    .findViewById(R.id.book_type_tv_num);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BookTypeBean bean = bookTypeList.get(position);
        vh.book_type_tv_name.setText(bean.getTpName());
        // Both branches set visibility because a recycled cell may arrive with the count shown or
        // hidden by an earlier item. A count of 12 shows "(12)"; a zero count hides the view
        // entirely.
        if(bean.getNum() != 0){
            vh.book_type_tv_num.setText("("+bean.getNum()+")");
            vh.book_type_tv_num.setVisibility(View.VISIBLE);
        } else {
            vh.book_type_tv_num.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the three views looked up once per inflated cell and reused through the cell's tag.
     */
    static final class ViewHolder {
        LinearLayout book_type_lin;
        TextView book_type_tv_name;
        TextView book_type_tv_num;

    }
}
