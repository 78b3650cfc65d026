/*
 * Turns the error body of a failed Retrofit response into a JsonObject, using the converter
 * registered on the shared ApiService client.
 */
package com.jaltetor.oem.tuswapp.remote;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    public static JsonObject parseError(Response<?> response) {
        Converter<ResponseBody, JsonObject> converter =
                ApiService.getClient()
                        .responseBodyConverter(JsonObject.class, new Annotation[0]);

        JsonObject error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // A body that cannot be read yields an empty object instead of an exception.
            return new JsonObject();
        }

        return error;
    }
}
