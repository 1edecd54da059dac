// Stand-in for the CSMaster host SDK's CSMasterQuitCallBack: answer of a quit request.
package com.cs.master.callback;

public interface CSMasterQuitCallBack {

    void quit();

    void cancel();
}
