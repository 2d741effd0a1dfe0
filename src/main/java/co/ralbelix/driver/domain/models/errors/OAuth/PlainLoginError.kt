/*
 * Plain Error subtype for login failures, with no name checks.
 */
package co.ralbelix.driver.domain.models.errors.OAuth

import co.ralbelix.common.domain.models.errors.Error

class PlainLoginError : Error()
