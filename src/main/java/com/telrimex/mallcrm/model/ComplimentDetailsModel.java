/*
 * Maps a server reply that adds a name and a list of compliment transactions to the inherited
 * error code and message.
 */
package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ComplimentDetailsModel extends ServerApiResponseModel {
    @SerializedName("name")
    public String name;

    @SerializedName("compliment_transactions")
    public ArrayList<ComplimentTransactionsModel> complimentTransactions;
}
