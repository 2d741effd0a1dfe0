/*
 * Carries no data; subscribers recognise the outcome by this type alone.
 */
package co.ralbelix.common.domain.models.analytics

class GeneralAnalyticsSuccess
