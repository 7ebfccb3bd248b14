/*
 * Custom RelativeLayout for an intro guide: a ViewPager of local images, a dot indicator row and a
 * start button that appears only on the last page. setImages builds the pages and then the dots.
 * The page listener recolours the dots and toggles the button. Pressing the button sends an empty
 * message to a Handler that the host supplies through setHandler. The host gets the button press
 * only through that message, so setHandler must be called before the button can be pressed.
 */
package com.cx.love_faith.chejiang.customeWidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.GlideTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自定制的引导页带指示器 view
 */
public class CxGuide extends RelativeLayout {
    private List<View> views = new ArrayList<>();
    private CxGuide.BannerAdapter bannerAdapter;
    private List<ImageView> pointers = new ArrayList<>();//所有指示点
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private Context context;
    private GlideTool glideTool;
    /**
     * Supplied by the host through setHandler and null until then.
     */
    private Handler handler;
    /**
     * Shown or hidden by the page listener; before the first page change its visibility comes from
     * the layout.
     */
    private TextView tvStartUse;

    public CxGuide(Context context, AttributeSet attrs) {
        super(context, attrs);//AttributeSet是为属性集
        this.context = context;
        inflater = LayoutInflater.from(context);//该Inflater将布局xml转换为view对象，存放在inflater当中
        inflater.inflate(R.layout.cx_guide, this);//把一个xml布局与view对象联系起来，cx_guide为布局xml的id，this为父布局
        glideTool = new GlideTool(context);

        //绑定控件
        viewPager = (ViewPager) findViewById(R.id.cxGuideViewPager);//在cx_guide的主布局当中查找ID为：cxGuideViewPager的内容将其与viewPager绑定
        tvStartUse = (TextView) findViewById(R.id.cxGuideStartUse);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {//页面变化的时候，触发该事件
                for (int i = 0; i < pointers.size(); i++) {//修改指示片的颜色，选中的改颜色，没选中的改白色
                    ImageView pointer = pointers.get(i);
                    if (i == position) {
                        pointer.setImageResource(R.drawable.bg_button_circle_blue_little);
                    } else {
                        pointer.setImageResource(R.drawable.bg_button_circle_white_little);
                    }
                }
//                如果滑动到最后一张了，则需要展示出“立即体验”
                if (position == pointers.size() - 1) {
                    tvStartUse.setVisibility(View.VISIBLE);
                } else {
                    tvStartUse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bannerAdapter = new CxGuide.BannerAdapter();//绑定适配器
        viewPager.setAdapter(bannerAdapter);

//        点击“立即体验”，通知外部处理
        tvStartUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries nothing; its arrival is the whole signal.
                Message message = new Message();
                handler.sendMessage(message);
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    //    加载本地图片
    public void setImages(List<Integer> list) {
        // Pages are added after any already held, so calling this twice doubles the list and the
        // dots.
        for (int i = 0; i < list.size(); i++) {
            View view = inflater.inflate(R.layout.view_pager_banner, null);
            ImageView iv = (ImageView) view.findViewById(R.id.viewPagerBannerImage);
            glideTool.loadLocalImage(list.get(i), iv);
            views.add(view);
//           上面的是，有图片的ViewPager
        }
//       下面的是，有小圆点的ViewPager
        bannerAdapter.notifyDataSetChanged();
        setPointer();
    }

    //    绘制指示点，并设置默认第一个指示员为选中状态
    public void setPointer() {
//        绑定小圆点的控件
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.cxGuidePointer);
        // Cleared first so each call gives exactly one dot per page, with dot 0 blue to match the
        // pager's starting page.
        pointers.clear();
        dotLayout.removeAllViews();

//      在cxGuidePointer中加入指示点
        for (int j = 0; j < views.size(); j++) {
//            保存自己绘画的图片到imageview
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins and size are raw pixels, not dp.
            params.leftMargin = 15;
            params.rightMargin = 15;
            params.height = 20;
            params.width = 20;
            if (j == 0) {
                dotView.setImageResource(R.drawable.bg_button_circle_blue_little);
            } else {
                dotView.setImageResource(R.drawable.bg_button_circle_white_little);
            }
            pointers.add(dotView);
            dotLayout.addView(dotView, params);
        }
    }

    /*---------------------轮播适配器----------------------*/
    private class BannerAdapter extends PagerAdapter {
        /**
         * Set to the page count on each refresh and counted down by getItemPosition, so each
         * attached page is rebuilt once.
         */
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the page up by position in views instead of using the object passed in. This
            // matches because pages here are only ever added at the end, so existing positions
            // never shift.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answers POSITION_NONE while the count from the last refresh lasts, so ViewPager
            // re-creates those pages; after that the default treats pages as unchanged.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

}
