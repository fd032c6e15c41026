/*
 * Shows libraries matching a search keyword in a paged pull-to-refresh list and returns the one
 * the user taps to the calling screen. onCreate reads the keyword, city and area extras, then
 * initView replaces city and area with cached values. queryLibrary posts the keyword, city, area
 * and next page number to the server, appends the parsed rows to list, and showLibList binds that
 * list through one adapter. Pulling down resets pageNo and reloads from the first page, and
 * pulling up fetches the next page. onResume loads the city's area names into areaList for the
 * area dialog, and picking a new area there resets paging and reruns the search.
 */
package com.velnono.library.activity.guide;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnono.library.R;
import com.velnono.library.activity.BaseActivity;
import com.velnono.library.adapter.LibraryGuideSearchDetailAdapter;
import com.velnono.library.bean.NearByLibraryListBean;
import com.velnono.library.pull2refresh.ChiPullToRefreshListView;
import com.velnono.library.pull2refresh.PullToRefreshBase;
import com.velnono.library.util.HttpClientUtil;
import com.velnono.library.util.ScreenUtils;
import com.velnono.library.util.SharedPreUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryGuideSearchDeatil extends BaseActivity implements View.OnClickListener{

    //获取屏幕宽度
    private int width;
    //获取屏幕高度
    private int height;
    private ChiPullToRefreshListView lv;
    /**
     * Shared with the adapter created in showLibList, so it is cleared and appended in place and
     * never replaced.
     */
    private ArrayList<NearByLibraryListBean> list = new ArrayList<>();
    private String curCity;
    private String curArea;
    private String keyword;
    private LibraryGuideSearchDetailAdapter adapter;
    /**
     * Filled by queryAreaList and read directly by DialogAreaAdapter, so the dialog shows whatever
     * the last successful area request returned, and is empty until then.
     */
    private ArrayList<String> areaList = new ArrayList<>();
    /**
     * Count of pages loaded so far: requests ask for pageNo + 1 and a successful response
     * increments it, so 0 means the next response is a first page that replaces the list.
     */
    private int pageNo = 0;
    private LayoutInflater inflaterDl;
    /**
     * The most recent area dialog, kept so a row click inside DialogAreaAdapter can dismiss it.
     */
    private AlertDialog dialog;
    private TextView activity_top_tv_right;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_library_search_detail);
        width = ScreenUtils.getScreenWidth(this);
        height = ScreenUtils.getScreenHeight(this);
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        curCity = intent.getStringExtra("city");
        curArea = intent.getStringExtra("area");
        // initView runs init, which overwrites the city and area just read from the intent with
        // cached values, so the first search uses the cached pair.
        initView();
        queryLibrary();
        initListener();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.activity_top_tv_title);
        title.setText("图书馆");
        activity_top_tv_right = (TextView) findViewById(R.id.activity_top_tv_right);
        activity_top_tv_right.setVisibility(View.VISIBLE);
        lv = (ChiPullToRefreshListView)findViewById(R.id.pull_to_fresh);
        // Only pull-down at first; queryLibrary switches to BOTH once a response shows more pages
        // remain.
        lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        init();
    }

    //获取本地缓存的地址信息
    private void init(){
        // The default 区域 is the placeholder label that queryLibrary turns into an empty area
        // parameter.
        curCity = SharedPreUtils.getString("local_city","厦门");
        curArea = SharedPreUtils.getString("local_area","区域");
        activity_top_tv_right.setText(curArea);
    }


    //监听
    private void initListener() {
        findViewById(R.id.activity_top_lin_left).setOnClickListener(this);
        findViewById(R.id.activity_top_lin_right).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the click position to an index in list, so position 1
                // selects list element 0.
                position -= 1;
                Intent intent = new Intent();
                intent.putExtra("id",list.get(position).getId());
                // The chosen library's name and id are cached and readId is cleared before its id
                // is returned to the caller with RESULT_OK.
                SharedPreUtils.putString("library_name",list.get(position).getDeviceName());
                SharedPreUtils.putString("library_id",list.get(position).getId());
                SharedPreUtils.putString("readId", "");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(LibraryGuideSearchDeatil.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 0 makes the next successful response clear list and refill it from
                // page 1.
                pageNo = 0;
                queryLibrary();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(LibraryGuideSearchDeatil.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME |
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // pageNo is left as it is, so this asks for the page after the last one loaded.
                queryLibrary();
            }
        });
    }

    //获取地址信息列表
    private void queryAreaList() {
        String url = "http://203.0.113.10:8085//book/web/queryAddrtoolArea";
        RequestParams params = new RequestParams();
        params.put("cnm",curCity);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                try {
                    // A body that is not JSON throws here and is only logged, leaving areaList
                    // unchanged.
                    JSONObject Info = new JSONObject(string);
                    if (Info != null) {
                        JSONObject info = new JSONObject(string);
                        boolean state = info.optBoolean("state",false);
                        if(state){
                            // Cleared only when state is true, so a failed or rejected request
                            // keeps the previous areas.
                            areaList.clear();
                            JSONArray rows = info.getJSONArray("list");
                            if (rows != null) {
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject cityObject = rows.getJSONObject(i);
                                    areaList.add(cityObject.optString("anm",""));
                                }
                                // 全部 is appended after the server's areas; choosing it makes
                                // queryLibrary search without an area.
                                areaList.add("全部");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    //按关键字查询图书馆列表
    private void queryLibrary() {
        String url = "http://203.0.113.10:8085//book/web/queryLibraryBykeyWord";
        RequestParams params = new RequestParams();
        // Server pages start at 1 while pageNo counts loaded pages, so pageNo 0 requests page 1.
        params.put("pageNo", (pageNo+1));
        params.put("city", curCity);
        params.put("keyword",keyword);
        // The label 区域 (no area chosen yet) and 全部 search the whole city, as LibraryGuide does.
        params.put("area", "区域".equals(curArea) || "全部".equals(curArea) ? "" : curArea);
        HttpClientUtil.getInstance(this).post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String string = new String(responseBody);
                try {
                    JSONObject Info = new JSONObject(string);
                    if(Info != null){
                        JSONObject info = new JSONObject(string);
                        boolean state = info.optBoolean("state",false);
                        if(state){
                            // Incremented before the check below, so a response for page 1 leaves
                            // pageNo at 1 and clears the old rows before appending.
                            pageNo ++;
                            if(pageNo<=1){
                                list.clear();
                            }
                            // getJSONArray throws if rows is missing, which lands in the catch and
                            // redraws the current list.
                            JSONArray rows = info.getJSONArray("rows");
                            if(list == null){

                            }else{
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject cityObject = rows.getJSONObject(i);
                                    NearByLibraryListBean libraryBean = new NearByLibraryListBean();
                                    libraryBean.setId(cityObject.optString("id",""));
                                    libraryBean.setDeviceName(cityObject.optString("libNm",""));
                                    libraryBean.setDeviceAdress(cityObject.optString("address",""));
                                    libraryBean.setTel(cityObject.optString("tel",""));
                                    list.add(libraryBean);
                                }
                            }
                            showLibList();
                            // total is compared with the pages loaded: with total 3, after page 1
                            // pageNo is 1 and pull-up stays on, and after page 3 it is 3 and only
                            // pull-down remains. A missing total counts as 0, which turns pull-up
                            // off.
                            int total = info.optInt("total", 0);
                            if (pageNo >= total) {
                                lv.onRefreshComplete();
                                lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                lv.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLibList();
                } finally {
                    // Stops the refresh indicator whether or not the body parsed or state was
                    // true.
                    lv.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                lv.onRefreshComplete();
            }
        });
    }

    //显示图书馆列表
    private void showLibList(){
        // The adapter is created once over the shared list and afterwards only notified, because
        // list is changed in place.
        if(adapter == null){
            adapter = new LibraryGuideSearchDetailAdapter(this,list,keyword);
            lv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_top_lin_left:
                finish();
                break;
            case R.id.activity_top_lin_right:
                showAreaDialog();
                break;
        }
    }

    /**
     * Renders areaList as radio buttons with the row equal to curArea checked; clicking a
     * different area changes the search area and closes the dialog.
     */
    class DialogAreaAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        class ViewHolder{
            private RadioButton dialog_area_rb;
        }
        @Override
        public int getCount() {
            return areaList!=null?areaList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return areaList!=null?areaList.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The fresh holder is used only for a newly inflated row; recycled rows take the
            // holder stored in their tag.
            ViewHolder vh = new ViewHolder();
            final String area = (String) getItem(position);
            if(convertView == null){
                mInflater = LayoutInflater.from(LibraryGuideSearchDeatil.this);
                convertView = mInflater.inflate(R.layout.dialog_area_listview,null);
                vh.dialog_area_rb = (RadioButton) convertView.findViewById(R.id.dialog_area_listview_rb);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.dialog_area_rb.setText(area);
            vh.dialog_area_rb.setChecked(TextUtils.equals(area,curArea));
            // The listener is set again on every bind so it captures this row's area and not the
            // area a recycled view showed before.
            vh.dialog_area_rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the area already selected only closes the dialog and sends no new
                    // request.
                    if(!TextUtils.equals(area,curArea)){
                        curArea = area;
                        // Redraws the rows so only the row for the new curArea stays checked.
                        notifyDataSetChanged();
                        activity_top_tv_right.setText(curArea);
                        // Paging resets so the results for the new area replace the old list.
                        pageNo = 0;
                        queryLibrary();
                    }
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    //显示区域的信息
    private void showAreaDialog(){
        Toast.makeText(this,"click",Toast.LENGTH_SHORT).show();
        inflaterDl = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflaterDl.inflate(
                R.layout.dialog_area, null);
        dialog = new AlertDialog.Builder(this).create();
        ListView lv_area = (ListView) layout.findViewById(R.id.dialog_area_lv);
        TextView dialog_area_cancle = (TextView) layout.findViewById(R.id.dialog_area_cancle);
        DialogAreaAdapter adapter = new DialogAreaAdapter();
        lv_area.setAdapter(adapter);
        dialog.show();
        // Integer math multiplies first: on a 1080 by 1920 screen this gives a 945 by 1536 window.
        dialog.getWindow().setLayout(width*7/8,height*4/5);
        dialog.getWindow().setContentView(layout);
        dialog_area_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //重写onResume方法
    @Override
    protected void onResume() {
        super.onResume();
        // Area names are requested again for the current city each time the screen resumes.
        queryAreaList();
        queryAreaList();
    }
}
