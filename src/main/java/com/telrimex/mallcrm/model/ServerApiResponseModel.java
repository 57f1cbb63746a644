package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Базовая модель ответа сервера
 */
@SuppressWarnings("unused")
public class ServerApiResponseModel {

    /**
     * Код ошибки сервера
     */
    @SerializedName("error_code")
    public int errorCode;


    /**
     * Сообщение об ошибке сервера
     */
    @SerializedName("error_message")
    public String errorMessage;

}
