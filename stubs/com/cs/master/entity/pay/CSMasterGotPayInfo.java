// Stand-in for the CSMaster host SDK's CSMasterGotPayInfo: the host's order for a pay.
package com.cs.master.entity.pay;

public class CSMasterGotPayInfo {

    private final String orderId;
    private final String amount;

    public CSMasterGotPayInfo(String orderId, String amount) {
        this.orderId = orderId;
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }
}
