package com.ralvolix.video.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The video server's API. A null query is left out of the request. */
interface VideoApi {
    @GET("api/videos")
    suspend fun listVideos(
        @Query("sort") sort: String,
        @Query("limit") limit: Int,
        @Query("q") query: String? = null
    ): VideoListResponse

    @GET("api/videos/{id}")
    suspend fun getVideo(@Path("id") id: String): VideoDetailResponse

    @GET("api/push/last")
    suspend fun lastPushed(): LastPushedResponse
}

/** The video that the server last pushed, or null when it has pushed none. */
data class LastPushedResponse(val last: Video? = null)

object ApiClient {
    /** The Kotlin adapter honours the data classes' default values for fields the server leaves out. */
    val api: VideoApi by lazy {
        Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl + "/")
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
            .create(VideoApi::class.java)
    }
}
