/*
 * Custom RelativeLayout that shows a paging image carousel with a row of dot indicators. Pages
 * come either from a JSON list of banner records, keeping only those with an image in the wanted
 * size, or from local drawable ids. Each setImages call changes the page list, refreshes the
 * adapter and redraws the dots. The JSON path also restarts auto-rotation: a Timer posts an empty
 * message every five seconds to the Handler, which advances current on the view's thread. The page
 * listener keeps current and the blue dot in step when the user swipes.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：自定制的轮播带指示器 view
 */
public class CxBanner extends RelativeLayout {
    /**
     * The pager page at position i is always views.get(i). instantiateItem relies on that index
     * match; destroyItem removes the page it is given, which after setImages is no longer in views.
     */
    private List<View> views = new ArrayList<>();
    private List<ImageView> pointers = new ArrayList<>();//所有指示点
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private CxBanner.BannerAdapter bannerAdapter;
    private Context context;
    private GlideTool glideTool;
    private Timer timer;
    /**
     * Index of the shown page. It is written by both the page listener and the rotation handler,
     * so each timer tick continues from wherever the user last swiped.
     */
    private int current = 0;

    public CxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);//AttributeSet是为属性集
        this.context = context;
        inflater = LayoutInflater.from(context);//该Inflater将布局xml转换为view对象，存放在inflater当中
        inflater.inflate(R.layout.cx_banner, this);//把一个xml布局与view对象联系起来，cx_banner为布局xml的id，this为父布局

        viewPager = (ViewPager) findViewById(R.id.cxBannerViewPager);//在cx_banner的主布局当中查找ID为：cxBannerViewPager的内容将其与viewPager绑定
        glideTool = new GlideTool(context);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//当触发下面的三个事件的时候，触发该监听器，下面的position是当前触发的轮播的ID号
            @Override
            public void onPageSelected(int position) {//页面变化的时候，触发该事件
                current = position;
                // One pass over all dots per page change: with three dots and position 1, the dots
                // become white, blue, white.
                for (int i = 0; i < pointers.size(); i++) {//修改指示片的颜色，选中的改颜色，没选中的改白色
                    ImageView pointer = pointers.get(i);
                    if (i == position) {
                        pointer.setImageResource(R.drawable.bg_button_circle_blue_little);
                    } else {
                        pointer.setImageResource(R.drawable.bg_button_circle_white_little);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bannerAdapter = new BannerAdapter();//绑定适配器
        viewPager.setAdapter(bannerAdapter);
        // Keeps up to three pages on each side of the current one attached, so small banner sets
        // are not torn down and re-added while swiping.
        viewPager.setOffscreenPageLimit(3);//设置缓存页数
    }

    /*----------------图片控制方法-----------------*/
//    开始轮播
    public void setLunBo() {
        // Each call makes a fresh Timer. setImages calls cancelLunBo first; calling this twice
        // without cancelling leaves two timers advancing the pager.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The message carries no data; its arrival alone means advance one page. Sending
                // it through the Handler moves the page change off the timer thread onto the
                // thread that built the view.
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // The first advance comes after 5000 ms, then one every 5000 ms.
        timer.schedule(timerTask, 5000L, 5000L);
    }

    //    停止轮播
    public void cancelLunBo() {
        try {
//            timer 尚未创建时会抛出空指针异常，直接忽略
            timer.cancel();
        } catch (Exception e) {

        }
    }

    //    根据不同尺寸加载不同图片
    public void setImages(JSONArray banners, String strSize) {
        // Rotation is stopped before the page list is rebuilt and restarted with a new Timer at
        // the end.
        cancelLunBo();//停止轮播
        views.clear();
        for (int i = 0; i < banners.size(); i++) {
            JSONObject bannerO = banners.getJSONObject(i);//得到图片的数据
            JSONObject imageO = null;

            //查询是否具有规定尺寸的图片
            JSONArray sizes = bannerO.getJSONArray("DATA_IMAGE_SIZES");
            // A banner whose DATA_IMAGE_SIZES has no entry with size equal to strSize is skipped,
            // so the page count can be lower than banners.size(). For three banners where only the
            // second offers the size, one page is built. The first matching entry wins.
            for (int j = 0; j < sizes.size(); j++) {
                JSONObject sizeO = sizes.getJSONObject(j);
                if (sizeO.getString("size").equals(strSize)) {
                    imageO = sizeO;
                    break;
                }
            }
            //寻找到符合条件的图片存放在imageO当中
            if (imageO != null) {
                View view = inflater.inflate(R.layout.view_pager_banner, null);//准备查找并加载滚动的对象
                if (Params.wmWidth <= 640) {
                } else if (Params.wmWidth <= 720) {
                } else if (Params.wmWidth <= 1080) {
                } else if (Params.wmWidth <= 1440) {
                }
                // The file name comes from DATA_ADV_IMAGE_ORIGINAL_SIZE of the matched size entry
                // and is appended to a fixed files path.
                String imageUri = "http://www.carcheck.example/files/" + imageO.getString("DATA_ADV_IMAGE_ORIGINAL_SIZE");
                ImageView iv = (ImageView) view.findViewById(R.id.viewPagerBannerImage);//绑定空间，把从网络加载的东西，显示到imageview当中
                glideTool.loadUrlImage(imageUri, iv, R.drawable.loading_2x1);//加载网络图片
                views.add(view);
            }
        }
        // The adapter's override records the new page count before refreshing, which makes
        // getItemPosition report every old page as gone.
        bannerAdapter.notifyDataSetChanged();//通知更新
        // The dots must be rebuilt after the page list changes, because setPointer makes one dot
        // per page.
        setPointer();//重新绘制小圆点
        setLunBo();//开始启动轮播
    }

    //    加载本地图片
    public void setImages(List<Integer> list) {
        // Unlike the JSON variant, this adds pages to any already held and neither stops nor
        // starts rotation.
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
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.cxBannerPointer);
        // Both the list and the layout are cleared, so repeated calls leave exactly one dot per
        // page, with dot 0 starting blue.
        pointers.clear();
        dotLayout.removeAllViews();

//      在cxBannerPointer中加入指示点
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
         * The number of pending POSITION_NONE answers. It is set to the page count on each refresh
         * and counted down by getItemPosition.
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
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned view is the key that isViewFromObject compares against.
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
            // ViewPager calls this for each attached page during a refresh, and POSITION_NONE
            // makes it destroy and re-create that page from views. With four pages and three
            // attached, the count drops from 4 to 1. Once it reaches zero the default answer
            // applies, which treats the page as unchanged.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /*--------------使用Handler完成轮播----------------*/
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps around: with three pages, current goes 0, 1, 2, 0. With no pages, size minus
            // one is -1, so current is set to 0.
            if (current < views.size() - 1) {
                current += 1;
            } else {
                current = 0;
            }
            viewPager.setCurrentItem(current);// 切换当前项
        }

    };
}
