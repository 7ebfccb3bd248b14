/*
 * Abstract callback a caller subclasses to handle positive and negative clicks.
 */
package com.cx.love_faith.chejiang.customeWidget.datePicker;

public abstract class DatePickerClickEvent {

    public abstract void onPositiveClick();
    public abstract void onNegativeClick();
}
