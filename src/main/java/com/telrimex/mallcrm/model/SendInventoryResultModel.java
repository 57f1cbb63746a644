/*
 * Maps a server reply that carries a compliments list alongside the inherited error code and
 * message.
 */
package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SendInventoryResultModel extends ServerApiResponseModel {

    @SerializedName("compliments")
    public ArrayList<ComplimentModel> compliments;
}
