package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Модель комплимента
 */
@SuppressWarnings("unused")
public class ComplimentModel {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    /**
     * адрес картинки комплимента
     */
    @SerializedName("image")
    public String image;

    /**
     * цена в баллах
     */
    @SerializedName("cost")
    public int cost;

    /**
     * остаток на складе
     */
    @SerializedName("store")
    public int store;
}
