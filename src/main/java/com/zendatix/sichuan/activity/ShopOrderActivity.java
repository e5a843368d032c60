/*
 * Lists the user's points-exchange orders and lets them confirm receipt of shipped items. onCreate
 * finds the views, then loadData gives OrderAdapter the activity's own orders list and sends a
 * signed order-list request; the callback clears and refills that shared list and calls
 * notifyDataSetChanged. getView renders each row by order status and type. For status 1, type 1
 * rows it shows shipping details and a confirm button. The button opens a dialog that calls
 * confirmReceipt, and a successful confirmation calls requestOrderList again, so the list reloads.
 * Tapping a row opens OrderDetailsActivity with that order's id, timestamp and type.
 */
package com.zendatix.sichuan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.OrderListRequest;
import com.zendatix.sichuan.request.ConfirmOrderRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.ConfirmOrderRequestModel;
import com.zendatix.sichuan.models.requestModels.OrderListRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 类说明：积分兑换记录
 */
public class ShopOrderActivity extends BaseActivity implements View.OnClickListener{



    /**
     * log标示
     */
    private final String logTag = "ShopOrderActivity";

    //返回
    private ImageButton backButton;

    /**
     * Used by getView for every row image; loadData builds it before the adapter is attached, so
     * no row can be drawn without it.
     */
    private ImageOptions imageOptions;
    //暂无订单数据显示的图片
    private ImageView emptyImage;
    //订单
    private ListView orderListView;
    //订单对应的adapter
    private OrderAdapter orderAdapter;
    //订单显示内容
    private List<OrderItem> orders = new ArrayList<>();
    /**
     * initViews must run before loadData, because loadData attaches the adapter to orderListView,
     * which initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        initViews();
        loadData();
    }

    private void initViews() {
        orderListView = findViewById(R.id.order_listView);
        orderListView.setDivider(new ColorDrawable(Color.parseColor("#f6f6f6")));
        orderListView.setDividerHeight(2);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes orders directly; the adapter shows that same list in the same
                // order, so the row and the item match. The server's orderTimeStamp string is
                // passed through unchanged.
                Intent intent = new Intent(ShopOrderActivity.this ,OrderDetailsActivity.class);
                intent.putExtra("orderId", orders.get(position).getOrderId());
                intent.putExtra("orderTimeStamp",orders.get(position).getOrderTimeStamp());
                intent.putExtra("orderType",orders.get(position).getOrderType());
                startActivity(intent);
            }
        });

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        emptyImage = findViewById(R.id.image_no_order);
    }

    /**
     * The adapter receives the same list instance the activity later clears and refills, so the
     * request callback only has to call notifyDataSetChanged.
     */
    private void loadData() {
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .build();
        orderAdapter = new OrderAdapter(this) ;
        orderAdapter.setOrders(orders);
        orderListView.setAdapter(orderAdapter);

        requestOrderList();
        // Asks the MainActivity instance to fetch the user portrait; nothing on this screen uses
        // the result.
        MainActivity.getInstance().fetchUserPortrait();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * 请求积分兑换订单记录
     */
    private void requestOrderList(){

        // Only app id and device token identify whose orders are returned; the request carries no
        // paging or filter fields.
        OrderListRequestModel requestModel = new OrderListRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        OrderListRequest request = new OrderListRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest baseRequest) {
                // 判断请求是否成功
                if (GeneralUtils.isRequestSuccessful(baseRequest)) {
                    try {
                        // Here orders is not cleared, so the adapter keeps any earlier rows, but
                        // the list is hidden behind the placeholder.
                        if (!baseRequest.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                            emptyImage.setVisibility(View.VISIBLE);
                            orderListView.setVisibility(View.GONE);
                        } else {
                            // The list is emptied before parsing. A missing key, or a status or
                            // type that is not a number, throws midway, and the catch prints it.
                            // In that case only the rows parsed so far remain.
                            orders.clear();
                            // A reply without "orderArray" throws here, before the list is touched
                            // visually, and the catch prints the error.
                            JSONArray array = baseRequest.getResponseJson().getJSONArray("orderArray");

                            Logger.logMessage(logTag, "array = " + array.toString());
                            Logger.logMessage(logTag, "array.length = " + array.length());

                            // A JSON array length is never negative, so this branch means an empty
                            // array, which shows the placeholder instead of the list.
                            if (array.length()<=0){
                                emptyImage.setVisibility(View.VISIBLE);
                                orderListView.setVisibility(View.GONE);
                            }else {
                                emptyImage.setVisibility(View.GONE);
                                orderListView.setVisibility(View.VISIBLE);
                            }
                            // Each element is copied into a new OrderItem. orderStatus and
                            // orderType must be JSON numbers, while getString also accepts numbers
                            // and returns their text, e.g. integral 500 is stored as "500".
                            for (int i=0;i<array.length();i++){
                                JSONObject object=array.getJSONObject(i);
                                OrderItem item=new OrderItem();
                                item.setExpressCompany(object.getString("expressCompany"));
                                item.setExpressNo(object.getString("expressNo"));
                                item.setExpressTel(object.getString("expressTel"));
                                item.setIntegral(object.getString("integral"));
                                item.setMarketPrice(object.getString("marketPrice"));
                                item.setName(object.getString("name"));
                                item.setOrderStatus(object.getInt("orderStatus"));
                                item.setOrderTime(object.getString("orderTime"));
                                item.setImg(object.getString("img"));
                                item.setOrderId(object.getString("orderId"));
                                item.setOrderType(object.getInt("orderType"));
                                item.setProductorInfo1(object.getString("productorInfo1"));
                                item.setTitleName1(object.getString("titleName1"));
                                item.setOrderTimeStamp(object.getString("orderTimeStamp"));
                                orders.add(item);
                            }
                            // Passes the same list instance again; notifyDataSetChanged makes the
                            // ListView call getView for the new contents.
                            orderAdapter.setOrders(orders);
                            orderAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The rows parsed so far are what the list now holds.
                        orderAdapter.notifyDataSetChanged();
                    }

                } else {
                    // 提示请求错误
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                    emptyImage.setVisibility(View.VISIBLE);
                    orderListView.setVisibility(View.GONE);
                }

            }
        });

