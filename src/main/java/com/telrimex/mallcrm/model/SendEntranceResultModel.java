package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Модель ответа сервера при отправке входа
 */
@SuppressWarnings("unused")
public class SendEntranceResultModel extends ServerApiResponseModel {

    /**
     * Массив комплиментов
     */
    @SerializedName("compliments")
    public ArrayList<ComplimentModel> compliments;

}
