package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*
* Модель ответа сервера при проверке QR кода
* */
@SuppressWarnings("unused")
public class QRCodeCheckResultModel extends ServerApiResponseModel {

    /**
     * Массив комплиментов, соответсвующих переданному QR коду
     */
    @SerializedName("compliments")
    public ArrayList<ComplimentModel> compliments;
}
