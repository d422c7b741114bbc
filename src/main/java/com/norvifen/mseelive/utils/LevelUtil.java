/*
 * Maps user levels to drawable resources and to threshold values. The drawable methods build a
 * resource name from a fixed prefix and the level, such as wealth_level5, and look it up by name
 * in the app's own package at run time. A level with no matching drawable therefore yields id 0
 * from the Res methods. The value methods return, as decimal strings, the amount tied to each
 * wealth or charm level, with fixed results below level 1 and above the top of each table.
 */
package com.norvifen.mseelive.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LevelUtil {

    /**
     * 获取财富等级对应的图标
     * @param level 等级
     */
    public static int getWealthLevelDrawableRes(Context context, int level) {
        // getIdentifier returns 0 when no drawable named wealth_level plus the level exists, for
        // example for a negative level, so callers must check for 0 before using the id.
        int drawableRes = context.getResources().getIdentifier("wealth_level" + level, "drawable", context.getPackageName());
        return drawableRes;
    }

    /**
     * 获取财富等级对应的图标
     * @param level 等级
     */
    public static Drawable getWealthLevelDrawable(Context context, int level) {
        int drawableRes = context.getResources().getIdentifier("wealth_level" + level, "drawable", context.getPackageName());
        // Unlike the Res variant this does not check for 0, so a level with no drawable makes
        // getDrawable throw Resources.NotFoundException.
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * 获取魅力等级对应的图标
     * @param level 等级
     */
    public static int getCharmLevelDrawableRes(Context context, int level) {
        // Same lookup by name with the charm_level prefix; 0 means no such drawable.
        int drawableRes = context.getResources().getIdentifier("charm_level" + level, "drawable", context.getPackageName());
        return drawableRes;
    }

    /**
     * 获取魅力等级对应的图标
     * @param level 等级
     */
    public static Drawable getCharmLevelDrawable(Context context, int level) {
        int drawableRes = context.getResources().getIdentifier("charm_level" + level, "drawable", context.getPackageName());
        // The id goes straight to getDrawable, so an unknown level throws instead of returning
        // null.
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * Looks up the "stream_wealth_level" drawable for the level.
     */
    public static int getStreamWealthLevelDrawableRes(Context context, int level) {
        // Uses the stream_wealth_level prefix, the same set of drawables that
        // getStreamChatLevelResNum indexes.
        int drawableRes = context.getResources().getIdentifier("stream_wealth_level" + level, "drawable", context.getPackageName());
        return drawableRes;
    }

    /**
     * 获取财富等级对应的图标
     * @param level 等级
     */
    public static Drawable getStreamWealthLevelDrawable(Context context, int level) {
        int drawableRes = context.getResources().getIdentifier("stream_wealth_level" + level, "drawable", context.getPackageName());
        // As with the other Drawable getters, a missing resource throws rather than returning
        // null.
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * Maps a chat level to a stream_wealth_level drawable id: levels 1 to 10 share one icon and
     * higher levels shift down by 9.
     */
    public static int getStreamChatLevelResNum(Context context, int level) {
        int drawableRes = 0;
        int num = 0;
        if( level == 0 ) {
           num = 0;
        } else if( level >= 1 && level <= 10 ){
            num = 1;
        } else {
            // Levels above 10 continue from icon 2, so level 11 gives 2 and level 25 gives 16.
            // Negative levels also land here: -3 gives -12, a name with no drawable, so the id is
            // 0.
            num = level - 9;
        }
        drawableRes = context.getResources().getIdentifier("stream_wealth_level" + num, "drawable", context.getPackageName());
        return drawableRes;
    }


    /**
     * Each branch reduces to level equal to one integer, since level is an int; for example level
     * 3 gives "120000".
     */
    public static String getWealthValue(int level) {
        String value = "";
        // Zero and negative levels share the "0" result.
        if( level <= 0 ) {
            value = "0";
        } else if( level > 0 && level <= 1){
            value = "10000";
        } else if( level > 1 && level <= 2){
            value = "50000";
        } else if( level > 2 && level <= 3){
            value = "120000";
        } else if( level > 3 && level <= 4){
            value = "200000";
        } else if( level > 4 && level <= 5){
            value = "400000";
        } else if( level > 5 && level <= 6){
            value = "800000";
        } else if( level > 6 && level <= 7){
            value = "1500000";
        } else if( level > 7 && level <= 8){
            value = "3000000";
        } else if( level > 8 && level <= 9){
            value = "6000000";
        } else if( level > 9 && level <= 10){
           value = "10000000";
        } else if( level > 10 && level <= 11){
           value = "20000000";
        } else if( level > 11 && level <= 12){
            value = "34000000";
        } else if( level > 12 && level <= 13){
            value = "50000000";
        } else if( level > 13 && level <= 14){
            value = "70000000";
        } else if( level > 14 && level <= 15){
            value = "100000000";
        } else if( level > 15 && level <= 16){
            value = "140000000";
        } else if( level > 16 && level <= 17){
            value = "200000000";
        } else if( level > 17 && level <= 18){
            value = "280000000";
        } else if( level > 18 && level <= 19){
            value = "380000000";
        } else if( level > 19 && level <= 20){
            value = "500000000";
        } else if( level > 20 && level <= 21){
            value = "700000000";
        } else if( level > 21 && level <= 22){
            value = "1000000000";
        } else if( level > 22 && level <= 23){
            value = "2000000000";
        } else if( level > 23 && level <= 24){
            // From level 24 the values exceed Integer.MAX_VALUE (2147483647), so callers that
            // parse them need a long.
            value = "3200000000";
        } else {
            // Every level of 25 or more returns this same top value.
            value = "5000000000";
        }
        return value;
    }


    /**
     * Charm thresholds for levels 1 to 49 follow the same one-branch-per-level pattern as
     * getWealthValue; for example level 10 gives "1400000".
     */
    public static String getCharmValue(int level) {
        String value = "";
        // Non-positive levels give "0".
        if( level <= 0 ) {
            value = "0";
        } else if( level > 0  && level <= 1 ) {
            value = "1000";
        } else if( level > 1 && level <= 2){
            value = "10000";
        } else if( level > 2 && level <= 3){
            value = "50000";
        } else if( level > 3 && level <= 4){
            value = "110000";
        } else if( level > 4 && level <= 5){
            value = "200000";
        } else if( level > 5 && level <= 6){
            value = "330000";
        } else if( level > 6 && level <= 7){
            value = "500000";
        } else if( level > 7 && level <= 8){
            value = "720000";
        } else if( level > 8 && level <= 9){
            value = "1000000";
        } else if( level > 9 && level <= 10){
            value = "1400000";
        } else if( level > 10 && level <= 11){
            value = "2000000";
        } else if( level > 11 && level <= 12){
            value = "2800000";
        } else if( level > 12 && level <= 13){
            value = "4000000";
        } else if( level > 13 && level <= 14){
            value = "5500000";
        } else if( level > 14 && level <= 15){
            value = "7500000";
        } else if( level > 15 && level <= 16){
            value = "10500000";
        } else if( level > 16 && level <= 17){
            value = "15000000";
        } else if( level > 17 && level <= 18){
            value = "21000000";
        } else if( level > 18 && level <= 19){
            value = "29000000";
        } else if( level > 19 && level <= 20){
            value = "39000000";
        } else if( level > 20 && level <= 21){
            value = "50000000";
        } else if( level > 21 && level <= 22){
            value = "65000000";
        } else if( level > 22 && level <= 23){
            value = "85000000";
        } else if( level > 23 && level <= 24){
            value = "110000000";
        } else if( level > 24 && level <= 25){
            value = "140000000";
        }  else if( level > 25 && level <= 26){
            value = "180000000";
        }  else if( level > 26 && level <= 27){
            value = "230000000";
        }  else if( level > 27 && level <= 28){
            value = "300000000";
        }  else if( level > 28 && level <= 29){
            value = "400000000";
        }  else if( level > 29 && level <= 30){
            value = "550000000";
        }  else if( level > 30 && level <= 31){
            value = "700000000";
        }  else if( level > 31 && level <= 32){
            value = "850000000";
        }  else if( level > 32 && level <= 33){
            value = "1000000000";
        }  else if( level > 33 && level <= 34){
            value = "1200000000";
        }  else if( level > 34 && level <= 35){
            value = "1400000000";
        }  else if( level > 35 && level <= 36){
            value = "1600000000";
        }  else if( level > 36 && level <= 37){
            value = "1900000000";
        }  else if( level > 37 && level <= 38){
            // From level 38 the values exceed the int range and must be parsed as long; the
            // largest, 2500000000000, still fits.
            value = "2400000000";
        }  else if( level > 38 && level <= 39){
            value = "2900000000";
        }  else if( level > 39 && level <= 40){
            value = "3500000000";
        }  else if( level > 40 && level <= 41){
            value = "4200000000";
        }  else if( level > 41 && level <= 42){
            value = "5000000000";
        }  else if( level > 42 && level <= 43){
            value = "6000000000";
        }  else if( level > 43 && level <= 44){
            value = "7200000000";
        }  else if( level > 44 && level <= 45){
            value = "8600000000";
        }  else if( level > 45 && level <= 46){
            value = "10000000000";
        }  else if( level > 46 && level <= 47){
            value = "130000000000";
        }  else if( level > 47 && level <= 48){
            value = "1600000000000";
        }  else if( level > 48 && level <= 49){
            value = "2000000000000";
        } else {
            // Level 50 and above all share this last value.
            value = "2500000000000";
        }

        return  value;
    }
}
