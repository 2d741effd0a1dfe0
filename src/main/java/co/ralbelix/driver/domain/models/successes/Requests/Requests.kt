package co.ralbelix.driver.domain.models.successes.Requests

import com.google.gson.annotations.SerializedName

/**
 * How many requests the driver has accepted and not yet been given.
 */
class AcceptedRequestsResponse(@SerializedName("accepted_requests") val acceptedRequests: Int)

/**
 * The accepted requests were withdrawn.
 */
class WithdrawAcceptedCalls
