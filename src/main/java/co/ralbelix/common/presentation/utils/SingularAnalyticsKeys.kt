/*
 * Holds the event name strings for Singular analytics. Unlike FirebaseAnalyticsKeys, the values
 * use mixed capitalization and do not always spell their constant names. For example, FIRST_RIDE
 * is "1st_ride" and COMPLETE_FIRST_RIDE is "Completed_1st_ride", so each value must be read rather
 * than derived from its constant's name.
 */
package co.ralbelix.common.presentation.utils

object SingularAnalyticsKeys {
    const val TOOK_RIDE = "Took_Ride"
    /**
     * This is the only value that is all lowercase.
     */
    const val FIRST_RIDE = "1st_ride"
    const val ADDED_PERSONAL_INFO = "Added_Personal_Info"
    const val ADD_PAYMENT = "Add_Payment"
    const val COMPLETED_RIDE = "Completed_Ride"
    const val COMPLETE_FIRST_RIDE = "Completed_1st_ride"
    const val DOCS_RECEIVED = "Docs_received"
    const val PIN_VERIFIED = "Pin_Verified"
    const val UNBLOCKED = "Unblocked"
    const val FIND_TAXI = "Find_taxi"
    const val OPTIONS_SCREEN = "Options_screen"
    const val PAYMENTS_SCREEN = "Payments_screen"
    /**
     * "addcard" is written as one word, unlike the constant name.
     */
    const val PAYMENT_ADD_CARD_SCREEN = "Payment_addcard_screen"
    const val DROPOFF_VIEW = "Dropoff_view"
    const val LOCATION_VIEW = "Location_view"
    const val PROMO_CODE = "Promo_code"
    const val SEARCH_RIDE = "Search_Ride"
    const val DROPOFF_SEARCH = "Dropoff_search"
    const val CHANGE_SEARCH_TO_DROPOFF = "Change_search_to_dropoff"
    const val CHANGE_SEARCH_TO_PICKUP = "Change_search_to_pickup"
    const val EDIT_PICKUP = "Edit_Pickup"
}
