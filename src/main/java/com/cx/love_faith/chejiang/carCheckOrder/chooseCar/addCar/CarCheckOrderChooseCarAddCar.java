/*
 * Shows a form that either registers a new vehicle or edits an existing one, depending on the
 * "control" extra: "changeInfo" means edit and anything else means add. In edit mode, initData
 * fills the form from the "data" JSON extra and asks the server what order state the car is in,
 * and that reply sets canSave and locks fields. initEvent wires the pickers, which write into the
 * fields strThirdKey, strDate, isOperating and the plate text view. saveCar validates those values
 * and posts one of three requests: add, full edit, or owner-only edit.
 */
package com.cx.love_faith.chejiang.carCheckOrder.chooseCar.addCar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cx.love_faith.chejiang.R;
import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.customeWidget.datePicker.CxDatePickerWindow;
import com.cx.love_faith.chejiang.customeWidget.datePicker.DatePickerClickEvent;
import com.cx.love_faith.chejiang.tool.FileTool;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpHandler;
import com.cx.love_faith.chejiang.tool.OkHttpTool.CxHttpTool;
import com.cx.love_faith.chejiang.tool.Params;
import com.cx.love_faith.chejiang.tool.PhoneTool;
import com.cx.love_faith.chejiang.tool.ReqAndResParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarCheckOrderChooseCarAddCar extends CxCommonActivity {
    /**
     * Holds this activity so the anonymous listeners and HTTP handlers below can use it as a
     * Context.
     */
    private CxCommonActivity activity;
    /**
     * Extras of the launching intent; it must carry "control", or initData throws on
     * control.equals.
     */
    private Bundle bundle;

    private CxHttpTool cxHttpTool;

    /**
     * A new window is built on each date click; it is kept in a field so onPositiveClick can read
     * the chosen date back from it.
     */
    private CxDatePickerWindow datePickerWindow;
    private int isOperating = 0;//0不营运，1营运
    /**
     * Holds the radio choice while the dialog is open and is copied into isOperating only on
     * confirm, so cancelling leaves the saved state unchanged.
     */
    private int tempOperating = 0;//临时的营运状态

    private TextView btnSave;
    private TextView tvTitle;
    private TextView tvOperation;
    private TextView tvDate;
    private TextView tvType;
    private TextView tvLicence;
    private EditText etMasterName;
    private EditText etMasterPhone;
    private EditText etVin;


    private List<String> proList; //省列表
    private List<String> cityList;//城市列表
    /**
     * Empty means no date has been chosen yet, and saveCar rejects that.
     */
    private String strDate="";//日期
    /**
     * Filled from "carTypeID" in edit mode or from the type picker's "key" result; saveCar treats
     * empty as "no type chosen".
     */
    private String strThirdKey="";//车型关键字
    /**
     * Set from the second character of an existing plate before the province spinner is selected;
     * the province listener consumes it once and then clears it.
     */
    private String strCityTemp=""; //方便适配器循环时临时记录城市名称



    /**
     * Set only in edit mode and sent as "pvID" in every edit request.
     */
    private String strPvId="";//主要是车辆id


    private String control="";//控制是添加还是修改车辆信息

    /**
     * Stays true until the server's state reply says "hasNoFinishOrder" or "hasOrder"; every
     * picker and the save button check it at click time.
     */
    private boolean canSave=true;
    /**
     * Empty until the state reply arrives; the edit branch of saveCar only sends a request for
     * "noOrder" or "hasOrder".
     */
    private String strCarState="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_check_order_choose_car_add_car);
        this.activity=this;
        cxHttpTool=new CxHttpTool(activity);
        // The extras are read once here and reused by initData for the "data" JSON.
        bundle=getIntent().getExtras();
        control=bundle.getString("control");
        //回退
        findViewById(R.id.btnBackToIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle=(TextView)findViewById(R.id.carCheckOrderChooseCarAddCarTitle);
        tvOperation=(TextView)findViewById(R.id.carCheckOrderChooseCarAddCarOperatingText);
        tvDate=(TextView)findViewById(R.id.carCheckOrderChooseCarAddCarChooseDateText);
        tvType=(TextView)findViewById(R.id.carCheckOrderChooseCarAddCarTypeText);
        tvLicence=(TextView)findViewById(R.id.carCheckOrderChooseCarAddCarLicenceText);
        etMasterName=(EditText)findViewById(R.id.carCheckOrderChooseCarAddCarMasterName);
        etMasterPhone=(EditText)findViewById(R.id.carCheckOrderChooseCarAddCarMasterPhone);
        etVin=(EditText)findViewById(R.id.carCheckOrderChooseCarAddCarVin);
        btnSave=(TextView) findViewById(R.id.carCheckOrderChooseCarAddCarSave);
        // Listeners are attached before initData, and they read canSave only when clicked, so a
        // state reply that arrives later still takes effect.
        initEvent();

        initData();
    }

    /**
     * In add mode nothing happens here, so the form keeps its defaults: empty strings and not
     * operating.
     */
    private void initData() {
        if(control.equals("changeInfo")){
            tvTitle.setText("修改车辆");

            String strData=bundle.getString("data");
            JSONObject o= JSONObject.parseObject(strData);
            // This id is sent as "pvID" in the state query below and later in saveCar.
            strPvId=o.getString("pvID");

            //判断该车辆是否可修改

            String url =Params.dns+"carUpdataeState.do";
            Map<String,String> params=new HashMap<String,String>();
            params.put("pvID",strPvId);
            params.put("method","personInfoReadCarType");
            params.put("deptrole",cxHttpTool.readDeptRole(activity));
            // The reply is handled asynchronously. Until it arrives, canSave is true and
            // strCarState is empty, so a save pressed in that window passes validation but sends
            // nothing.
            CxHttpHandler httpHandler=new CxHttpHandler(activity){
                @Override
                public void onMySuccess(String result) {
                    JSONObject o=JSONObject.parseObject(result);
                    // If "success" is false, the state stays empty and canSave stays true. The
                    // pickers remain usable, but saveCar will not send any edit request.
                    if(o.getBoolean("success")){
                        JSONObject data=o.getJSONObject("data");
                        strCarState=data.getString("msg");
                        String msg="";

                        // An unfinished order locks everything: the pickers are blocked by
                        // canSave, and the three text fields are disabled.
                        if(strCarState.equals("hasNoFinishOrder")){
                            msg="该车辆有未完成的订单，目前不可修改信息，若信息有误，可取消订单，再修改，谢谢。";
                            canSave=false;
                            etMasterName.setEnabled(false);
                            etMasterPhone.setEnabled(false);
                            etVin.setEnabled(false);
                        }else if(strCarState.equals("hasOrder")){
                            msg="该车辆有已完成的订单，目前只可修改车主姓名和车主联系方式";
                            canSave=false;
                            etVin.setEnabled(false);

                        }else if(strCarState.equals("noOrder")){
                            msg="该车辆暂时还未产生订单，所有信息均可修改";
                        }
                        // For a state other than the three handled ones, msg stays empty and an
                        // empty toast is shown.
                        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onMyFailure() {

                }
            };
            // The form is filled right after the request is sent, without waiting for the reply.
            cxHttpTool.clientPost(url,params,httpHandler,true,true);

            tvType.setText(o.getString("carType"));
            tvType.setTextColor(getResources().getColor(R.color.colorLightBlue));
            strThirdKey=o.getString("carTypeID");
            tvLicence.setText(o.getString("vehicleLicense"));
            tvLicence.setTextColor(getResources().getColor(R.color.colorLightBlue));
            etVin.setText(o.getString("vehicleID"));
            strDate=o.getString("registerDate");
            tvDate.setText(strDate);
            tvDate.setTextColor(getResources().getColor(R.color.colorLightBlue));
            etMasterName.setText(o.getString("masterName"));
            etMasterPhone.setText(o.getString("masterPhone"));
            // Only the exact string "YES" maps to 1; "NO", any other value or a missing key gives
            // 0.
            isOperating = "YES".equals(o.getString("operating")) ? 1 : 0;
            tvOperation.setText(isOperating == 1 ? "是" : "否");
        }
    }

    private void initEvent() {
        //选择类型
        findViewById(R.id.carCheckOrderChooseCarAddCarType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of the type picker comes back through onActivityResult with the
                // request code used here.
                if(canSave){
                    Intent intent=new Intent(activity,CarCheckOrderChooseCarAddCarType.class);
                    startActivityForResult(intent,ReqAndResParam.ask_for_add_car_type_request);
                }
            }
        });
        //选择车牌号
        findViewById(R.id.carCheckOrderChooseCarAddCarLicence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canSave){
                    final AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                    builder.setTitle("填写车牌号");
                    View view = getLayoutInflater().inflate(R.layout.window_car_licence, null);
                    final Spinner proSpinner=(Spinner)view.findViewById(R.id.windowCarLicencePro);
                    final Spinner citySpinner=(Spinner)view.findViewById(R.id.windowCarLicenceCity);
                    final EditText etCarNum=(EditText)view.findViewById(R.id.windowCarLicenceNum);
                    // The text read here must parse to a JSON array of province objects, each with
                    // a "name" and a "citys" array of objects that also have a "name".
                    String strData= FileTool.readTxtContent(activity,"car");

                    final JSONArray pros=JSONArray.parseArray(strData);
                    proList=new ArrayList<String>();
                    cityList=new ArrayList<String>();
                    // The province names are added in array order, so a spinner position is also
                    // an index into pros; the selection listener depends on this.
                    for (int i = 0; i <pros.size() ; i++) {
                        JSONObject proO=pros.getJSONObject(i);
                        proList.add(proO.getString("name"));
                    }

                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,proList);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                    proSpinner.setAdapter(adapter);

                    // Each province selection rebuilds the city list and sets a new adapter, which
                    // moves the city spinner back to its first entry.
                    proSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            JSONObject proO=pros.getJSONObject(position);
                            cityList=new ArrayList<String>();
                            JSONArray citys=proO.getJSONArray("citys");
                            for (int i = 0; i < citys.size(); i++) {
                                JSONObject cityO=citys.getJSONObject(i);
                                cityList.add(cityO.getString("name"));
                            }

                            ArrayAdapter<String> adapter=new ArrayAdapter<String>(activity,android.R.layout.simple_spinner_item,cityList);
                            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                            citySpinner.setAdapter(adapter);

                            // Restores the city of an existing plate only on the first selection
                            // after the dialog opens; clearing the field stops later province
                            // changes from re-applying it.
                            if(!strCityTemp.equals("")){
                                for (int i = 0; i <cityList.size() ; i++) {
                                    if(cityList.get(i).equals(strCityTemp)){
                                        citySpinner.setSelection(i,true);
                                        break;
                                    }
                                }
                                strCityTemp="";
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    //放置已有的车牌
                    String strLicence=String.valueOf(tvLicence.getText());
                    // This placeholder text means no plate has been entered yet. Otherwise the
                    // plate is split as written at the confirm step: for example "浙A 12345" gives
                    // province "浙", city "A", and number "12345" after trimming the space.
                    if(!strLicence.equals("填写车牌号")){
                        String strPro=strLicence.substring(0,1);
                        strCityTemp=strLicence.substring(1,2);
                        String strNum=strLicence.substring(2).trim();
                        for (int i = 0; i <proList.size() ; i++) {
                            if(proList.get(i).equals(strPro)){
                                // Selecting the province fires the listener above, and that
                                // listener uses strCityTemp to select the matching city.
                                proSpinner.setSelection(i,true);
                                break;
                            }
                        }
                        etCarNum.setText(strNum);
                    }

                    builder.setView(view);

                    builder.setNegativeButton("取消",null);

                    // An empty listener here only makes the dialog create the positive button. The
                    // real handler is attached after show() through getButton, so the dialog stays
                    // open when the input is invalid instead of closing automatically.
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    final AlertDialog dialog=builder.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String strCarNum=String.valueOf(etCarNum.getText());

                            // The number part must be exactly 5 characters; for example "1234" or
                            // "123456" is rejected and the dialog stays open.
                            if(strCarNum.equals("")){
                                Toast.makeText(activity,"请输入车牌号！",Toast.LENGTH_SHORT).show();
                            }else if(strCarNum.length()!=5){
                                Toast.makeText(activity,"请输入正确的车牌号！",Toast.LENGTH_SHORT).show();
                            }else{
                                String strPro=(String)proSpinner.getSelectedItem();
                                String strCity=(String)citySpinner.getSelectedItem();

                                // This "province + city + space + number" format is what the
                                // dialog parses back when it is reopened, and the same text is
                                // sent as "carID".
                                String strLicenceText=strPro+strCity+" "+strCarNum;
                                tvLicence.setText(strLicenceText);
                                tvLicence.setTextColor(getResources().getColor(R.color.colorLightBlue));

                                dialog.dismiss();
                            }
                        }
                    });

                }
            }
        });

        //选择营运
        findViewById(R.id.carCheckOrderChooseCarAddCarOperating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canSave){
                    AlertDialog.Builder dialog=new AlertDialog.Builder(activity);
                    dialog.setTitle("是否营运");
                    // The item order matches the state values: index 0 is not operating and index
                    // 1 is operating, so isOperating can serve directly as the checked index.
                    final String[] items={"否","是"};
                    // Resets the pending choice to the current value so that confirming without a
                    // tap keeps it.
                    tempOperating=isOperating;
                    dialog.setSingleChoiceItems(items,isOperating, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempOperating=which;
                        }
                    });
                    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isOperating=tempOperating;
                            if(isOperating==1){
                                tvOperation.setText("是");
                            }else{
                                tvOperation.setText("否");
                            }
                        }
                    });
                    dialog.setNegativeButton("取消",null);
                    dialog.show();
                }
            }
        });
        //选择注册日期
        findViewById(R.id.carCheckOrderChooseCarAddCarChooseDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canSave){
                    // Current time, used below as the upper limit so that a future registration
                    // date cannot be picked.
                    Calendar cal=Calendar.getInstance();

                    DatePickerClickEvent dpc=new DatePickerClickEvent() {
                        @Override
                        public void onPositiveClick() {
                            strDate=datePickerWindow.getDate();
                            tvDate.setText(strDate);
                            tvDate.setTextColor(getResources().getColor(R.color.colorLightBlue));
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    };

                    datePickerWindow=new CxDatePickerWindow(activity,dpc);

                    datePickerWindow.initDialog("选择日期");

                    // Reopening the picker starts from the previously chosen date rather than
                    // today.
                    if(!strDate.equals("")){
                        datePickerWindow.setDate(strDate);
                    }

                    datePickerWindow.setMaxDate(cal.getTimeInMillis());
                    datePickerWindow.showDialog();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "hasOrder" sets canSave to false but still allows saving the owner fields, so
                // only "hasNoFinishOrder", or any other state that cleared canSave, reaches the
                // refusal.
                if(canSave||strCarState.equals("hasOrder")){
                    saveCar();
                }else{
                    Toast.makeText(activity,"当前状态无法保存！",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Checks run in this order: type, plate, VIN, date, owner name, owner phone. The first failure
     * shows a toast and stops. Only when all pass is one request sent, chosen by mode and by car
     * state.
     */
    private void saveCar() {
        if(strThirdKey.equals("")){
            Toast.makeText(activity,"请选择类型！",Toast.LENGTH_SHORT).show();
        }else{
            String strLicence=String.valueOf(tvLicence.getText());
            if(strLicence.equals("填写车牌号")){
                Toast.makeText(activity,"请填写车牌号！",Toast.LENGTH_SHORT).show();
            }else{
                String strVin=String.valueOf(etVin.getText());
                if(strVin.equals("")){
                    Toast.makeText(activity,"请输入车架号！",Toast.LENGTH_SHORT).show();
                }else{
                    if(strDate.equals("")){
                        Toast.makeText(activity,"请选择注册日期！",Toast.LENGTH_SHORT).show();
                    }else{
                        String strMasterName=String.valueOf(etMasterName.getText());
                        if(strMasterName.equals("")){
                            Toast.makeText(activity,"请输入车主姓名！",Toast.LENGTH_SHORT).show();
                        }else{
                            String strMasterPhone=String.valueOf(etMasterPhone.getText());
                            if(!PhoneTool.checkPhone(strMasterPhone)){
                                Toast.makeText(activity,"请输入正确的车主电话！",Toast.LENGTH_SHORT).show();
                            }else{
                                if(control.equals("changeInfo")){
                                    //修改车辆信息
                                    if(strCarState.equals("noOrder")){
                                        String url=Params.dns+"personInfoEditCar.do";
                                        String operating;
                                        if(isOperating==1){
                                            operating="YES";
                                        }else{
                                            operating="NO";
                                        }
                                        Map<String,String> params=new HashMap<String,String>();
                                        params.put("pvID",strPvId);
                                        params.put("third",strThirdKey);
                                        params.put("operating",operating);
                                        params.put("carID",strLicence);
                                        params.put("vehicleID",strVin);
                                        params.put("registerDate",strDate);
                                        params.put("masterName",strMasterName);
                                        params.put("masterPhone",strMasterPhone);
                                        // The owner id is always sent empty.
                                        params.put("masterID","");
                                        params.put("state",strCarState);
                                        params.put("method","personInfoReadCarType");
                                        params.put("deptrole",cxHttpTool.readDeptRole(activity));

                                        CxHttpHandler httpHandler=new CxHttpHandler(activity){
                                            @Override
                                            public void onMySuccess(String result) {
                                                // The message from the server is shown, but the
                                                // activity stays open after an edit.
                                                JSONObject o=JSONObject.parseObject(result);
                                                JSONObject data=o.getJSONObject("data");
                                                Toast.makeText(activity,data.getString("msg"),Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onMyFailure() {
                                                Toast.makeText(activity,"对不起！操作失败。",Toast.LENGTH_SHORT).show();
                                            }
                                        };
                                        cxHttpTool.clientPost(url,params,httpHandler,true,true);
                                    }else if(strCarState.equals("hasOrder")){
                                        String url=Params.dns+"personInfoEditCar.do";

                                        Map<String,String> params=new HashMap<String,String>();
                                        params.put("pvID",strPvId);
                                        params.put("masterName",strMasterName);
                                        params.put("masterPhone",strMasterPhone);
                                        params.put("state",strCarState);
                                        params.put("method","personInfoReadCarType");
                                        params.put("deptrole",cxHttpTool.readDeptRole(activity));

                                        CxHttpHandler httpHandler=new CxHttpHandler(activity){
                                            @Override
                                            public void onMySuccess(String result) {
                                                JSONObject data=JSONObject.parseObject(result).getJSONObject("data");
                                                Toast.makeText(activity,data.getString("msg"),Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onMyFailure() {
                                                Toast.makeText(activity,"对不起！操作失败。",Toast.LENGTH_SHORT).show();
                                            }
                                        };
                                        cxHttpTool.clientPost(url,params,httpHandler,true,true);
                                    }
                                }else{
                                    //添加车辆
                                    String url=Params.dns+"personInfoAddCar.do";

                                    String operating;
                                    if(isOperating==1){
                                        operating="YES";
                                    }else{
                                        operating="NO";
                                    }
                                    Map<String,String> params=new HashMap<String,String>();
                                    params.put("third",strThirdKey);
                                    params.put("operating",operating);
                                    params.put("carID",strLicence);
                                    params.put("vehicleID",strVin);
                                    params.put("registerDate",strDate);
                                    params.put("masterName",strMasterName);
                                    params.put("masterPhone",strMasterPhone);
                                    params.put("masterID","");
                                    params.put("method","personInfoReadCarType");
                                    params.put("deptrole",cxHttpTool.readDeptRole(activity));

                                    CxHttpHandler httpHandler=new CxHttpHandler(activity){
                                        @Override
                                        public void onMySuccess(String result) {
                                            JSONObject o=JSONObject.parseObject(result);
                                            JSONObject data=o.getJSONObject("data");
                                            // Only when the reply's data reports success is the
                                            // result code set and the activity closed, so the
                                            // launching activity receives
                                            // ask_for_add_car_response. On a false result nothing
                                            // is shown.
                                            if(data.getBoolean("success")){
                                                Toast.makeText(activity,data.getString("msg"),Toast.LENGTH_SHORT).show();
                                                Intent intent=new Intent();
                                                setResult(ReqAndResParam.ask_for_add_car_response,intent);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onMyFailure() {

                                        }
                                    };
                                    cxHttpTool.clientPost(url,params,httpHandler,true,false);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so returning from the type picker with any other result code
        // leaves the current type untouched.
        if(requestCode==ReqAndResParam.ask_for_add_car_type_request&&resultCode==ReqAndResParam.ask_for_add_car_type_response){
           Bundle bundle=data.getExtras();
            String strInspectionName= bundle.getString("DATA_INSPECTION_NAME");
            // This key becomes the "third" parameter in saveCar, and the display name is only
            // shown to the user.
            strThirdKey=bundle.getString("key");

            tvType.setText(strInspectionName);
            tvType.setTextColor(getResources().getColor(R.color.colorLightBlue));

        }
    }

}
