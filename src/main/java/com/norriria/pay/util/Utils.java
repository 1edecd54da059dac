/*
 * Shared helpers: logging wrappers, copying a stream to a file, the CRC32 of a file, a once-a-day
 * update reminder and per-version CRC values kept in the qin_config preferences, and a JSON string
 * read that tolerates missing values.
 */
package com.norriria.pay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private final static int CRC32_BUFFER_SIZE = 8192;

    static final String TAG = "AppTacheUtils";

    public static void debug(String tag,String msg){
        Log.d(tag,msg);
    }
   public static void warn(String tag,String msg){
        Log.w(tag,msg);
    }
 public static void error(String tag,String msg){
        Log.e(tag,msg);
    }
    /**
     * Copies all of input into outputFile through 4096-byte buffers, overwriting the file. Closes
     * input as well as output, even on failure, so callers must not reuse the stream afterwards.
     */
    public  static void copy(InputStream input,File outputFile) throws IOException {
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(outputFile),4096);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } finally {
            if(input != null)
            {
                input.close();
            }

            if (output != null) {
                output.close();
            }
        }
    }
    /**
     * Stores today's date so that needRemindUpdate returns false for the rest of that day.
     */
    public static void remindUpdate(Context context){
        SharedPreferences save = context.getApplicationContext().getSharedPreferences("qin_config", 0);
        SharedPreferences.Editor editor = save.edit();
        editor.putString("date",Utils.getDate());
        editor.commit();
    }
    /**
     * True when no date is stored or the stored one differs from today's yyyyMMdd string; after
     * remindUpdate it stays false until the date changes.
     */
    public static boolean needRemindUpdate(Context context){
        SharedPreferences save = context.getApplicationContext().getSharedPreferences("qin_config", 0);
        String date =save.getString("date","");
         return !date.equals(Utils.getDate());
    }
    /**
     * Keys are "v" plus the version, e.g. version 3 is stored under "v3"; getPluginCRC32 returns 0
     * for a version never stored.
     */
    public static void setPluginCRC32(Context context,long crc32,int versionCode) {
        SharedPreferences save = context.getApplicationContext().getSharedPreferences("qin_config", 0);
        SharedPreferences.Editor editor = save.edit();
        editor.putLong("v"+versionCode,crc32);
        editor.commit();
    }
    public static long getPluginCRC32(Context context,int versionCode){
        SharedPreferences save = context.getApplicationContext().getSharedPreferences("qin_config", 0);
        return   save.getLong("v"+versionCode,0);
    }
  /**
   * Reads the file in 8192-byte chunks. A short read is first copied into an array of exact
   * length, because update(byte[]) hashes the whole array and would otherwise include stale bytes
   * from an earlier chunk. For example, a 10000-byte file hashes one full 8192-byte buffer, then a
   * 1808-byte copy.
   */
  public static long getCRC32(String filePath) throws IOException {
        InputStream inputStream = new FileInputStream(filePath);
        CRC32 crc = new CRC32();
        int cnt;
        byte[] buffer = new byte[CRC32_BUFFER_SIZE];
        while ((cnt = inputStream.read(buffer)) != -1) {
            if (cnt == CRC32_BUFFER_SIZE) {
                crc.update(buffer);
            }else{
                byte[] tailBuffer = new byte[cnt];
                System.arraycopy(buffer, 0, tailBuffer, 0, cnt);
                crc.update(tailBuffer);
            }
        }
        inputStream.close();
        return crc.getValue();
    }
    /**
     * Eight digits for year, month and day, formatted in the device's default time zone.
     */
    public static String getDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
      return  sdf.format(date);
    }
    /**
     * Returns "" when the key is absent, holds JSON null, or can't be read. A null result object
     * is caught by the outer catch and also gives "".
     */
    public static String isNullOrGetStr(JSONObject result,String strName){
        String resultStr = "";
        try {
            if (!result.isNull(strName)) {
                try {
                    resultStr = result.getString(strName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStr;
    }

}
