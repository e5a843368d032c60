/*
 * Shows a points-shop screen: a ViewPager banner with dot indicators above a GridView of products,
 * plus a usable-points label. onCreateView binds the widgets, then initData builds image options,
 * builds the banner, sends loadGoods for the user's area code and attaches the grid adapter.
 * loadGoods sends a signed GetGoodsListRequest; on success its callback refills the product list
 * and the two banner URL lists, rebuilds the banner with initBanner and tells the grid adapter to
 * redraw. The products list object is shared by reference with the grid adapter, so it is cleared
 * and refilled in place, never replaced. Each time the fragment is shown again, points are
 * refreshed and goods are reloaded.
 */
package com.zendatix.sichuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.activity.MainActivity;
import com.zendatix.sichuan.activity.ShopDetailActivity;
import com.zendatix.sichuan.activity.ShopOrderActivity;
import com.zendatix.sichuan.activity.WebViewHaveHeadActivity;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetGoodsListRequestModel;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetGoodsListRequest;
import com.zendatix.sichuan.utilities.GeneralUtils;
import com.zendatix.sichuan.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 商品首页
 */
public class ShopIndexFragment extends BaseFragment implements View.OnClickListener {

    private final String logTag = "ShopIndexFragment";
    /**
     * The same list instance is passed to the grid adapter through setItems, so the grid reads
     * whatever this list holds at draw time.
     */
    private List<ProductItem> products = new ArrayList<>();
    private ProductGridAdapter productAdapter;
    /**
     * Parallel to bannerLinkUrls: index i in both lists describes the same banner, and loadGoods
     * fills them together.
     */
    private List<String> bannerImageUrls = new ArrayList<>();
    private List<String> bannerLinkUrls = new ArrayList<>();
    /**
     * Both arrays are recreated by initBanner with one slot per banner URL, and bannerViews is
     * indexed by pager position.
     */
    private ImageView[] indicatorDots;
    private ImageView[] bannerViews;
    private ImageOptions productImageOptions;
    private ImageOptions bannerImageOptions;
    private ImageOptions exchangeIconOptions;

    private TextView usablePointText;
    private Button exchangeHistoryButton;
    private GridView productGrid;
    private ViewPager bannerPager;
    private Button areaButton;
    private ImageView integralExchangeView;
    private LinearLayout indicatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before initData, because initData uses indicatorLayout, bannerPager
        // and productGrid.
        View v = inflater.inflate(R.layout.fragment_shop_index, container, false);
        initViews(v);
        initData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears and drops the three data lists, and the null checks make a second call skip lists
        // that are already gone.
        if (products != null) {
            products.clear();
            products = null;
        }
        if (bannerImageUrls != null) {
            bannerImageUrls.clear();
            bannerImageUrls = null;
        }
        if (bannerLinkUrls != null) {
            bannerLinkUrls.clear();
            bannerLinkUrls = null;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. The area code is turned into a String by
        // concatenation before it is sent.
        if (!hidden) {
            setPoints(MainActivity.getInstance().getIntegral());
            loadGoods(UserModel.getInstance().getAreaCode() + "");
        }
    }

    void initViews(View v) {
        usablePointText = v.findViewById(R.id.useable_point);
        exchangeHistoryButton = v.findViewById(R.id.shop_exchange_history);
        // This fragment is the click listener for three widgets, and onClick tells them apart by
        // view id.
        exchangeHistoryButton.setOnClickListener(this);
        productGrid = v.findViewById(R.id.shop_grid);
        bannerPager = v.findViewById(R.id.shop_index_viewpage);
        areaButton = v.findViewById(R.id.btn_area);
        areaButton.setOnClickListener(this);
        indicatorLayout = v.findViewById(R.id.ll_viewpager);
        integralExchangeView = v.findViewById(R.id.integral_exchange);
        integralExchangeView.setOnClickListener(this);
    }

    void initData() {
        bannerImageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        exchangeIconOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .build();

        // Unlike the other two option sets, product images show shop_default while loading and
        // when loading fails.
        productImageOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.shop_default)
                .setFailureDrawableId(R.drawable.shop_default)
                .build();

