/*
 * Lets the user pick a tractor and/or a trailer for one order, then go on to choosing services. A
 * single Bundle, taken from the launching Intent, carries the data through the flow. It is handed
 * to CarCheckOrderChooseCar, replaced by what that screen returns, edited when a card is removed,
 * and passed on to BigCarChooseService. The hasHead and hasTail flags match which vehicle cards
 * are shown, and at least one must be true to move on. When a screen further down reports a placed
 * order, that result is passed back up and this screen closes.
 */
package com.cx.love_faith.chejiang.bigCar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.carCheckOrder.chooseCar.CarCheckOrderChooseCar;
import com.cx.love_faith.chejiang.tool.GlideTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

public class BigCarChooseCar extends AppCompatActivity {

    private Activity activity;
    /**
     * Shared extras for the whole flow. The anonymous listeners read this field each time they
     * run, so they see the bundle that onActivityResult swaps in.
     */
    private Bundle bundle;
    private GlideTool glideTool;
    private LinearLayout llHeadCar;
    private ImageView imgHeadCar;
    private TextView tvHeadCarLicence, tvHeadCarInspectionType, tvHeadCarMasterName, tvHeadCarMasterPhone, tvHeadCarType;
    private LinearLayout llTailCar;
    private ImageView imgTailCar;
    private TextView tvTailCarLicence, tvTailCarInspectionType, tvTailCarMasterName, tvTailCarMasterPhone, tvTailCarType;
    /**
     * The two flags start false and are kept equal to the hasHead/hasTail entries in the bundle,
     * so whichever screen reads the bundle next sees the current selection.
     */
    private boolean hasHead=false;
    private boolean hasTail=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_car_choose_car);
        bundle = getIntent().getExtras();
        activity =this;
        glideTool=new GlideTool(activity);
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llHeadCar=(LinearLayout)findViewById(R.id.bigCarChooseCarLLHeadCar);
        imgHeadCar=(ImageView)findViewById(R.id.bigCarChooseCarHeadCarImage);
        tvHeadCarLicence=(TextView)findViewById(R.id.bigCarChooseCarHeadCarLicence);
        tvHeadCarInspectionType=(TextView)findViewById(R.id.bigCarChooseCarHeadCarCarInspectionType);
        tvHeadCarMasterName=(TextView)findViewById(R.id.bigCarChooseCarHeadCarMasterName);
        tvHeadCarMasterPhone=(TextView)findViewById(R.id.bigCarChooseCarHeadCarMasterPhone);
        tvHeadCarType=(TextView)findViewById(R.id.bigCarChooseCarHeadCarCarType);
        llTailCar=(LinearLayout)findViewById(R.id.bigCarChooseCarLLTailCar);
        imgTailCar=(ImageView)findViewById(R.id.bigCarChooseCarTailCarImage);
        tvTailCarLicence=(TextView)findViewById(R.id.bigCarChooseCarTailCarLicence);
        tvTailCarInspectionType=(TextView)findViewById(R.id.bigCarChooseCarTailCarCarInspectionType);
        tvTailCarMasterName=(TextView)findViewById(R.id.bigCarChooseCarTailCarMasterName);
        tvTailCarMasterPhone=(TextView)findViewById(R.id.bigCarChooseCarTailCarMasterPhone);
        tvTailCarType=(TextView)findViewById(R.id.bigCarChooseCarTailCarCarType);
        findViewById(R.id.bigCarChooseCarAddCar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用选择车辆页面
                Intent intent = new Intent(activity, CarCheckOrderChooseCar.class);
                // Tells the chooser which slots are already filled. Because these are written into
                // the shared bundle, they also travel to the service screen later.
                bundle.putBoolean("hasHead",hasHead);
                bundle.putBoolean("hasTail",hasTail);
                intent.putExtras(bundle);
                // Request code 100 is paired with result code 101 in onActivityResult; any other
                // result from the chooser is ignored.
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.bigCarChooseCarNextStep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither vehicle present, only a toast is shown and no screen opens.
                if(!hasHead&&!hasTail){
                    Toast.makeText(activity,"请至少选择一辆牵引车或者挂车！",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(activity, BigCarChooseService.class);
                    intent.putExtras(bundle);
                    // The service screen launches its own child with this same request code, so a
                    // completed order can pass back up through each screen in turn.
                    startActivityForResult(intent,ReqAndResParam.pay_result_back_request);
                }
            }
        });
        llHeadCar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage("您确定要移除该待检车辆吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the flag, the card's visibility and the bundle flag change. The
                        // stored carHeadInfo string is left in the bundle but is ignored while the
                        // flag is false.
                        hasHead=false;
                        llHeadCar.setVisibility(View.GONE);
                        bundle.putBoolean("hasHead",hasHead);
                    }
                });
                builder.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        llTailCar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("温馨提示");
                builder.setMessage("您确定要移除该待检车辆吗？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hasTail=false;
                        llTailCar.setVisibility(View.GONE);
                        bundle.putBoolean("hasTail",hasTail);
                    }
                });
                builder.show();
                return false;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100&&resultCode==101) {
            // Replaces the whole bundle with the chooser's extras, so the chooser must return
            // every key later screens need, such as stationDetail. This relies on the chooser
            // sending back a data Intent that has extras.
            bundle=data.getExtras();
            hasHead = bundle.getBoolean("hasHead");
            hasTail = bundle.getBoolean("hasTail");
            // Each card is filled from a JSON string (carHeadInfo or carTailInfo) read with the
            // keys image, vehicleLicense, carInspectionType, masterName, masterPhone and carType.
            // A slot whose flag is false is left untouched.
            if(hasHead){
                String strCarHeadInfo=bundle.getString("carHeadInfo");
                JSONObject o=JSONObject.parseObject(strCarHeadInfo);
                llHeadCar.setVisibility(View.VISIBLE);
                String imageUrl=o.getString("image");
                glideTool.loadUrlImage(imageUrl,imgHeadCar);
                tvHeadCarLicence.setText(o.getString("vehicleLicense"));
                tvHeadCarInspectionType.setText(o.getString("carInspectionType"));
                tvHeadCarMasterName.setText(o.getString("masterName"));
                tvHeadCarMasterPhone.setText(o.getString("masterPhone"));
                tvHeadCarType.setText(o.getString("carType"));
            }
            if(hasTail){
                String strCarTailInfo=bundle.getString("carTailInfo");
                JSONObject o = JSONObject.parseObject(strCarTailInfo);
                llTailCar.setVisibility(View.VISIBLE);
                String imageUrl=o.getString("image");
                glideTool.loadUrlImage(imageUrl,imgTailCar);
                tvTailCarLicence.setText(o.getString("vehicleLicense"));
                tvTailCarInspectionType.setText(o.getString("carInspectionType"));
                tvTailCarMasterName.setText(o.getString("masterName"));
                tvTailCarMasterPhone.setText(o.getString("masterPhone"));
                tvTailCarType.setText(o.getString("carType"));
            }
        }
        // Forwards the order-placed result so the screen that opened this one can also close and
        // return to the order list.
        if(requestCode==ReqAndResParam.pay_result_back_request&&resultCode==ReqAndResParam.pay_result_back_reponse){
            //最下面预览页面下完订单返回时，需要返回订单列表
            setResult(ReqAndResParam.pay_result_back_reponse);
            finish();
        }
    }
}
