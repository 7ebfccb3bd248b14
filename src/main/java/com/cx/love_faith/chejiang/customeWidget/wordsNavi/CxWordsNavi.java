/*
 * A letter index widget: it inflates a layout holding a letter label, an index bar and a
 * RecyclerView, then registers itself as the bar's listener. Each selection reported through
 * wordsChange is shown briefly in the label and scrolls the list to the first item whose DATA_NAME
 * equals it. initRecyclerView must supply a CarCheckOrderChooseCarAddCarTypeRVAdapter, because the
 * scroll step reads that adapter's JSON data.
 */
package com.cx.love_faith.chejiang.customeWidget.wordsNavi;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar.CarCheckOrderChooseCarAddCarTypeRVAdapter;

/**
 * 字母导航,由CxWordsNaviIndexBar通知选中的字母,然后显示该字母并将RecyclerView滚动到对应的item
 */
public class CxWordsNavi extends RelativeLayout implements CxWordsNaviIndexBar.onWordsChangeListener {
    private TextView tvShow;
    private CxWordsNaviIndexBar indexBar;
    private RecyclerView rv;
    private Handler handler;
    /**
     * Kept as a field so updateListView can call scrollToPositionWithOffset on the same manager
     * the list uses.
     */
    private LinearLayoutManager manager;

    public CxWordsNavi(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.cx_words_navi, this);
        tvShow = (TextView) findViewById(R.id.cx_words_navi_tv);
        indexBar = (CxWordsNaviIndexBar) findViewById(R.id.cx_words_navi_index_bar);
        rv = (RecyclerView) findViewById(R.id.cx_words_navi_recycler_view);
        manager = new LinearLayoutManager(context);
        rv.setLayoutManager(manager);
        handler = new Handler();
        indexBar.setOnWordsChangeListener(this);
    }

    /**
     * 给内部的RecyclerView设置adapter
     */
    public void initRecyclerView(RecyclerView.Adapter adapter) {
        // Any other adapter type makes the cast in updateListView throw ClassCastException on the
        // first selection.
        rv.setAdapter(adapter);
    }

    /*接口中只有这一个方法,这个方法传递过来的就是要选中的item的字符串*/
    @Override
    public void wordsChange(String words) {
        updateWord(words);
        updateListView(words);
    }


    /**
     * 根据手机选中的字母，更新列表，显示相应字母内容的item。
     * <p>数据中的DATA_NAME与选中的字母相同的item即为目标item
     */
    private void updateListView(String words) {
        CarCheckOrderChooseCarAddCarTypeRVAdapter adapter = (CarCheckOrderChooseCarAddCarTypeRVAdapter) rv.getAdapter();
        JSONArray ja = adapter.getJa();
        // The scan is linear and the first match wins; a letter with no match leaves the list
        // where it is. With DATA_NAME values A, A, B and words B, i is 2, so item 2 goes to the
        // top.
        for (int i = 0; i < ja.size(); i++) {
            if (ja.getJSONObject(i).getString("DATA_NAME").equals(words)) {

                //关键在此！ 跳转到目标位置并且设置为顶部对齐
                manager.scrollToPositionWithOffset(i, 0);
                manager.setStackFromEnd(true);
                break;
            }
        }


    }

    /**
     * 显示当前字母的内容，并延时隐藏
     * <p>
     * 显示当前字母的内容
     * <p>
     * 当多次快速点击字母时，延时隐藏的Runnable会累加，则会出现显示不正常问题，所以在隐藏之前，清空消息。
     */

    private void updateWord(String words) {
        tvShow.setText(words);
        tvShow.setVisibility(VISIBLE);

        // The null token clears every pending runnable. With taps at 0 and 300 ms, the label hides
        // at 800 ms, not at 500.
        handler.removeCallbacksAndMessages(null);//只保留一个延迟消息,防止textview在很快的时间内不停的隐藏显示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvShow.setVisibility(GONE);
            }
        }, 500);
    }


}
