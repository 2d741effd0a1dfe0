/*
 * An empty class with no members; its meaning lies only in its type.
 */
package co.ralbelix.driver.domain.models

class UpdateVehicle
