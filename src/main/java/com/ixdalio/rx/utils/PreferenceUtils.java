/*
 * Wraps one private SharedPreferences file with typed getter and setter pairs. Each getter returns
 * a fixed default when its key is absent, and each setter writes through apply(), which updates
 * memory at once and disk in the background. The constructor must run first, because every
 * accessor goes through the mPreferences it opens. Token and RxInfo objects are stored as strings:
 * serialize turns them into Java serialization bytes, maps each byte to one ISO-8859-1 character
 * and URL-encodes the result. deSerialization reverses those steps and returns null when nothing
 * usable is stored.
 */
package com.ixdalio.rx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.rx.entity.RxInfo;
import com.ixdalio.rx.network.app.Token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Name：PreferenceUtils.java
 */
public class PreferenceUtils {
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String PLATFORM_ID = "platform_id";
    private static final String KEY_PROTOCOL_DIALOG = "protocol_dialog";

    //播放状态
    private static final String keyPlayStatus = "PLAY_STATUS";
    //播放进度
    private static final String keyPlayProgress = "PLAY_PROGRESS";
    //进入后台次数
    private static final String keyEnterBackgroundTimes = "ENTER_BACKGROUND_TIMES";
    //进入后台时间
    private static final String keyEnterBackgroundSecond = "ENTER_BACKGROUND_SECOND";

    public boolean getProtocol() {
        return mPreferences.getBoolean(KEY_PROTOCOL_DIALOG, false);
    }

    public void saveProtocol(boolean value) {
        mPreferences.edit().putBoolean(KEY_PROTOCOL_DIALOG, value).apply();
    }

    public int getLastVersion() {
        return mPreferences.getInt(KEY_LAST_VERSION, 0);
    }

    public void saveLastVersion(int version) {
        mPreferences.edit().putInt(KEY_LAST_VERSION, version).apply();
    }

    /**
     * When no platform id has been saved, 33 is returned rather than 0.
     */
    public int getPlatformId() {
        return mPreferences.getInt(PLATFORM_ID, 33);
    }

    public void savePlatformId(int id) {
        mPreferences.edit().putInt(PLATFORM_ID, id).apply();
    }

    public void savePlayStatus(Boolean status){
        mPreferences.edit().putBoolean(keyPlayStatus, status).apply();
    }

    public boolean isPlaying(){
        return mPreferences.getBoolean(keyPlayStatus, false);
    }

    public void savePlayProgress(int progress){
        mPreferences.edit().putInt(keyPlayProgress, progress).apply();
    }

    public int getPlayProgress(){
        return mPreferences.getInt(keyPlayProgress, 0);
    }

    public void saveEnterBackgroundTimes(int times){
        mPreferences.edit().putInt(keyEnterBackgroundTimes, times).apply();
    }

    public int getEnterBackgroundTimes(){
        return mPreferences.getInt(keyEnterBackgroundTimes, 0);
    }

    /**
     * Stored as a long, unlike the int counters above, and read as 0 when never saved.
     */
    public void saveEnterBackgroundSecond(long second){
        mPreferences.edit().putLong(keyEnterBackgroundSecond, second).apply();
    }

    public long getEnterBackgroundSecond(){
        return mPreferences.getLong(keyEnterBackgroundSecond, 0);
    }

    private static final String KEY_USER_INFO_RECORD_VERSION ="KEY_USER_INFO_RECORD_VERSION";

    public int getUserInfoRecordVersion(){
        return mPreferences.getInt(KEY_USER_INFO_RECORD_VERSION, 0);
    }
    public void saveUserInfoRecordVersion(int vc){
        mPreferences.edit().putInt(KEY_USER_INFO_RECORD_VERSION, vc).apply();
    }

    private static final String SHARED_PREFERENCE_NAME = "ixdalio_preferences";
    /**
     * Set once in the constructor and used by every accessor; every instance opens the same named
     * file, so separate instances in one process see each other's writes.
     */
    private SharedPreferences mPreferences;

    public PreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    private static final String KEY_TABUSERUSERINFO="TabUserUserInfo";
    private static final String KEY_TOKEN="TOKEN";
    private static final String KEY_RX_INFO="RX_INFO";
    // 允许3G环境下载
    private static final String KEY_CAN_3G_DOWNLOAD="can3ge_download";
    /*保存用户信息*/
    void saveUserInfo(String info) {
        mPreferences.edit().putString(KEY_TABUSERUSERINFO, info).apply();
    }
    /*加载用户信息*/
    String getUserInfo() {
        // Returns an empty string, not null, when no user info has been saved.
        return mPreferences.getString(KEY_TABUSERUSERINFO, "");
    }
    /*加载登陆、用户信息*/
    public Token getToken() {
        String strToken = mPreferences.getString(KEY_TOKEN, "");
        // When nothing is saved the empty default reaches deSerialization, which returns null, so
        // callers get null when no token was saved or after delToken.
        Object obj = deSerialization(strToken);
        return (Token) obj;
    }
    /*保存登陆、用户信息*/
    void saveToken(Token t) {
        mPreferences.edit()
                .putString(KEY_TOKEN,
                        serialize(t)).apply();
    }
    /*删除登陆、用户信息*/
    public void delToken() {
        mPreferences.edit()
                .remove(KEY_TOKEN).apply();
    }

    public RxInfo getRxInfo(){
        String strRxinfo = mPreferences.getString(KEY_RX_INFO,"");
        Object obj = deSerialization(strRxinfo);
        return (RxInfo)obj;
    }
    public void setKeyRxInfo(RxInfo value){
        mPreferences.edit().putString(KEY_RX_INFO,serialize(value)).apply();
   }

    public void saveCanUse3gDownload(boolean value){
        mPreferences.edit().putBoolean(KEY_CAN_3G_DOWNLOAD,value).apply();
    }
    public boolean getCanUse3gDownload(){
        return mPreferences.getBoolean(KEY_CAN_3G_DOWNLOAD,false);
    }

    /**
     * ObjectOutputStream writes into the in-memory buffer. An object that is not Serializable
     * makes writeObject throw NotSerializableException, which is an IOException, so null is
     * returned.
     */
    private String serialize(Object obj) {
        try{
            ByteArrayOutputStream e=new ByteArrayOutputStream();
            ObjectOutputStream out=new ObjectOutputStream(e);
            out.writeObject(obj);
            // ISO-8859-1 maps each byte value 0 to 255 to exactly one character, so the string can
            // be turned back into identical bytes.
            String serStr=e.toString("ISO-8859-1");
            // URL-encoding leaves plain ASCII. For example, byte 0xAC becomes character U+00AC,
            // which encodes as %C2%AC; deSerialization decodes that back to U+00AC and then to
            // byte 0xAC.
            serStr= URLEncoder.encode(serStr, "UTF-8");
            out.close();
            e.close();
            return serStr;
        }catch (IOException e){
            return null;
        }
    }
    /*反序列化*/
    private Object deSerialization(String str) {
        try{
            // The default empty string decodes to zero bytes, so the ObjectInputStream
            // constructor, which reads the stream header, throws EOFException and null is
            // returned.
            String redStr= URLDecoder.decode(str,"UTF-8");
            ByteArrayInputStream bis=new ByteArrayInputStream(redStr.getBytes(StandardCharsets.ISO_8859_1));
            ObjectInputStream in=new ObjectInputStream(bis);
            // readObject needs the stored class to be loadable; ClassNotFoundException and stream
            // errors both end in null rather than an exception.
            Object obj=in.readObject();
            in.close();
            bis.close();
            return obj;
        }catch (ClassNotFoundException|IOException e){
            return null;
        }
    }
}
