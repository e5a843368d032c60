/*
 * Shows one exchangeable product: it reads the product id from the launching intent, sends a
 * signed goods-detail request with the user's area code, and fills the name, points, market price,
 * memo and explanation views from the JSON reply. The reply's single image URL goes through
 * showImages into a one-page ViewPager built by the inner adapter. The exchange button forwards
 * the same product id to ShopAddressActivity. loadData sends the request first and only then
 * builds imageOptions; showImages reads imageOptions when the response is handled.
 */
package com.zendatix.sichuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.request.BaseRequest;
import com.zendatix.sichuan.request.GetGoodsDetailRequest;
import com.zendatix.sichuan.models.UserModel;
import com.zendatix.sichuan.models.requestModels.GetGoodsDetailRequestModel;
import com.zendatix.sichuan.utilities.GeneralUtils;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 类说明：兑换详情
 */
public class ShopDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{


    /**
     * log标示
     */
    private final String logTag = "ShopDetailActivity";

    /**
     * Gets its adapter only in showImages, so it has no pages until a successful response arrives.
     */
    private ViewPager viewPager;

    private ImageButton backButton;

    private TextView nameText;

    private TextView integralText;

    private TextView marketPriceText;

    private TextView memoText;

    private TextView explainsText;

    //产品ID
    private String productId;

    private Button exchangeButton;

    //图片viewgroup
    private LinearLayout indicatorLayout;

    //图片圆点集合
    private ImageView[] indicatorViews;

    //要显示的图片
    private String[] imageUrls;
    /**
     * Index i holds the view bound to imageUrls[i]; the pager adapter hands these same instances
     * to its container instead of creating new ones.
     */
    private ImageView[] imageViews;

    /**
     * FIT_CENTER scaling with GIFs not ignored; read by x.image().bind for each page in
     * showImages.
     */
    private ImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initViews();
        loadData();
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_name);
        integralText = findViewById(R.id.tv_integral);
        marketPriceText = findViewById(R.id.tv_marketPrice);
        memoText = findViewById(R.id.tv_memo);
        explainsText = findViewById(R.id.tv_explains);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        indicatorLayout = findViewById(R.id.viewGroup);
        viewPager = findViewById(R.id.shop_detail_viewpage);

        exchangeButton = findViewById(R.id.shop_btn_exchange);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_btn_exchange:
                Intent intent = new Intent(this, ShopAddressActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
                break;
        }
    }

    /**
     * productId keeps the intent extra so that onClick can pass the same value on to the address
     * screen.
     */
    private void loadData() {
        productId=getIntent().getStringExtra("productId");
        requestGoodsDetail(productId, UserModel.getInstance().getAreaCode() + "");
        // 显示图片的配置
        imageOptions =
                new ImageOptions.Builder()
                        .setIgnoreGif(false)
                        .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                        .build();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    /**
     * Gives the selected index the red_cluster background and every other index stop_icon; the
     * loop runs over indicatorViews, which showImages sizes to imageUrls.length.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorViews.length; i++)
        {
            if (position == i)
            {
                //选中状态
                indicatorViews[i].setBackgroundResource(R.drawable.red_cluster);
            }
            else
            {
                //正常状态
                indicatorViews[i].setBackgroundResource(R.drawable.stop_icon);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 加载商城商品详情信息
     * @param productId 商品id
     * @param area 所属地区
     */
    public void requestGoodsDetail(String productId , String area) {

        // Builds a signed request from the stored app id, device token, the product id and the
        // area; the views are filled only inside the callback.
        GetGoodsDetailRequestModel requestModel = new GetGoodsDetailRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId());
        requestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        requestModel.setProductId(productId);
        requestModel.setArea(area);
        GetGoodsDetailRequest request = new GetGoodsDetailRequest(requestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.Callback() {
            @Override
            public void onResult(BaseRequest baseRequest) {

                // 判断请求是否成功
                if(GeneralUtils.isRequestSuccessful(baseRequest)) {
                    try {
                        // A reply that arrives but has success false still shows the error dialog,
                        // using the request's error description.
                        if (!baseRequest.getResponseJson().getBoolean("success")) {
                            showErrorDialog(SDApplication.getInstance().getString(R.string.error_text), baseRequest.getErrorDescription());
                        } else {
                            explainsText.setText(baseRequest.getResponseJson().getString("explains"));
                            nameText.setText(baseRequest.getResponseJson().getString("name"));
                            integralText.setText(baseRequest.getResponseJson().getString("integral"));
                            // marketPrice is read as an int and wrapped in text, e.g. 120 gives
                            // "市场价：120元". If it is not a number, the exception is caught and
                            // printed: explains, name and points stay set, but memo and the image
                            // are never filled.
                            marketPriceText.setText("市场价："+baseRequest.getResponseJson().getInt("marketPrice")+"元");
                            memoText.setText(baseRequest.getResponseJson().getString("memo"));

                            // The reply carries one "img" value, so the array and the pager always
                            // have exactly one entry here.
                            imageUrls = new String[1];
                            //图片
                            imageUrls[0] = baseRequest.getResponseJson().getString("img");
                            showImages();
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


    /**
     * Builds one ImageView per URL and starts its asynchronous load, then installs a new adapter
     * and registers this activity for page changes.
     */
    private void showImages() {
        //给imageViews数组初始化
        indicatorViews = new ImageView[imageUrls.length];
        imageViews = new ImageView[imageUrls.length];
        for (int i = 0; i < imageViews.length; i++)
        {

            ImageView imageView = new ImageView(this);
            imageViews[i] = imageView;
            x.image().bind(imageView, imageUrls[i], imageOptions);
        }
        // The adapter reads the imageUrls and imageViews fields each time, so they must be
        // assigned before it is set on the pager.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setOnPageChangeListener(this);

    }

    /**
     * viewpager的适配器
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try{
                // Adding a view that already has a parent throws; the catch drops that error and
                // the existing view is still returned as the page object.
                container.addView(imageViews[position]);
            }catch (Exception e){

            }
            return imageViews[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the view itself as the
            // page key.
            return view == object;
        }

    }

}
