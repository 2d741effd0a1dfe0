/*
 * Adds nothing to Error; ReverseGeocodeUtils fills one through ErrorMapper for each failed lookup.
 */
package co.ralbelix.common.domain.models.errors.searchAddress

import co.ralbelix.common.domain.models.errors.Error

class ReverseGeocodeError : Error()
