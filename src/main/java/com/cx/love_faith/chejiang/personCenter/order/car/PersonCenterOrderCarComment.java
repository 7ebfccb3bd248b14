/*
 * Shows the star rating and text of an order comment and, when the order has none yet, lets the
 * user pick one to five stars, type content and post it. onCreate wires the star listeners, then
 * initData reads the order JSON passed in the intent; if a comment already exists, it fills in the
 * comment's time, text and stars, hides submit and freezes the stars. goToComment attaches the
 * submit handler, which posts the order key, source type, level and content. On a success reply it
 * sets the result code the order list waits for and closes.
 */
package com.cx.love_faith.chejiang.personCenter.order.car;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.HashMap;
import java.util.Map;

public class PersonCenterOrderCarComment extends CxCommonActivity {
    private TextView tvResult;
    private TextView tvOrderType;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvSubmit;
    private ImageView[] stars = new ImageView[5];
    /**
     * Stars and results share indexes: tapping star i (0-based) colours stars 0 to i and shows
     * results[i].
     */
    private String[] results = new String[]{"差","较差","一般","较好","非常好"};

    private CxCommonActivity activity;
    private CxHttpTool cxHttpTool;

    private String strOrderKey;//订单表主键
    private String strFromType;//订单表来源
    /**
     * Sent as a string from "1" to "5", set by star taps or, before any tap, by the loop in
     * onCreate.
     */
    private String strCommentLevel;//评论等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_order_car_comment);

        activity = this;
        cxHttpTool = new CxHttpTool(activity);

        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvResult =(TextView) findViewById(R.id.personCenterOrderCarCommentResult);
        tvOrderType = (TextView) findViewById(R.id.personCenterOrderCarCommentOrderType);
        tvTime = (TextView) findViewById(R.id.personCenterOrderCarCommentTime);
        tvContent = (TextView) findViewById(R.id.personCenterOrderCarCommentContent);
        tvSubmit = (TextView) findViewById(R.id.personCenterOrderCarCommentSubmit);

        //显示评论框
        stars[0] = (ImageView) findViewById(R.id.personCenterOrderCarCommentStar1);
        stars[1] = (ImageView) findViewById(R.id.personCenterOrderCarCommentStar2);
        stars[2] = (ImageView) findViewById(R.id.personCenterOrderCarCommentStar3);
        stars[3] = (ImageView) findViewById(R.id.personCenterOrderCarCommentStar4);
        stars[4] = (ImageView) findViewById(R.id.personCenterOrderCarCommentStar5);
        for (int i = 0; i < stars.length; i++) {
            // Copied into a final local so each listener keeps its own index; for example, the
            // third star's listener has finalI 2, so it colours stars 0 to 2 blue and 3 and 4
            // gray, and sets the level to "3".
            final int finalI = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int j;
                    for (j = 0; j <=finalI ; j++) {
                        stars[j].setImageResource(R.drawable.star_blue);
                    }
                    for (; j < stars.length ; j++) {
                        stars[j].setImageResource(R.drawable.star_gray);
                    }
                    tvResult.setText(results[finalI]);
                    strCommentLevel = String.valueOf(finalI + 1);
                }
            });
            // When the loop ends this holds "5", so a comment sent before any star is tapped
            // carries level 5.
            strCommentLevel = String.valueOf(i+1);
        }
        //读取数据
        initData();
        //去评论
        goToComment();


    }

    // 读取数据
    private void initData() {
        //读取传递过来的数据
        Bundle bundle = getIntent().getExtras();
        // The caller must pass orderDetail as a JSON object with a key field; orderType is only
        // displayed, and fromType is sent back unchanged with the comment.
        String strOrderDetail = bundle.getString("orderDetail");
        JSONObject orderO = JSONObject.parseObject(strOrderDetail);
        String orderType = bundle.getString("orderType");
        tvOrderType.setText(orderType);
        //来源类型
        strFromType = bundle.getString("fromType");
        strOrderKey = orderO.getString("key");
        // A present comment object makes the screen read-only: submit hidden, time shown, and
        // stars drawn from the stored level and made unclickable.
        if (orderO.get("comment") != null) {
            //已评价
            JSONObject commentO = orderO.getJSONObject("comment");
            tvSubmit.setVisibility(View.GONE);
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(commentO.getString("BASE_COMMENT_TIME"));
            tvContent.setText(commentO.getString("BASE_COMMENT_CONTENT"));
            int level = commentO.getIntValue("BASE_COMMENT_LEVEL");
            // Stored levels run 1 to 5; shifting to 0-based lets one index drive both loops and
            // results, e.g. level 4 becomes 3, so stars 0 to 3 are blue and star 4 is gray.
            level--;
            int j;
            for (j = 0; j <=level ; j++) {
                stars[j].setImageResource(R.drawable.star_blue);
            }
            for (; j < stars.length ; j++) {
                stars[j].setImageResource(R.drawable.star_gray);
            }
            tvResult.setText(results[level]);
            for (int i = 0; i < stars.length; i++) {
                stars[i].setClickable(false);
            }
        }
    }

    //去评论
    private void goToComment() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //评论内容
                String strContent = String.valueOf(tvContent.getText());
                // Only empty text is rejected; the rating needs no check because the loop in
                // onCreate has already given it a value.
                if (strContent.equals("")) {
                    Toast.makeText(activity, "请输入评论内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //请求路径
                String url = Params.dns + "phonePersonCenterComment.do";
                //请求参数
                Map<String, String> params = new HashMap<>();
                params.put("orderKey", strOrderKey);
                params.put("fromType", strFromType);
                params.put("commentLevel", strCommentLevel);
                params.put("content", strContent);
                //以下是公共参数
                params.put("method", "personInfoReadCarType");
                params.put("deptrole", cxHttpTool.readDeptRole(activity));

                //实例化 Handler imp
                Handler handler = new CxHttpHandler(activity) {
                    @Override
                    public void onMySuccess(String result) {
                        // The reply's data object carries the message shown in either case and a
                        // success flag that decides whether to close.
                        JSONObject data = JSONObject.parseObject(result).getJSONObject("data");
                        Toast.makeText(activity, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (data.getBoolean("success")) {
                            // This result code, together with the request code the order list
                            // started this screen with, makes that list reload its paid tab.
                            setResult(ReqAndResParam.reply_for_order_comment);
                            finish();
                        }
                    }

                    @Override
                    public void onMyFailure() {
                        Toast.makeText(activity, "评论失败！", Toast.LENGTH_SHORT).show();
                    }
                };
                //发送请求
                cxHttpTool.clientPost(url, params, handler, true, true);
            }
        });
    }

}
