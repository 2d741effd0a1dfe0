/*
 * Reports that the emergency phone was called for a booking and turns the asynchronous outcome
 * into domain events posted on the REST bus. Callers learn the result by subscribing, not from a
 * return value.
 */
package co.ralbelix.driver.data.repository.safety_kit

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.data.entities.mappers.SuccessMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.safety_kit.EmergencyClient
import co.ralbelix.driver.data.entities.responses.safety_kit.EmergencyCallRaw
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallError
import co.ralbelix.driver.domain.models.safety_kit.EmergencyCallResponse
import co.ralbelix.driver.domain.repository.safety_kit.EmergencyDataSource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

object EmergencyRepository : EmergencyDataSource {

    /**
     * Built once, when the object is first used, from RestClient after calling setApiVersion2.
     */
    private val client = RestClient.setApiVersion2().create(EmergencyClient::class.java)

    override fun emergencyPhoneCalled(idBooking: String) {
        client.emergencyPhoneCall(idBooking,object: Callback<EmergencyCallRaw> {
            // The parsed body is ignored, and only the HTTP response is mapped into a new
            // EmergencyCallResponse.
            override fun success(t: EmergencyCallRaw, response: Response) {
                BusProvider.getRestBusInstance().post(SuccessMapper().transform(EmergencyCallResponse(), response))
            }

            // Network and HTTP failures become an EmergencyCallError posted on the same bus.
            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(EmergencyCallError(), error))
            }
        })
    }

}
