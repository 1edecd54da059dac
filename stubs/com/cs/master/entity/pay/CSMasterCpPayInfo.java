// Stand-in for the CSMaster host SDK's CSMasterCpPayInfo: what the game asks to pay (amount in yuan).
package com.cs.master.entity.pay;

public class CSMasterCpPayInfo {

    private final String productId;
    private final String productName;
    private final String amount;

    public CSMasterCpPayInfo(String productId, String productName, String amount) {
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getAmount() {
        return amount;
    }
}
