/*
 * Shows a date dialog and hands the chosen day to a DatePickerClickEvent. initDialog must run
 * first, because it creates the builder and the DatePicker that setDate, setMaxDate and showDialog
 * use; calling them earlier throws a NullPointerException. When the user confirms, the picked day
 * is formatted into strDate before dpc.onPositiveClick runs, so getDate already returns the new
 * day inside that callback. Cancelling leaves strDate unchanged.
 */
package com.cx.love_faith.chejiang.customeWidget.datePicker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.cx.love_faith.chejiang.customeWidget.CxCommonActivity;
import com.cx.love_faith.chejiang.tool.dateTool.DateParse;

import java.util.Calendar;

/**
 * 日期选择框: a dialog holding a DatePicker. The positive button stores the picked date as
 * "yyyy-MM-dd" before calling dpc.onPositiveClick, so getDate can be read there.
 */
public class CxDatePickerWindow {

    private CxCommonActivity activity;
    private DatePickerClickEvent dpc;

    private AlertDialog.Builder builder;
    private DatePicker datePicker;

    /**
     * Stays empty until the first confirm, and getDate returns it exactly as stored.
     */
    private String strDate = "";

    public CxDatePickerWindow(CxCommonActivity activity, DatePickerClickEvent dpc) {
        this.activity = activity;
        this.dpc = dpc;
    }

    public void initDialog(String title) {
        builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        datePicker = new DatePicker(activity);
        builder.setView(datePicker);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar cal = Calendar.getInstance();
                // DatePicker months count from 0 like Calendar's, so they pass straight through;
                // March is 2 in both.
                cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                strDate = DateParse.getDateYYYYMMdd(cal.getTime());
                dpc.onPositiveClick();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dpc.onNegativeClick();
            }
        });
    }

    /**
     * 设置显示的日期，格式"yyyy-MM-dd"
     */
    public void setDate(String date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateParse.parseStringToDate(date));
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 设置可选的最大日期
     */
    public void setMaxDate(long maxDate) {
        datePicker.setMaxDate(maxDate);
    }

    public void showDialog() {
        builder.show();
    }

    public String getDate() {
        return strDate;
    }
}
