/*
 * Opens the app's SQLite database "51cj_db" at schema version 1 through SQLiteOpenHelper. On first
 * creation it builds two tables, location and run_param. Both tables have the same
 * id/name/value/remark shape and are used as name/value stores. initData then seeds them with
 * default rows: a default province, city and area, plus login, notice and app-state flags.
 * onUpgrade does nothing, so raising the version number leaves existing tables and rows unchanged.
 */
package com.cx.love_faith.chejiang.tool.DBTool;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Tool extends SQLiteOpenHelper{
    // 数据表的操作全部在调用了SQLiteOpenHelper相关接口去实现

    /**
     * @param context 上下文
     * */
    public DB_Tool(Context context){
        // onCreate runs only when no database with this name exists yet, so changes to the schema
        // or seed rows reach only databases created afterwards.
        super(context, "51cj_db", null, 1);
    }

    /**
     * 创建表时用到的方法
     * 注意 SQL格式要求高
     * */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建用于存放地理位置信息的表location
        String sqlLocation = "CREATE TABLE location" +
                "(id integer primary key autoincrement , " +
                "name text, " +
                "value text, " +
                "remark text);";
        // execSQL takes a single statement per call, so each table is created by its own call.
        db.execSQL(sqlLocation);
        // 创建用于存放逻辑运行参数的表
        String sqlRunParam = "CREATE TABLE run_param" +
                "(id integer primary key autoincrement , " +
                "name text, " +
                "value text, " +
                "remark text);";
        // run_param mirrors location's columns; name carries no unique constraint, so uniqueness
        // of names depends on inserting each one once.
        db.execSQL(sqlRunParam);
        // 初始化会用到的变量
        initData(db);
    }

    /**
     * 初始化数据库数据
     * */
    private void initData(SQLiteDatabase db){
        // 存入现在的默认位置信息
        ContentValues cv_province = new ContentValues();
        // Only name and value are set, so remark stays null and id comes from autoincrement,
        // giving 1, 2 and 3 for province, city and area.
        cv_province.put("name", "province");
        cv_province.put("value", "北京市");
        db.insert("location", null, cv_province);

        ContentValues cv_city = new ContentValues();
        cv_city.put("name", "city");
        cv_city.put("value", "市辖区");
        db.insert("location", null, cv_city);

        ContentValues cv_area = new ContentValues();
        cv_area.put("name", "area");
        cv_area.put("value", "东城区");
        db.insert("location", null, cv_area);

        // 用户添加默认的运行参数
        ContentValues run_param_login = new ContentValues(); // 是否登录
        run_param_login.put("name", "isLogin");
        // value is a text column, so flags are stored as the strings "false" or "true", not as
        // SQLite integers.
        run_param_login.put("value", "false");
        db.insert("run_param", null, run_param_login);

        ContentValues run_param_login_type = new ContentValues(); // 登录方式
        run_param_login_type.put("name", "loginType");
        // Rows with no known value yet are still inserted, so every name seeded here exists as a
        // row after creation.
        run_param_login_type.put("value", "");
        db.insert("run_param", null, run_param_login_type);

        ContentValues run_param_token = new ContentValues(); // 用户登录令牌
        run_param_token.put("name", "token");
        run_param_token.put("value", "");
        db.insert("run_param", null, run_param_token);

        ContentValues run_param_deptRole = new ContentValues(); // 用户身份
        run_param_deptRole.put("name", "deptRole");
        run_param_deptRole.put("value", "");
        db.insert("run_param", null, run_param_deptRole);

        ContentValues run_param_personInfo = new ContentValues(); // 用户个人信息
        run_param_personInfo.put("name", "personInfo");
        run_param_personInfo.put("value", "");
        db.insert("run_param", null, run_param_personInfo);

        ContentValues run_param_smallCarNoticeInfo = new ContentValues(); // 小车服务提醒信息
        run_param_smallCarNoticeInfo.put("name", "smallCarNoticeInfo");
        // The four notice-info rows start at the text "1", unlike the other run_param defaults.
        run_param_smallCarNoticeInfo.put("value", "1");
        db.insert("run_param", null, run_param_smallCarNoticeInfo);

        ContentValues run_param_bigCarNoticeInfo = new ContentValues(); // 大车服务提醒信息
        run_param_bigCarNoticeInfo.put("name", "bigCarNoticeInfo");
        run_param_bigCarNoticeInfo.put("value", "1");
        db.insert("run_param", null, run_param_bigCarNoticeInfo);

        ContentValues run_param_homeServiceNoticeInfo = new ContentValues(); // 维修上门服务提醒信息
        run_param_homeServiceNoticeInfo.put("name", "homeServiceNoticeInfo");
        run_param_homeServiceNoticeInfo.put("value", "1");
        db.insert("run_param", null, run_param_homeServiceNoticeInfo);

        ContentValues run_param_sealNoCheckNoticeInfo = new ContentValues(); // 封条未验车提醒信息
        run_param_sealNoCheckNoticeInfo.put("name", "sealNoCheckNoticeInfo");
        run_param_sealNoCheckNoticeInfo.put("value", "1");
        db.insert("run_param", null, run_param_sealNoCheckNoticeInfo);

        // 车型信息
        ContentValues run_param_carTypes = new ContentValues();
        run_param_carTypes.put("name", "carTypes");
        run_param_carTypes.put("value", "");
        db.insert("run_param", null, run_param_carTypes);

        // 应用是否被开启、应用周期标记
        ContentValues run_param_appHasOpen = new ContentValues();
        run_param_appHasOpen.put("name", "appHasOpen");
        run_param_appHasOpen.put("value", "false");
        // appHasOpen starts as the text "false", stored the same way as isLogin.
        db.insert("run_param", null, run_param_appHasOpen);

    }

    /**
     * 更新表相关数据
     * */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersionId, int newVersionId) {

    }
}
