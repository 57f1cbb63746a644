/*
 * Maps one entry of the compliment_transactions list in ComplimentDetailsModel, with each field
 * filled from its JSON key.
 */
package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ComplimentTransactionsModel {
    @SerializedName("value")
    public int value;

    @SerializedName("desc")
    public String desc;

    @SerializedName("created_at")
    public long created_at;

    @SerializedName("seller_name")
    public String seller_name;
}
