package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Модель принятия Комплимента
 */
@SuppressWarnings("unused")
public class ComplimentsResponseModel extends ServerApiResponseModel {

    /**
     * объект магазина с параметром name
     */
    @SerializedName("shop")
    public ShopModel shop;

    /**
     * список с параметрами name, описывающими конкретный комплимент
     */
    @SerializedName("compliments")
    public ArrayList<ComplimentModel> compliments;
}
