/*
 * Retrofit declarations for the driver account: read it, update it, and read statistics. Each call
 * runs asynchronously and answers through its callback rather than a return value.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.data.entities.responses.Account.AccountRaw
import co.ralbelix.driver.domain.models.DriverStatistics
import retrofit.Callback
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.PUT
import retrofit.http.QueryMap

interface AccountClient {
    @GET("/driver/account")
    fun getAccount(@QueryMap params: Map<String, String>, callback: Callback<AccountRaw>)

    /**
     * The fields travel form-encoded in the PUT body, while the reads send their maps as query
     * parameters.
     */
    @FormUrlEncoded
    @PUT("/driver/account")
    fun updateAccount(@FieldMap params: Map<String, String>, callback: Callback<AccountRaw>)

    @GET("/driver/statistics")
    fun getStatistics(@QueryMap params: Map<String, String>, callback: Callback<DriverStatistics>)
}
