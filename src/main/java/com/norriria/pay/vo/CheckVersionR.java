/*
 * Value object whose fields AttrInject ties to the keys pluginVersion, updateVersion and crc32,
 * with plain getters and setters.
 */
package com.norriria.pay.vo;

import com.norriria.pay.net.AttrInject;
import com.norriria.pay.net.BaseR;

public class CheckVersionR extends BaseR {

   static final String TAG = "CheckVersionR";

   @AttrInject(name = "pluginVersion")
   private int pluginVersion;

   /**
    * updateVersion is public and starts at 1, while the other fields start at 0.
    */
   @AttrInject(name = "updateVersion")
   public int updateVersion = 1;

   @AttrInject(name = "crc32")
   private long crc32;

   public int getPluginVersion() {
      return pluginVersion;
   }

   public void setPluginVersion(int pluginVersion) {
      this.pluginVersion = pluginVersion;
   }

   public int getUpdateVersion() {
      return updateVersion;
   }

   public void setUpdateVersion(int updateVersion) {
      this.updateVersion = updateVersion;
   }

   public long getCrc32() {
      return crc32;
   }

   public void setCrc32(long crc32) {
      this.crc32 = crc32;
   }

}
