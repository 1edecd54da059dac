package com.norriria.model;

/**
 * What the game asks to pay for: its order id and the item.
 */
public class PayParams {
    private String cpOrderId;
    private String itemId;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
