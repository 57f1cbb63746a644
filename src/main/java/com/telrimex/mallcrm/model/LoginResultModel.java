package com.telrimex.mallcrm.model;

import com.google.gson.annotations.SerializedName;

/**
 * Модель ответа сервера при попытке логина
 */
@SuppressWarnings("unused")
public class LoginResultModel extends ServerApiResponseModel {

    /**
     * Уникальный код пользователя, выданный сервером при логине.
     */
    @SerializedName("api_token")
    public String apiToken;
}
