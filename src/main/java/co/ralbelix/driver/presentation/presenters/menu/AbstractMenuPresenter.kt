package co.ralbelix.driver.presentation.presenters.menu

/**
 * The side menu's presenter.
 */
abstract class AbstractMenuPresenter {

    /**
     * Posted on the UI bus by the profile screens with the driver's current average rating, or
     * "--", for the menu to show.
     */
    class UpdatedDriverRatingReceived(val rating: String)
}
