// Stand-in for the CSMaster host SDK's CSMasterCallBack: answer of a host call.
package com.cs.master.callback;

import com.cs.master.entity.CSMasterErrorInfo;

public interface CSMasterCallBack<T> {

    void onSuccess(T result);

    void onFailed(CSMasterErrorInfo errorInfo);
}
