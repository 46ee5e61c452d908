/*
 * Integer codes for the kinds of items a dial layout can hold, from date and time fields through
 * sensor readings to a background.
 */
package com.obneno.ring.UpdateImage.model;

public class ItemType {

    public static final int ITEM_YEAR           =(1);

    public static final int ITEM_MONTH          =(2);

    public static final int ITEM_DAY            =(3);

    public static final int ITEM_HOUR           =(4);

    public static final int ITEM_MINUTE         =(5);

    public static final int ITEM_STEP           =(6);

    public static final int ITEM_WEEK           =(7);

    public static final int ITEM_BLUETOOTH      =(8);

    public static final int ITEM_HEARTRATE      =(9);

    public static final int ITEM_ANIMATION      =(10);

    public static final int ITEM_BATTERY        =(11);

    public static final int ITEM_KCAL           =(12);

    public static final int ITEM_DISTANCE       =(13);

    /**
     * Hour and minute also come split into tens and units digits (14 to 17), alongside the
     * whole-value codes 4 and 5.
     */
    public static final int ITEM_HOUR_TEN       =(14);

    public static final int ITEM_HOUR_DIGIT     =(15);

    public static final int ITEM_MINUTE_TEN     =(16);

    public static final int ITEM_MINUTE_DIGIT   =(17);

    public static final int ITEM_DATE           =(18);

    public static final int ITEM_AMPM           =(19);

    /**
     * Codes 1 to 19 run consecutively; these last two sit apart at 253 and 254.
     */
    public static final int ITEM_SHOE           =(253);

    public static final int ITEM_BACKGROUND     =(254);

}