        x.image().bind(integralExchangeView,
                "assets://image/integral_exchange.png", exchangeIconOptions);

        // When the fragment is first created both banner lists are still empty, so this call
        // builds zero dots and zero pages; real banners appear when the loadGoods callback calls
        // initBanner again.
        initBanner();

        loadGoods(UserModel.getInstance().getAreaCode() + "");

        productAdapter = new ProductGridAdapter(getActivity());
        // The adapter keeps a reference to products, not a copy, so later in-place refills only
        // need notifyDataSetChanged.
        productAdapter.setItems(products);
        productGrid.setAdapter(productAdapter);

        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // The position can index products directly because the adapter shows exactly this
                // list in the same order.
                intent.putExtra("productId", products.get(position).getProductId());
                startActivity(intent);
            }
        });

    }

    private void initBanner() {
        // Rebuilds everything from the current bannerImageUrls size. removeAllViews drops the old
        // dots, so repeated calls do not pile them up. With 3 URLs you get 3 dots: index 0
        // red_cluster, indexes 1 and 2 stop_icon.
        indicatorDots = new ImageView[bannerImageUrls.size()];
        indicatorLayout.removeAllViews();

        for (int i = 0; i < indicatorDots.length; i++) {
            final ImageView dot = new ImageView(getActivity());
            dot.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
            indicatorDots[i] = dot;
            if (i == 0) {
                indicatorDots[i].setBackgroundResource(R.drawable.red_cluster);
            } else {
                indicatorDots[i].setBackgroundResource(R.drawable.stop_icon);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;
            indicatorLayout.addView(dot, params);
        }

        bannerViews = new ImageView[bannerImageUrls.size()];
        for (int i=0; i<bannerViews.length; i++) {
            final ImageView imageView = new ImageView(this.getActivity());
            bannerViews[i] = imageView;
            x.image().bind(imageView, bannerImageUrls.get(i), bannerImageOptions);
            // The link is read at the same index as the image, so bannerLinkUrls must hold at
            // least as many entries as bannerImageUrls. The final copy gives each view's click
            // listener its own link.
            final String linkUrl = bannerLinkUrls.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                    intent.putExtra("linkUrl", linkUrl);
                    startActivity(intent);

                }
            });
        }
        // A new adapter is set on every rebuild so the pager picks up the new bannerViews and
        // count.
        bannerPager.setAdapter(new BannerPagerAdapter());
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener reads the indicatorDots field when the event fires, so it uses the
                // newest dot array. Selecting page 2 of 3 makes dot 2 red_cluster and dots 0 and 1
                // stop_icon.
                for (int i = 0; i < indicatorDots.length; i++) {
                    if (position == i) {
                        indicatorDots[i].setBackgroundResource(R.drawable.red_cluster);
                    } else {
                        indicatorDots[i].setBackgroundResource(R.drawable.stop_icon);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt bannerViews as pages, while its count comes from bannerImageUrls;
     * initBanner sizes both from the same list.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannerImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // destroyItem leaves views attached, so adding a view that already has a parent
                // throws an IllegalStateException. The catch ignores it, and the same view is
                // still returned as the page key.
                container.addView(bannerViews[position]);
            } catch (Exception e) {

            }
            return bannerViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids registered in initViews.
        switch (v.getId()) {
            case R.id.shop_exchange_history:
                Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_area:


                break;
            case R.id.integral_exchange:
                // Opens the fixed exchange page in the web view activity, using the same "linkUrl"
                // extra key as the banner clicks.
                Intent exchangeIntent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                exchangeIntent.putExtra("linkUrl", "http://shop.example/appdownload/exchange/index-jd.html");
                startActivity(exchangeIntent);
                break;
        }
    }

    public void setPoints(String useable) {
        // Ignores a null value, and also calls made before initViews has found the label.
        if (usablePointText != null && useable != null) {
            usablePointText.setText(useable);
        }
    }


    /**
     * Builds the request from the stored app id, device token and given area, and marks it signed.
     * The callback shows an error dialog in two cases: the request itself failed, or the JSON
     * reports success as false.
     */
    public void loadGoods(String area) {
        GetGoodsListRequestModel model = new GetGoodsListRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        model.setArea(area);

        GetGoodsListRequest request = new GetGoodsListRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest request) {
                if (GeneralUtils.isRequestSuccessful(request)) {
                    try {
                        if (!request.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        } else {
                            // Products are cleared first, so a missing key or a wrong type inside
                            // the loop throws to the catch below. That leaves products partly
                            // filled, with the banners and adapter not updated.
                            products.clear();
                            JSONArray productArray = request.getResponseJson().getJSONArray("productArray");
                            Logger.logMessage(logTag, "array = " + productArray.toString());
                            Logger.logMessage(logTag, "array.length = " + productArray.length());
                            for (int i = 0; i < productArray.length(); i++) {
                                JSONObject object = productArray.getJSONObject(i);
                                ProductItem item = new ProductItem();
                                item.setImageUrl(object.getString("img"));
                                item.setIntegral(object.getString("integral"));
                                // marketPrice must be an integer; 120 becomes the fixed label
                                // prefix, then 120, then the fixed unit suffix.
                                item.setMarketPrice("市场价:" + object.getInt("marketPrice") + "元");
                                item.setTitle(object.getString("name"));
                                item.setProductId(object.getString("productId"));
                                products.add(item);
                            }

                            // Banner lists are replaced only after every product has parsed, and
                            // initBanner then rebuilds the dots and pages from them.
                            JSONArray bannerArray = request.getResponseJson().getJSONArray("bannerArray");
                            bannerImageUrls.clear();
                            bannerLinkUrls.clear();
                            for (int i = 0; i < bannerArray.length(); i++) {
                                JSONObject object = bannerArray.getJSONObject(i);
                                bannerImageUrls.add(object.getString("bannerImgUrl"));
                                bannerLinkUrls.add(object.getString("bannerActiveUrl"));
                            }
                            initBanner();

                            productAdapter.setItems(products);
                            productAdapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Null pointer exceptions raised while building this dialog are printed
                        // and otherwise ignored.
                        showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }

                }
            }
        });
        request.send(getActivity());
    }


    /**
     * Shows ProductItem rows from a list it does not own. A null list counts as zero rows.
     */
    class ProductGridAdapter extends BaseAdapter {
        private List<ProductItem> items;
        private LayoutInflater inflater;

        public ProductGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ProductItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids because items carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the child views cached in the tag, so each row is inflated and
            // looked up only once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_shop_index_grid, null);
                viewHolder = new ViewHolder();
                viewHolder.productImage = convertView.findViewById(R.id.item_shop_image);
                viewHolder.titleText = convertView.findViewById(R.id.item_shop_text_title);
                viewHolder.priceText = convertView.findViewById(R.id.item_shop_text_price);
                viewHolder.marketPriceText = convertView.findViewById(R.id.item_shop_text_market_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // All four fields are set on every call, because a recycled row still shows the
            // previous item's content.
            x.image().bind(viewHolder.productImage, items.get(position).getImageUrl(), productImageOptions);
            viewHolder.titleText.setText(items.get(position).getTitle());
            viewHolder.priceText.setText(items.get(position).getIntegral());
            viewHolder.marketPriceText.setText(items.get(position).getMarketPrice());
            return convertView;
        }
    }

    /**
     * Caches one grid row's child views; getView stores it as that row's tag.
     */
    class ViewHolder {
        public ImageView productImage;
        public TextView titleText;
        public TextView priceText;
        public TextView marketPriceText;
    }

    /**
     * Holds one parsed product entry. Every field is a String, and marketPrice already holds the
     * finished display text.
     */
    class ProductItem {
        private String imageUrl;
        private String title;
        private String integral;
        private String marketPrice;
        private String productId;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getMarketPrice() {
            return marketPrice;
        }

        public void setMarketPrice(String marketPrice) {
            this.marketPrice = marketPrice;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }
    }


}
