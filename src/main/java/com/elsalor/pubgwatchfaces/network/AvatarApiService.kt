/*
 * Declares the Retrofit interface for the avatar list. create() builds a client on
 * NativeCaller.getImageApi(). getAvatarData() returns an Observable that issues the GET when
 * subscribed and emits the parsed Response.
 */
package com.elsalor.pubgwatchfaces.network

import com.elsalor.pubgwatchfaces.ModelResponse.Response
import com.elsalor.pubgwatchfaces.NativeCaller
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface AvatarApiService {

    @GET("avatar-data")
    fun getAvatarData(): Observable<Response>

    companion object {
        // The relative path "avatar-data" resolves against NativeCaller.getImageApi(), and Retrofit
        // requires that base URL to end in a slash. The RxJava2 adapter returns calls as
        // Observables, and Gson parses the bodies into Response.
        fun create(): AvatarApiService {
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(NativeCaller.getImageApi())
                    .build()

            // Every call to create() builds a new Retrofit instance and proxy, and nothing here
            // keeps them.
            return retrofit.create(AvatarApiService::class.java)
        }
    }
}
