/*
 * Plain Error that emergencyPhoneCalled answers with when reporting fails.
 */
package co.ralbelix.driver.domain.models.safety_kit

import co.ralbelix.common.domain.models.errors.Error

class EmergencyCallError : Error()
