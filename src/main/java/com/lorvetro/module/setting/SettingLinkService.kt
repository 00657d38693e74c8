/*
 * Retrofit interface that fetches the SettingLinkConfig for a package name, channel and version as
 * an RxJava Observable.
 */
package com.lorvetro.module.setting

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface SettingLinkService {
    @GET("/ytkapplicaton/angetTuiJianList")
    fun getSettingConfig(
        @Query("name") packName: String,
        @Query("channel") channel: String,
        @Query("version") version: String,
    ): Observable<SettingLinkConfig>
}