        request.send(this);
    }


    /**
     * 确认收货
     * @param orderId 所点击的兑换记录的订单ID
     * @param orderTimeStamp 所点击的兑换记录的兑换时间
     */
    private void confirmReceipt(String orderId ,String orderTimeStamp){

        // Sends the order id together with the timestamp that the confirm dialog computed from
        // orderTime.
        ConfirmOrderRequestModel requestModel = new ConfirmOrderRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setOrderId(orderId);
        requestModel.setOrderTimeStamp(orderTimeStamp);

        ConfirmOrderRequest request = new ConfirmOrderRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest baseRequest) {
                // 判断请求是否成功
                if (GeneralUtils.isRequestSuccessful(baseRequest)) {
                    try {
                        if (!baseRequest.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                        } else {
                            // Reloads the whole list after a successful confirmation, so each row
                            // shows the status the server now reports.
                            requestOrderList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // 提示请求错误
                    showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                }

            }
        });

        request.send(this);
    }


    //订单显示内容
    class OrderItem{

        /**
         * Sent with the confirm request and passed to OrderDetailsActivity on row click.
         */
        private String orderId;

        public String getOrderTimeStamp() {
            return orderTimeStamp;
        }

        public void setOrderTimeStamp(String orderTimeStamp) {
            this.orderTimeStamp = orderTimeStamp;
        }

        /**
         * Server-supplied string forwarded to OrderDetailsActivity; the confirm dialog does not
         * use it and derives its own value from orderTime.
         */
        private String orderTimeStamp;

        //兑换活动1
        public String getTitleName1() {
            return titleName1;
        }

        public void setTitleName1(String titleName1) {
            this.titleName1 = titleName1;
        }

        private String titleName1;

        //兑换活动类型
        public int getOrderType() {
            return orderType;
        }

        public void setOrderType(int orderType) {
            this.orderType = orderType;
        }

        /**
         * 1 allows the shipping block and confirm button when the status is 1; 2 shows titleName1
         * and productorInfo1 in the row's two extra text views.
         */
        private int orderType;
        //兑换活动详情1
        public String getProductorInfo1() {
            return productorInfo1;
        }

        public void setProductorInfo1(String productorInfo1) {
            this.productorInfo1 = productorInfo1;
        }

        /**
         * For type 2 rows only the text after the first "-" is displayed.
         */
        private String productorInfo1;
        //兑换的订单ID
        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        //市场价
        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        private String marketPrice;
        //商品名称
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        private String name;
        //运单编号
        public String getExpressNo() {
            return expressNo;
        }

        public void setExpressNo(String expressNo) {
            this.expressNo = expressNo;
        }

        private String expressNo;
        //兑换时间
        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        /**
         * Displayed as is, and parsed with the pattern "yyyy-MM-dd HH:mm:ss" when receipt is
         * confirmed.
         */
        private String orderTime;
        //承运来源
        public String getExpressCompany() {
            return expressCompany;
        }

        public void setExpressCompany(String expressCompany) {
            this.expressCompany = expressCompany;
        }

        private String expressCompany;
        //承运方电话
        public String getExpressTel() {
            return expressTel;
        }

        public void setExpressTel(String expressTel) {
            this.expressTel = expressTel;
        }

        private String expressTel;
        //兑换记录的状态
        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        /**
         * Rendered as 兑换中 for 0 and 1, 已完成 for 2 and 兑换失败 for 3.
         */
        private int orderStatus;

        //兑换所需数量积分
        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        private String integral;
        //图片
        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        private String img;

    }

    /**
     * Holds the view lookups for one inflated row; it is stored as the row's tag so a recycled row
     * skips findViewById.
     */
    class ViewHolder {

        public ImageView image;
        public Button confirmButton;
        public TextView title;
        public TextView price;
        public TextView marketPrice;
        public TextView status;
        public TextView exchangeTime;
        public TextView exchangeNews1;
        public TextView exchangeNews2;
        public TextView expressName;
        public TextView expressNumber;
        public TextView expressTel;
        public LinearLayout expressLayout;
    }

    /**
     * Keeps a reference to the list given by setOrders rather than a copy; getCount reports 0
     * until setOrders is called.
     */
    class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<OrderItem> orders;

        public OrderAdapter(final Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setOrders(List<OrderItem> orders) {
            this.orders = orders;
        }

        @Override
        public int getCount() {
            if(orders != null) {
                return orders.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the row index, matching how the click listener indexes orders.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // A non-null convertView was inflated by the branch below, which always sets its tag,
            // so the cast finds a ViewHolder.
            if(convertView != null){
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = inflater.inflate(R.layout.item_shop_order_list, null);
                viewHolder = new ViewHolder();
                viewHolder.image = convertView.findViewById(R.id.item_order_image);
                viewHolder.confirmButton = convertView.findViewById(R.id.order_btn_confirm);
                viewHolder.expressLayout = convertView.findViewById(R.id.order_express_layout);
                viewHolder.title = convertView.findViewById(R.id.item_order_text_title);
                viewHolder.price = convertView.findViewById(R.id.item_order_text_price);
                viewHolder.marketPrice = convertView.findViewById(R.id.item_order_text_market_price);
                viewHolder.status = convertView.findViewById(R.id.item_order_text_status);
                viewHolder.expressName = convertView.findViewById(R.id.order_express_name);
                viewHolder.expressNumber = convertView.findViewById(R.id.order_express_number);
                viewHolder.expressTel = convertView.findViewById(R.id.order_express_tel);

                viewHolder.exchangeTime = convertView.findViewById(R.id.item_order_exchange_time2);
                viewHolder.exchangeNews1 = convertView.findViewById(R.id.item_order_exchange_news1);
                viewHolder.exchangeNews2 = convertView.findViewById(R.id.item_order_exchange_news2);
                convertView.setTag(viewHolder);
            }

            // Loads the image asynchronously into the possibly recycled ImageView with the shared
            // options.
            x.image().bind(viewHolder.image, orders.get(position).getImg(), imageOptions);
            viewHolder.title.setText(orders.get(position).getName());
            // Appends the points unit to the stored string, e.g. "500" becomes "500积分".
            viewHolder.price.setText(orders.get(position).getIntegral()+"积分");
            viewHolder.marketPrice.setText("市场价：¥" + orders.get(position).getMarketPrice());
            viewHolder.exchangeTime.setText(orders.get(position).getOrderTime());
            // Each case sets the status text, its color, the shipping block and the button. A
            // status outside 0 to 3 changes none of them, so a recycled row keeps what it showed
            // before.
            switch (orders.get(position).getOrderStatus()){
                case 0:
                    viewHolder.status.setText("兑换中");
                    viewHolder.status.setTextColor(getResources().getColor(R.color.journey_red));
                    viewHolder.expressLayout.setVisibility(View.GONE);
                    viewHolder.confirmButton.setVisibility(View.GONE);
                    break;
                case 1:
                    viewHolder.status.setText("兑换中");
                    viewHolder.status.setTextColor(getResources().getColor(R.color.journey_red));
                    // Only type 1 orders in status 1 get shipping details and the confirm button.
                    if (orders.get(position).getOrderType()==1){
                        viewHolder.expressLayout.setVisibility(View.VISIBLE);
                        viewHolder.confirmButton.setVisibility(View.VISIBLE);
                        viewHolder.expressName.setText("承运来源："+orders.get(position).getExpressCompany());
                        viewHolder.expressNumber.setText("运单编号："+orders.get(position).getExpressNo());
                        viewHolder.expressTel.setText(orders.get(position).getExpressTel());
                        // A new listener is set on every bind and replaces the one from the row's
                        // previous use; it keeps this row's position.
                        viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConfirmDialog("提示", "点击确认后将确认收货", "取消", "确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Parses orderTime in the device's default time zone and
                                        // divides the milliseconds by 1000, keeping whole seconds,
                                        // e.g. 1234567 ms gives "1234". If parsing fails, the
                                        // value stays "" and confirmReceipt is still called with
                                        // it.
                                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String orderTimeStamp = "";
                                        try {
                                            orderTimeStamp = String.valueOf(simpleDateFormat.parse(ShopOrderActivity.this.orders.get(position).getOrderTime()).getTime()/1000);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // The order is read from the activity's list when the
                                        // dialog is confirmed, not when the row was drawn.
                                        confirmReceipt(ShopOrderActivity.this.orders.get(position).getOrderId(), orderTimeStamp);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消
                                    }
                                });
                            }
                        });
                    } else {
                        // A recycled row may still show another order's express block and button.
                        viewHolder.expressLayout.setVisibility(View.GONE);
                        viewHolder.confirmButton.setVisibility(View.GONE);
                    }
                    break;
                // A completed order gets the colorHome color, and its shipping block and button
                // are hidden.
                case 2:
                    viewHolder.status.setText("已完成");
                    viewHolder.status.setTextColor(getResources().getColor(R.color.colorHome));
                    viewHolder.expressLayout.setVisibility(View.GONE);
                    viewHolder.confirmButton.setVisibility(View.GONE);
                    break;
                case 3:
                    viewHolder.status.setText("兑换失败");
                    viewHolder.status.setTextColor(getResources().getColor(R.color.journey_red));
                    viewHolder.expressLayout.setVisibility(View.GONE);
                    viewHolder.confirmButton.setVisibility(View.GONE);
                    break;
            }

            // Type 1 clears both extra texts and type 2 fills them; any other type leaves the
            // recycled row's text in place.
            switch (orders.get(position).getOrderType()){
                case 1:
                    viewHolder.exchangeNews1.setText("");
                    viewHolder.exchangeNews2.setText("");
                    break;
                case 2:
                    viewHolder.exchangeNews1.setText(orders.get(position).getTitleName1()+"：");
                    String productorInfo1 = orders.get(position).getProductorInfo1();
                    // split with limit 2 cuts only at the first "-", so "A-B-C" shows "B-C"; text
                    // without "-" is shown whole.
                    if (productorInfo1.contains("-")){
                        String[] split = productorInfo1.split("-",2);
                        productorInfo1=split[1];
                    }
                    viewHolder.exchangeNews2.setText(productorInfo1);
                    break;
            }
            return convertView;
        }

    }

}
