package com.cx.love_faith.chejiang.personCenter.order.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

/**
 * Hosts two tabs, unpaid and paid orders. The fragments are created once with the activity and
 * kept in frags; the pager puts the instances it shows back into frags (after a recreation those
 * are the ones the fragment manager restored), so onActivityResult reaches the shown paid list.
 */
public class PersonCenterOrderCar extends CxCommonActivity {
    //创建Fragment引用数组
    protected Fragment[] frags = createFrags();
    //adapter
    private SectionsPagerAdapter mSectionsPagerAdapter;
    //界面控件引用
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_car);
        //确定执行activity
        Params.ensureActivity = this;
        //按钮返回首页
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选项布局
        tabLayout = (TabLayout) findViewById(R.id.personCenterOrderCarTabLayout);
        viewPager = (ViewPager) findViewById(R.id.personCenterOrderCarViewPager);
        //实例化
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        //连接数据
        viewPager.setAdapter(mSectionsPagerAdapter);
        //设置viewPager与tab连动
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //设置tab与viewPager连动
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        //实现按钮返回
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //调用父方法
        super.onActivityResult(requestCode, resultCode, data);
        // 4005 is the result code that PersonCenterOrderCarComment sets after a successful
        // comment. 4004 must match the request code used when starting it, or the paid list is not
        // reloaded.
        if (requestCode == ReqAndResParam.ask_for_order_comment && resultCode == ReqAndResParam.reply_for_order_comment) {
            reloadPaid();
        }
    }

    /**
     * The unpaid and the paid tab, in that order. The hosts of the other order kinds give their
     * own two fragments.
     */
    protected Fragment[] createFrags() {
        return new Fragment[]{new PersonCenterOrderCarNotPay(),
        new PersonCenterOrderCarHasPay()};
    }

    protected void reloadPaid() {
        // Index 1 must stay the PersonCenterOrderCarHasPay entry in frags, otherwise this cast
        // fails.
        PersonCenterOrderCarHasPay frag = (PersonCenterOrderCarHasPay) frags[1];
        frag.initData();
    }

    //定义内部类SectionsPagerAdapter
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        //构造函数
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //获得用于显示的Fragment
        @Override
        public Fragment getItem(int position) {
            // Hands out the pre-created instances. Position runs from 0 to frags.length - 1, so
            // tab order follows the array order.
            return frags[position];
        }

        //记下实际显示的Fragment（重建后为恢复的实例）
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            frags[position] = (Fragment) super.instantiateItem(container, position);
            return frags[position];
        }

        //获得选项个数
        @Override
        public int getCount() {
            return frags.length;
        }
    }


}
