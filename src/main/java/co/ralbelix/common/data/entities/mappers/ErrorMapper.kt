/*
 * Fills any Error subclass from a failed Retrofit call and returns the same object, typed as that
 * subclass. Flags and the exception's own message are set first. When a response exists, its HTTP
 * status and the name and message from the body's error object are then applied, and that message
 * overrides the earlier one.
 */
package co.ralbelix.common.data.entities.mappers

import co.ralbelix.common.domain.models.errors.Error
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit.RetrofitError

/**
 * Fills an error event from a failed request. The server describes a failure as
 * {"error": {"name": "...", "message": "..."}}; a request that got no answer is a network error.
 */
class ErrorMapper {
    fun <T : Error> transform(target: T, error: RetrofitError): T {
        target.setRetrofitError(true)
        target.setNetworkTypeError(error.kind == RetrofitError.Kind.NETWORK)
        target.message = error.message ?: ""
        error.response?.let { response ->
            target.status = response.status
            // The body is read to its end and closed. For example,
            // {"error":{"name":"x","message":"y"}} with status 401 gives name x, message y and
            // status 401. A body without such an object changes neither field.
            readError(response.body?.`in`()?.bufferedReader()?.use { it.readText() })?.let { body ->
                body.get("name")?.takeIf { it.isJsonPrimitive }?.let { target.name = it.asString }
                body.get("message")?.takeIf { it.isJsonPrimitive }?.let { target.message = it.asString }
            }
        }
        return target
    }

    private fun readError(body: String?): JsonObject? = try {
        JsonParser().parse(body ?: "").takeIf { it.isJsonObject }?.asJsonObject
            ?.get("error")?.takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: RuntimeException) {
        null
    }
}
