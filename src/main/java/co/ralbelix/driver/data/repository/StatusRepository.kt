/*
 * Sends availability changes and position updates through a lazily built status client. That
 * client is internal, so other repositories in the module reuse it. The callback factory at the
 * bottom of this file is shared by the small repositories: on success it maps the response to an
 * event, and on failure it fills a fresh Error.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.driver.data.clients.StatusClient
import co.ralbelix.driver.domain.models.ChangeStatusResponse
import co.ralbelix.driver.domain.models.UpdatePositionResponse
import co.ralbelix.driver.domain.models.errors.ChangeStatusError
import co.ralbelix.driver.domain.models.errors.UpdatePositionError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The driver's availability and position. Results go on the rest bus.
 */
object StatusRepository {

    /**
     * Internal, so the read-blog, requests, resources and surges repositories send their calls
     * through this same instance.
     */
    internal val client by lazy { RestClient.getInstance().create(StatusClient::class.java) }

    @JvmStatic
    fun getInstance() = this

    fun changeStatus(available: Boolean, fields: Map<String, String>) =
        client.changeStatus(fields + ("available" to available.toString()), callback({ it }) { ChangeStatusError() })

    fun updatePosition(fields: Map<String, String>) =
        client.updatePosition(fields, callback({ UpdatePositionResponse() }) { UpdatePositionError() })
}

/**
 * Posts the answer's event, or the error filled from the failure, on the rest bus.
 */
internal fun <T> callback(success: (T) -> Any, error: () -> Error) = object : Callback<T> {
    override fun success(t: T, response: Response) {
        BusProvider.getRestBusInstance().post(success(t))
    }

    override fun failure(failure: RetrofitError) {
        // The error lambda builds a new Error for each failure, which ErrorMapper fills from the
        // RetrofitError before it is posted.
        BusProvider.getRestBusInstance().post(ErrorMapper().transform(error(), failure))
    }
}
