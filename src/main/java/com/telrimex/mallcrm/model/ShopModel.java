package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

/*
* Модель магазина
* */
@SuppressWarnings("unused")
public class ShopModel extends ServerApiResponseModel {

    /**
     * имя магазина
     */
    @SerializedName("name")
    public String name;

}
