/*
 * Holds the logged-in user in one process-wide instance and mirrors it to a private
 * SharedPreferences file. getCache loads the saved fields into that instance, writeToCache and
 * updatePersonInfo save them, and clearCache wipes both the file and memory. idStatus is never
 * written to or read from the file, so after a restart it starts at 0 until set again. getCache
 * must run before the getters return saved values in a fresh process.
 */
package com.norvifen.mseelive.module.stream.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user as the live rooms see them: IM identifier (uuid), name, avatar, IM user sig, own
 * room number and chat group. Saved in SharedPreferences; the id status (1 host, 0 viewer) is only
 * kept while the app runs.
 */
public class MySelfInfo {

    /**
     * The name of the SharedPreferences file; each key below names one saved field.
     */
    private static final String PREFS = "MySelfInfo";
    private static final String KEY_ID = "id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_USER_SIG = "user_sig";
    private static final String KEY_ROOM_NUM = "my_room_num";
    private static final String KEY_CHAT_ROOM_ID = "chat_room_id";

    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same fields.
     */
    private static MySelfInfo ourInstance = new MySelfInfo();

    private String id;
    private String nickName;
    private String avatar;
    private String userSig;
    /**
     * -1 means no room number is known; getCache falls back to it when the key is missing and
     * clearCache restores it.
     */
    private int myRoomNum = -1;
    private String chatRoomId;
    /** 1 host, 0 viewer **/
    private int idStatus;

    public static MySelfInfo getInstance() {
        return ourInstance;
    }

    private MySelfInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public int getMyRoomNum() {
        return myRoomNum;
    }

    public void setMyRoomNum(int myRoomNum) {
        this.myRoomNum = myRoomNum;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    /** Loads the saved user. */
    public void getCache(Context context) {
        SharedPreferences sp = prefs(context);
        // A missing key gives null, and -1 for the room number, so a first run leaves every field
        // empty.
        id = sp.getString(KEY_ID, null);
        nickName = sp.getString(KEY_NICKNAME, null);
        avatar = sp.getString(KEY_AVATAR, null);
        userSig = sp.getString(KEY_USER_SIG, null);
        myRoomNum = sp.getInt(KEY_ROOM_NUM, -1);
        chatRoomId = sp.getString(KEY_CHAT_ROOM_ID, null);
    }

    /** Saves the user. */
    public void writeToCache(Context context) {
        // Writes all six fields in one edit. A null string passed to putString removes that key,
        // so a later getCache reads it back as null again. idStatus is not part of the save.
        prefs(context).edit()
                .putString(KEY_ID, id)
                .putString(KEY_NICKNAME, nickName)
                .putString(KEY_AVATAR, avatar)
                .putString(KEY_USER_SIG, userSig)
                .putInt(KEY_ROOM_NUM, myRoomNum)
                .putString(KEY_CHAT_ROOM_ID, chatRoomId)
                .commit();
    }

    /** Saves the user after a profile refresh (the same save as writeToCache). */
    public void updatePersonInfo(Context context) {
        // Only delegates, so anything added to writeToCache applies here too.
        writeToCache(context);
    }

    /** Forgets the user, saved and in memory (logout). */
    public void clearCache(Context context) {
        // Clears the whole file first, then resets memory to the same defaults getCache would give
        // for an empty file, plus idStatus 0.
        prefs(context).edit().clear().commit();
        id = null;
        nickName = null;
        avatar = null;
        userSig = null;
        myRoomNum = -1;
        chatRoomId = null;
        idStatus = 0;
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context so the same file is used whatever Context the
        // caller passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
