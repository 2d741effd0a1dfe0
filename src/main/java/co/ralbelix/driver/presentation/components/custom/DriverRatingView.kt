/*
 * Shows the driver's recent average rating, what that average covers, the vote count and one bar
 * per star value, all filled from one RatingDetails in setRatingDetails.
 */
package co.ralbelix.driver.presentation.components.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import co.ralbelix.driver.R

/**
 * The driver's recent average rating, what it is the average of, the number of ratings and a bar
 * for each star count.
 */
class DriverRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class RatingMethod { PAST_MONTHS, PAST_RIDES }

    /**
     * averageRating is -1 for a driver not rated yet.
     */
    class RatingDetails(val recentRatingLimit: Int, val method: RatingMethod, val averageRating: Float, val ratingVotes: Int,
                        val fiveStars: Int, val fourStars: Int, val threeStars: Int, val twoStars: Int, val oneStars: Int)

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_driver_rating, this)
    }

    fun setRatingDetails(details: RatingDetails) {
        // The label says whether the average covers recent rides or months, with the limit
        // formatted in, such as 50 rides.
        val label = if (details.method == RatingMethod.PAST_RIDES) R.string.averageRatingByRidesKey else R.string.averageRatingByMonthsKey
        findViewById<TextView>(R.id.ratingLabel).text = context.getString(label, details.recentRatingLimit)
        // Any negative average shows "--". Otherwise the float is printed as is, so 4.7f shows
        // "4.7".
        findViewById<TextView>(R.id.ratingAverage).text = if (details.averageRating < 0) "--" else details.averageRating.toString()
        findViewById<TextView>(R.id.ratingVotes).text = details.ratingVotes.toString()
        mapOf(R.id.stars5 to details.fiveStars, R.id.stars4 to details.fourStars, R.id.stars3 to details.threeStars,
            R.id.stars2 to details.twoStars, R.id.stars1 to details.oneStars).forEach { (bar, votes) ->
            findViewById<ProgressBar>(bar).apply {
                // Each bar's maximum is the total vote count, so its fill is that star's share: 15
                // five-star votes out of 20 fill 75%.
                max = details.ratingVotes
                progress = votes
            }
        }
    }
}
