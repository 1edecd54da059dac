/*
 * Holds an update flag, patch version, patch CRC32 and a download string, each tied by AttrInject
 * to a key, with plain getters and setters.
 */
package com.norriria.pay.vo;

import com.norriria.pay.net.AttrInject;
import com.norriria.pay.net.BaseRp;

public class CheckVersionRp extends BaseRp {

   static final String TAG = "CheckVersionRp";

   /**
    * The key isUpd differs from the field name; needUpdate stays false unless it is set.
    */
   @AttrInject(name = "isUpd")
   private boolean needUpdate = false;

   @AttrInject(name = "patchVersion")
   private int patchVersion;

   @AttrInject(name = "patchCrc32")
   private long patchCrc32;

   /**
    * download is null until set.
    */
   @AttrInject(name = "download")
   private String download;

   public boolean isNeedUpdate() {
      return needUpdate;
   }

   public void setNeedUpdate(boolean needUpdate) {
      this.needUpdate = needUpdate;
   }

   public int getPatchVersion() {
      return patchVersion;
   }

   public void setPatchVersion(int patchVersion) {
      this.patchVersion = patchVersion;
   }

   public long getPatchCrc32() {
      return patchCrc32;
   }

   public void setPatchCrc32(long patchCrc32) {
      this.patchCrc32 = patchCrc32;
   }

   public String getDownload() {
      return download;
   }

   public void setDownload(String download) {
      this.download = download;
   }

}
