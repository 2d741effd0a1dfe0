/*
 * Holds compile-time string constants used as analytics event names, grouped by comment into app,
 * ride and picture-in-picture events. Every value is lowercase snake_case and spells its
 * constant's name exactly.
 */
package co.ralbelix.common.presentation.utils

object FirebaseAnalyticsKeys {

    // app events
    const val AVATAR_TAPPED = "avatar_tapped"
    const val OPEN_SIDE_MENU = "open_side_menu"
    const val OPEN_HELP = "open_help"
    const val START_SHARE_MY_RIDE = "start_share_my_ride"
    const val FIND_A_BEAT_TAPPED = "find_a_beat_tapped"
    const val SET_DROPOFF_FROM_MAP = "set_dropoff_from_map"
    const val TRIP_CONFIRMATION_VIEWED = "trip_confirmation_viewed"
    const val TAPPED_CHOOSE_DROPOFF_ON_MAP = "tapped_choose_dropoff_on_map"

    /**
     * Star taps and the final submission of a pickup rating are logged as separate events.
     */
    const val RATING_ON_PICKUP_STARS_TAPPED = "rating_on_pickup_stars_tapped"
    const val RATING_ON_PICKUP_SUBMITTED = "rating_on_pickup_submitted"

    // ride events
    const val CANCELLED_AFTER_INACCURATE_DRV_POS = "cancelled_after_inaccurate_drv_pos"

    // picture in picture events
    const val ENTER_PICTURE_IN_PICTURE_MODE = "enter_picture_in_picture_mode"
    /**
     * Pairs with ENTER_PICTURE_IN_PICTURE_MODE, so the enter and exit of each session can be
     * matched.
     */
    const val EXIT_PICTURE_IN_PICTURE_MODE = "exit_picture_in_picture_mode"

    const val OPEN_PRIVACY_SECTION = "open_privacy_section"

    /**
     * Placed after the grouped sections, with no section comment of its own.
     */
    const val LIVE_LOCATION_ENABLED = "live_location_enabled"
}
