/*
 * Plain Error subtype for a failed resources request, such as vehicle colours.
 */
package co.ralbelix.driver.domain.models.errors

import co.ralbelix.common.domain.models.errors.Error

class ResourcesError : Error()
