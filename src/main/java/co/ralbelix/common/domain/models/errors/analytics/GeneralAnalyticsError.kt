/*
 * Adds nothing to Error; its own type lets subscribers single out this failure.
 */
package co.ralbelix.common.domain.models.errors.analytics

import co.ralbelix.common.domain.models.errors.Error

class GeneralAnalyticsError : Error()
