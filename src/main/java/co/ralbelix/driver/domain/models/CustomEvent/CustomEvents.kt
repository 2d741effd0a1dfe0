/*
 * Holds event classes that carry meaning only through their type: three with no members, and one
 * carrying an optional account. Receivers tell them apart by class alone, so a new kind of event
 * needs a new class.
 */
package co.ralbelix.driver.domain.models.CustomEvent

import co.ralbelix.driver.domain.models.Account.AccountResponse

/**
 * The driver went available or unavailable.
 */
class CustomEventChangeStatus

/**
 * The driver asked to leave the app.
 */
class CustomEventExitApp

/**
 * The night mode setting changed, so open screens take the new style.
 */
class CustomEventNightModeChange

/**
 * The main screen has a new account, or refetches it; the account is null in the second case.
 */
class CustomEventUpdatePresenter {
    var account: AccountResponse? = null
}
