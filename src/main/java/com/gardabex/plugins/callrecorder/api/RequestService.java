package com.gardabex.plugins.callrecorder.api;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RequestService<S> {

    /**
     * Multipart upload: bizType fills the path segment, and the Authorization value is sent
     * exactly as given.
     */
    @Multipart
    @POST("api/v1/files/type/{bizType}")
    Call<Response<Object>> uploadCallRecorder(@Header("Authorization") String authorization, @Path("bizType") String bizType, @Part MultipartBody.Part file);

}
