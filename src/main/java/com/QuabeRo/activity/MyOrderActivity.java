/*
 * Shows the user's orders in a paged XListView, filtered by one of four status tabs. Each load
 * runs PostMyOrder on its own thread, which posts the current types, page and pageSize with the
 * user's IDKEY through SoapUtils, parses the JSON reply into MyOrderBean rows and sends a Message
 * to handler. On the main thread, handler either rolls page back and shows the error text, or
 * appends the rows to mList and creates or refreshes MyOrderAdapter. Tab clicks and
 * pull-to-refresh reset page to 1, load-more advances it, and the payment request objects are
 * handed on to the adapter.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.MyOrderAdapter;
import com.QuabeRo.bean.MyOrderBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.SelectPayWindow;
import com.QuabeRo.view.TitleView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements XListView.IXListViewListener{
    XListView xlistview;
    FrameLayout payed_btn,unpay_btn,over_btn,back_pay_btn;
    TextView payed_txt,unpay_txt,over_txt,back_pay_txt;
    ImageView payed_img, unpay_img,over_img,back_pay_img;
    Handler mHandler = new Handler();
    /**
     * page counts from 1; pageSize is sent as pgsiz, and the handler's literal 10-row checks
     * assume it stays 10.
     */
    int page = 1 ,pageSize = 10;
    /**
     * Status filter sent as the types parameter; each tab click replaces it with that tab's value,
     * and the initial value equals the payed_btn tab's.
     */
    String types = "已付款";
    /**
     * mList backs the adapter and is rebuilt on page 1, while arrayList holds only the rows of the
     * latest response. Both are written on the PostMyOrder thread and read in handler after its
     * message arrives.
     */
    List<MyOrderBean> mList,arrayList;
    MyOrderAdapter mAdapter;
    /**
     * Apart from registration, this API object and the PayReq below are not used in this class;
     * they are passed to each MyOrderAdapter built for page 1, together with menuWindow.
     */
    IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
    PayReq req;
    SelectPayWindow menuWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseSetContentView(R.layout.activity_myorder);

        req = new PayReq();
        msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
        setTitleContent("我的订单");
        setTitleLeftBtn(R.drawable.back_btn);
        initLayout();
        setListener();
        // The first load starts right away; handler calls CustomProgress.dismiss whichever way it
        // ends.
        CustomProgress.getInstance(MyOrderActivity.this, R.string.load_str, false);
        new PostMyOrder().start();

    }
    @Override
    public void initLayout(){
        payed_btn = (FrameLayout)findViewById(R.id.payed_btn);
        unpay_btn = (FrameLayout)findViewById(R.id.unpay_btn);
        over_btn = (FrameLayout)findViewById(R.id.over_btn);
        back_pay_btn = (FrameLayout)findViewById(R.id.back_pay_btn);
        payed_txt = (TextView)findViewById(R.id.payed_txt);
        unpay_txt = (TextView)findViewById(R.id.unpay_txt);
        over_txt = (TextView)findViewById(R.id.over_txt);
        back_pay_txt = (TextView)findViewById(R.id.back_pay_txt);
        payed_img = (ImageView)findViewById(R.id.payed_img);
        unpay_img = (ImageView)findViewById(R.id.unpay_img);
        over_img = (ImageView)findViewById(R.id.over_img);
        back_pay_img = (ImageView)findViewById(R.id.back_pay_img);

        xlistview = (XListView)findViewById(R.id.xlistview);
        xlistview.setDivider(null);
        xlistview.setDividerHeight(0);
        xlistview.setPullLoadEnable(true);
        xlistview.setXListViewListener(this);

    }
    @Override
    public void setListener(){
        getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tab listener acts only when its indicator image is GONE, that is when the tab isn't
        // already active, so tapping the open tab doesn't reload. It shows its own indicator,
        // hides the other three, highlights its text and reloads from page 1 with the new types.
        payed_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(payed_img.getVisibility() == View.GONE){
                    types = "已付款";
                    payed_img.setVisibility(View.VISIBLE);
                    unpay_img.setVisibility(View.GONE);
                    back_pay_img.setVisibility(View.GONE);
                    over_img.setVisibility(View.GONE);
                    payed_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
                    unpay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    over_txt.setTextColor(getResources().getColor(R.color.white_color));
                    back_pay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    // Only page is reset here; the adapter keeps showing the old rows until the
                    // page 1 reply builds a fresh list and adapter.
                    page = 1 ;
                    CustomProgress.getInstance(MyOrderActivity.this, R.string.load_str, false);
                    new PostMyOrder().start();
                }

            }
        });
        unpay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(unpay_img.getVisibility() == View.GONE) {
                    types = "待付款";
                    unpay_img.setVisibility(View.VISIBLE);
                    payed_img.setVisibility(View.GONE);
                    over_img.setVisibility(View.GONE);
                    back_pay_img.setVisibility(View.GONE);
                    unpay_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
                    payed_txt.setTextColor(getResources().getColor(R.color.white_color));
                    over_txt.setTextColor(getResources().getColor(R.color.white_color));
                    back_pay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    page = 1 ;
                    CustomProgress.getInstance(MyOrderActivity.this, R.string.load_str, false);
                    new PostMyOrder().start();
                }

            }
        });
        over_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(over_img.getVisibility() == View.GONE) {
                    types = "已完结";
                    over_img.setVisibility(View.VISIBLE);
                    payed_img.setVisibility(View.GONE);
                    unpay_img.setVisibility(View.GONE);
                    back_pay_img.setVisibility(View.GONE);
                    over_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
                    unpay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    payed_txt.setTextColor(getResources().getColor(R.color.white_color));
                    back_pay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    page = 1 ;
                    CustomProgress.getInstance(MyOrderActivity.this, R.string.load_str, false);
                    new PostMyOrder().start();
                }

            }
        });
        back_pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(back_pay_img.getVisibility() == View.GONE) {
                    types = "退款";
                    back_pay_img.setVisibility(View.VISIBLE);
                    payed_img.setVisibility(View.GONE);
                    over_img.setVisibility(View.GONE);
                    unpay_img.setVisibility(View.GONE);
                    back_pay_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
                    payed_txt.setTextColor(getResources().getColor(R.color.white_color));
                    over_txt.setTextColor(getResources().getColor(R.color.white_color));
                    unpay_txt.setTextColor(getResources().getColor(R.color.white_color));
                    page = 1 ;
                    CustomProgress.getInstance(MyOrderActivity.this, R.string.load_str, false);
                    new PostMyOrder().start();
                }

            }
        });
    }
    /**
     * Ends the refresh or the load-more animation, whichever was running, and sets the shown
     * refresh time text.
     */
    private void onLoad() {
        xlistview.stopRefresh();
        xlistview.stopLoadMore();
        xlistview.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        pageSize = 10 ;
        page = 1;
        new PostMyOrder().start();
    }
    @Override
    public void onLoadMore() {
        // page is raised before the request so that PostMyOrder asks for the next page. With pages
        // 1 and 2 loaded this asks for 3, and a failure puts page back at 2.
        page=page+1;
        new PostMyOrder().start();
    }
    /**
     * Created during construction on the main thread, so its messages are handled there: what 0
     * carries error text in obj, and what 1 means arrayList holds the new rows.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CustomProgress.dismiss();
                    onLoad();
                    // a failed load-more asks for the same page again next time
                    if(page>1){
                        page--;
                    }
                    Toast.makeText(MyOrderActivity.this, (String)msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    CustomProgress.dismiss();
                    // the shown list grows here, on the thread that notifies its view
                    mList.addAll(arrayList);
                    // On page 1 the total count decides load-more, so 7 rows turn it off. A new
                    // adapter is set each time, replacing the one of the previous tab.
                    if(page==1){
                        if (mList.size() < 10){
                            xlistview.setPullLoadEnable(false);
                        }else {
                            xlistview.setPullLoadEnable(true);
                        }
                        onLoad();
                        mAdapter = new MyOrderAdapter(MyOrderActivity.this,mList,menuWindow,req,msgApi);

                        xlistview.setAdapter(mAdapter);
                    }else{
                        // Later pages are judged by the new batch alone: 10 rows keep load-more
                        // on, while 4 rows turn it off because the server returned less than a
                        // full page.
                        if (arrayList.size() < 10){
                            xlistview.setPullLoadEnable(false);
                        }else {
                            xlistview.setPullLoadEnable(true);
                        }
                        onLoad();
                        mAdapter.notifyDataSetChanged();
                    }

                    break;
            }
        }
    };
    /**
     * Runs one request off the main thread and ends by sending a message to handler. The reply
     * must be a JSON array whose first object has a boolean result and, on success, a data array
     * of order objects. A null reply, a false result or a JSON error each produce a what 0 message
     * with the same text.
     */
    class PostMyOrder extends Thread {
        @Override
        public void run() {
            String method = Utils.getMyOrderListService;
            HashMap<String, String> params = new HashMap<String, String>();
            // The request uses types, pageSize and page as they are when these lines run on the
            // worker thread.
            params.put("userid", QuabeRoApplication.userBean.IDKEY);
            params.put("types", types);
            params.put("pgsiz", pageSize + "");
            params.put("pages", page + "");
            String myorder_str = SoapUtils.postSoap(method, params);
            System.out.println("result---->>"+ myorder_str);

            final Message message = new Message();

            if (myorder_str != null){
                try {
                    JSONArray myorder_array = new JSONArray(myorder_str);
                    JSONObject myorderObj = myorder_array.getJSONObject(0);
                    arrayList = new ArrayList<>();
                    if (myorderObj.getBoolean("result")){
                        // Page 1 starts a fresh list once the server has answered, so a failed
                        // refresh keeps the list shown. For later pages the rows are appended to
                        // the existing one.
                        if(page==1){
                            mList = new ArrayList<>();
                        }
                        myorder_array = myorderObj.getJSONArray("data");
                        for (int i = 0; i < myorder_array.length(); i++) {
                            // Each row's nine fields are read with getString, which throws for a
                            // missing key; the catch below then reports the whole page as failed.
                            JSONObject myorder_obj = (JSONObject) myorder_array.opt(i);
                            MyOrderBean myOrderBean = new MyOrderBean();
                            myOrderBean.IDKEY = myorder_obj.getString("IDKEY");
                            myOrderBean.USERIDKEY = myorder_obj.getString("USERIDKEY");
                            myOrderBean.ACTIVITYIDKEY = myorder_obj.getString("ACTIVITYIDKEY");
                            myOrderBean.ACTIVITYTITLE = myorder_obj.getString("ACTIVITYTITLE");
                            myOrderBean.TIMES = myorder_obj.getString("TIMES");
                            myOrderBean.PRICE = myorder_obj.getString("PRICE");
                            myOrderBean.TYPES = myorder_obj.getString("TYPES");
                            myOrderBean.CODES = myorder_obj.getString("CODES");
                            myOrderBean.NUMS = myorder_obj.getString("NUMS");
                            arrayList.add(myOrderBean);
                        }
                        message.what = 1;
                    }else{
                        message.what = 0;
                        message.obj = "暂无数据!";
                    }
                } catch (JSONException e) {
                    message.what = 0;
                    message.obj = "暂无数据!";
                }
            }else{
                message.what = 0;
                message.obj = "暂无数据!";
            }
            // handler reads mList and arrayList and touches the views only after this send, on the
            // main thread.
            handler.sendMessage(message);
        }

    }
}
