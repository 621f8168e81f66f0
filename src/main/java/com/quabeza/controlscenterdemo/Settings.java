/*
 * Persists the app's user options in one private SharedPreferences file named by
 * CONFIGURATION_NAME. Constructing an instance with a Context opens that file into a static field,
 * so every instance shares the same store, and getters or setters used before any construction
 * have nothing to read. Each setter opens an editor, writes one key and commits it synchronously.
 * Each getter reads one key with its own fallback default.
 */
package com.quabeza.controlscenterdemo;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Key names for the stored values; renaming one makes values saved under the old name
     * unreachable through these accessors.
     */
    private static final String SHOW_NOTIFICATION = "show_notification";
    private static final String VIBRATION = "vibration";
    private static final String TAP_TO_OPEN = "tap_to_open";
    private static final String SHOW_ON_LOCK_SCREEN = "show_on_lock_screen";
    private static final String USING_CAMERA = "using_camera";
    private static final String POSITION_SHOW = "position_show";
    private static final String WALL_PAPER = "wall_paper";
    private static final String OBJECT_PINFO_1="object_pinfo_1";
    private static final String OBJECT_PINFO_2="object_pinfo_2";
    private static final String OBJECT_PINFO_3="object_pinfo_3";
    private static final String OBJECT_PINFO_4="object_pinfo_4";
    private static final String INT_COLOR="int_color";
    /**
     * Static, so it is reassigned by the most recent constructor call and shared by all instances.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Replaced by a fresh editor in every setter, so it only holds the editor of the latest write.
     */
    public static SharedPreferences.Editor editor;
    protected static final String CONFIGURATION_NAME = "MyConfig";
    /**
     * Position codes 1 to 3 and wallpaper codes 4 to 7 share one numbering, so no two codes are
     * equal.
     */
    public static int ON_THE_BOTTOM = 1;
    public static int ON_THE_LEFT = 2;
    public static int ON_THE_RIGHT = 3;
    public static int TRANSPARENT = 4;
    public static int BLACK = 5;
    public static int  WHITE= 6;
    public static int DEFAULT = 7;



    public Settings(Context context) {
        sharedPreferences = context.getSharedPreferences(CONFIGURATION_NAME, Context.MODE_PRIVATE);
    }
    public void setObjectPinfo1(String object){
        // commit writes before returning, and its success result is ignored; every setter below
        // follows the same pattern.
        editor=sharedPreferences.edit();
        editor.putString(OBJECT_PINFO_1,object);
        editor.commit();
    }
    public String getObjectPinfo1(){
        // Returns an empty string when nothing was stored under this key; the other three slots
        // behave the same way.
        return  sharedPreferences.getString(OBJECT_PINFO_1,"");
    }
    public void setObjectPinfo2(String object){
        editor=sharedPreferences.edit();
        editor.putString(OBJECT_PINFO_2,object);
        editor.commit();
    }
    public String getObjectPinfo2(){
        return  sharedPreferences.getString(OBJECT_PINFO_2,"");
    }
    public void setObjectPinfo3(String object){
        editor=sharedPreferences.edit();
        editor.putString(OBJECT_PINFO_3,object);
        editor.commit();
    }
    public String getObjectPinfo3(){
        return  sharedPreferences.getString(OBJECT_PINFO_3,"");
    }
    public void setObjectPinfo4(String object){
        editor=sharedPreferences.edit();
        editor.putString(OBJECT_PINFO_4,object);
        editor.commit();
    }
    public String getObjectPinfo4(){
        return  sharedPreferences.getString(OBJECT_PINFO_4,"");
    }
    public void setIntColor(int color){
        editor=sharedPreferences.edit();
        editor.putInt(INT_COLOR,color);
        editor.commit();
    }
    public int getIntColor(){
        // Falls back to a fixed literal when no value has been stored.
        return  sharedPreferences.getInt(INT_COLOR,0x23ff676a);
    }
    public void setWallPaper(int wallpaper) {
        editor = sharedPreferences.edit();
        editor.putInt(WALL_PAPER, wallpaper);
        editor.commit();
    }

    public int getWallPaper() {
        // Defaults to DEFAULT (7) until a wallpaper code is saved.
        return sharedPreferences.getInt(WALL_PAPER, DEFAULT);
    }


    public void setShowNotification(boolean isShowNotification) {
        editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_NOTIFICATION, isShowNotification);
        editor.commit();
    }

    public boolean isShowNotification() {
        // Notification display is the only boolean option that defaults to on; the other three
        // default to off.
        return sharedPreferences.getBoolean(SHOW_NOTIFICATION, true);
    }

    public void setVibration(boolean isVibration) {
        editor = sharedPreferences.edit();
        editor.putBoolean(VIBRATION, isVibration);
        editor.commit();
    }

    public boolean isVibration() {
        return sharedPreferences.getBoolean(VIBRATION, false);
    }

    public void setTapToOpen(boolean isTapToOpen) {
        editor = sharedPreferences.edit();
        editor.putBoolean(TAP_TO_OPEN, isTapToOpen);
        editor.commit();
    }

    public boolean isTapToOpen() {
        return sharedPreferences.getBoolean(TAP_TO_OPEN, false);
    }

    public void setShowOnLockScreen(boolean isShowOnLockScreen) {
        editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_ON_LOCK_SCREEN, isShowOnLockScreen);
        editor.commit();
    }

    public boolean isShowOnLockScreen() {
        return sharedPreferences.getBoolean(SHOW_ON_LOCK_SCREEN, false);
    }

    public void setPositionShow(int position) {
        editor = sharedPreferences.edit();
        editor.putInt(POSITION_SHOW, position);
        editor.commit();
    }

    public int getPositionShow() {
        // Defaults to ON_THE_BOTTOM (1) until a position is saved.
        return sharedPreferences.getInt(POSITION_SHOW, ON_THE_BOTTOM);
    }
}
