/*
 * Gson fills the ratings, counts and flags from snake_case keys. A missing number stays 0, a
 * missing flag stays false, and votes stays null.
 */
package co.ralbelix.driver.domain.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The driver's ratings and ride counts. votes holds how many ratings of each star count (1 to 5)
 * the driver got.
 */
class DriverStatistics : Serializable {
    @SerializedName("recent_rating_limit")
    var recentRatingLimit: Int = 0
    @SerializedName("recent_rating_method_past_n_rides")
    var isRecentRatingMethodPastNRides: Boolean = false
    @SerializedName("recent_rating_method_past_n_months")
    var isRecentRatingMethodPastNMonths: Boolean = false
    @SerializedName("rated")
    var isRated: Boolean = false
    @SerializedName("recent_average_rating")
    var recentAverageRating: Float = 0f
    @SerializedName("current_average_rating")
    var currentAverageRating: Float = 0f
    @SerializedName("rides_last_month")
    var ridesLastMonth: Int = 0
    @SerializedName("rides_total")
    var ridesTotal: Int = 0
    @SerializedName("favorites_count")
    var favoritesCount: Int = 0
    @SerializedName("rating_votes")
    var ratingVotes: Int = 0
    /**
     * Keys are star counts written as strings, since JSON object keys are always strings. For
     * example, {"5": 12} means twelve five-star ratings.
     */
    var votes: Map<String, Int>? = null

    /**
     * The star count is turned into its string key and looked up. A missing key or a null map both
     * give 0, so getVotesForRating(3) on {"5": 12} returns 0 and getVotesForRating(5) returns 12.
     */
    fun getVotesForRating(stars: Int): Int = votes?.get(stars.toString()) ?: 0
}
