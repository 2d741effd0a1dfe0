package co.ralbelix.common.presentation.utils

import android.util.Patterns

/**
 * Format checks only, and both must match the whole string. The tax-id check upper-cases first, so
 * lowercase input passes.
 */
object Validators {

    fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * A Mexican tax id (RFC): 3 letters for a company or 4 for a person, the date as yymmdd, then a
     * 3-character check code.
     */
    fun isInvoicingNumberMxValid(number: String) = Regex("[A-ZÑ&]{3,4}\\d{6}[A-Z\\d]{3}").matches(number.uppercase())
}
