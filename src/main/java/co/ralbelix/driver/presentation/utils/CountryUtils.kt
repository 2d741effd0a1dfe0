/*
 * Looks up one of five fixed countries by ISO code.
 */
package co.ralbelix.driver.presentation.utils

import co.ralbelix.common.domain.models.Country

object CountryUtils {

    private val countriesList = listOf(
        Country("Greece", "gr", 30),
        Country("Peru", "pe", 51),
        Country("Colombia", "co", 57),
        Country("Chile", "cl", 56),
        Country("Mexico", "mx", 52)
    )

    /**
     * Matching is exact and case-sensitive, so an unknown or differently cased code such as "PE"
     * falls back to Greece, the first entry.
     */
    fun getCorrectCountry(countryISO: String): Country =
        countriesList
            .filter { it.isoCode == countryISO }
            .takeIf {
                it.isNotEmpty()
            }?.get(0) ?: countriesList[0]
}
