/*
 * Asks a server whether a newer plugin exists, fetches it if needed, and installs it as
 * norriria.apk in the app's files directory, recording the outcome in a result flag. One shared
 * instance drives it. request sends a CheckVersionR through a lazily built CheckVersionManager.
 * Its callback then reuses a cached download whose CRC32 matches, or downloads the file, and
 * finally copies it into internal storage. Each branch of the callback ends in setResult, which
 * clears isRunning so that a later request can start.
 */
package com.norriria.pay.plugin.version;

import android.content.Context;

import com.norriria.pay.constants.Const;
import com.norriria.pay.listener.inner.IHttpCallback;
import com.norriria.pay.util.HttpConnUtils;
import com.norriria.pay.util.Utils;
import com.norriria.pay.vo.CheckVersionR;
import com.norriria.pay.vo.CheckVersionRp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VersionManager {
    static final String TAG = "VersionManager";
    private static VersionManager sInstance = new VersionManager();
    CheckVersionManager mCheckVersionManager;
    private Context mContext;
    /**
     * result holds the last outcome, and isRunning makes request ignore new calls until setResult
     * clears it.
     */
    private boolean result = false;
    private boolean isRunning = false;
    private String localApkPath = null;

    private VersionManager() {
    }
    public   boolean getResult(){
        return result;
    }
    /**
     * Records the outcome and ends the running state; every finishing branch of the callback goes
     * through here.
     */
    public   void setResult(boolean result){
        this.result = result;
        this.isRunning = false;
    }
    public static VersionManager getInstance() {
        return sInstance;
    }
    public boolean needCheckUpdate(Context context){
          if (Utils.needRemindUpdate(context)){
          }
        return false;
    }
    /**
     * Synchronized, and does nothing while a previous check is still running. When localApkPath is
     * null the plugin version is sent as 0; the crc32 is sent either way.
     * CheckVersionManager.sendRequest joins its thread, so this call blocks while holding the lock
     * until that thread ends.
     */
    public  synchronized void  request(Context context,int localVersion,long crc32, String localApkPath){
        if (!isRunning) {
            this.localApkPath =localApkPath;
            isRunning = true;
            mContext = context;
            if (mCheckVersionManager == null) {
                mCheckVersionManager = new CheckVersionManager(mIHttpCallback,Const.HTTP_ACTION_CHECK_VERSION);
            }
            CheckVersionR request = new CheckVersionR();
            if(localApkPath ==null){
                request.setPluginVersion(0);
            }else {
                request.setPluginVersion(localVersion);
            }
            request.setCrc32(crc32);
            mCheckVersionManager.sendRequest(context, request);
        }
    }
    /**
     * Handles both stages: the check reply and a ready plugin file. A successful check re-enters
     * this same callback with HTTP_ACTION_UPDATE_PLUGIN and the file path, so the copy step lives
     * in one place.
     */
    IHttpCallback mIHttpCallback = new IHttpCallback() {
        @Override
        public void onSuccess(int requestType, Object res) {
            switch (requestType) {
                // version check finished
                case Const.HTTP_ACTION_CHECK_VERSION:
                    CheckVersionRp rp = (CheckVersionRp) res;
                    if (rp.getBackCode() == IHttpCallback.RESULT_SUCCEED) {
                        if (rp.isNeedUpdate()) {
                            // The cache name carries the patch version, e.g. patch 7 gives
                            // SD_CACHE_PATH + "/norriria.apk_7", the same name download writes to.
                            String tmpPath = Const.SD_CACHE_PATH + "/norriria.apk_" + rp.getPatchVersion();
                            if (hasLocalUpdate(rp.getPatchVersion(), rp.getPatchCrc32(), tmpPath)) {
                                mIHttpCallback.onSuccess(Const.HTTP_ACTION_UPDATE_PLUGIN, tmpPath);
                            } else {
                                download(rp);
                            }
                        } else {
                            setResult(false);
                        }
                    } else {
                        Utils.debug(TAG, "back failed HTTP_ACTION_CHECK_VERSION");
                        setResult(false);
                    }
                    break;

                // patch file is available locally
                case Const.HTTP_ACTION_UPDATE_PLUGIN:
                    String pluginPath = (String) res;
                    // Moves the verified file into internal storage; the result is true only when
                    // that copy reports success.
                    if (copyToDataFromSd(pluginPath)) {
                        setResult(true);
                    } else {
                        setResult(false);
                    }
                    break;
            }

        }

        @Override
        public void onFailed(int requestType, String res) {
            switch (requestType) {
                case Const.HTTP_ACTION_CHECK_VERSION:
                    setResult(false);
                    Utils.debug(TAG, "failed HTTP_ACTION_CHECK_VERSION");
                    break;
                case Const.HTTP_ACTION_UPDATE_PLUGIN:
                    setResult(false);
                    break;
            }
        }

    };

    /**
     * True only when the file exists and its CRC32 equals the expected value. If reading fails,
     * crc32Local stays 0, so then only an expected CRC of 0 would match.
     */
    public boolean hasLocalUpdate(int versionCode,long crc32,String tmpPath) {

        boolean result = false;
        Utils.debug(TAG, "checkUpdate tmpPath:" + tmpPath);
        File tempFile = new File(tmpPath);
        if (tempFile.exists()) {
            long crc32Local = 0;
            //计算crc32是否有变化
            try {
                crc32Local = Utils.getCRC32(tmpPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Utils.debug(TAG, "crc32:" + crc32 + " crc32Local:" + crc32Local);
            if (crc32Local == crc32) {
                result = true;
            }
        }
           return result;
    }

    /**
     * Downloads to the same cache name that hasLocalUpdate checks, then verifies the CRC32. A
     * verified file goes on to the copy step. A file that downloaded but failed the check is
     * deleted so it is not reused later, and either kind of failure ends with setResult(false).
     */
    public  void download(CheckVersionRp response) {
        String outPath = Const.SD_CACHE_PATH + "/norriria.apk_"+response.getPatchVersion();
        boolean result = HttpConnUtils.downloadHttpFileLock(response.getDownload(), outPath);
        if (result && hasLocalUpdate(response.getPatchVersion(), response.getPatchCrc32(), outPath)) {
            mIHttpCallback.onSuccess(Const.HTTP_ACTION_UPDATE_PLUGIN,outPath);
        } else {
          if (result) {
              Utils.debug(TAG, "crc32 mismatch for downloaded plugin");
              new File(outPath).delete();
          }
          setResult(false);
        }
    }

    /**
     * Replaces files/norriria.apk with the file at localPath. It needs mContext, which only
     * request sets, so calling this before any request throws on the null context instead of
     * returning false.
     */
    public  boolean copyToDataFromSd(String localPath) {
        InputStream in = null;
        try {
            File pluginFile = new File(mContext.getFilesDir(), "norriria.apk");
            if (pluginFile.exists()) {
               pluginFile.delete();
            }
            if (pluginFile.exists()) {
                Utils.debug(TAG, "plugin is exsit");
                return true;
            }
            in = new FileInputStream(localPath);
            Utils.copy(in, pluginFile);
            Utils.debug(TAG, "copy plugin");
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }




}
