package co.ralbelix.common.domain.models.Location

import java.io.Serializable

/**
 * A named place the ride screen navigates to; no part of it is read yet.
 */
class Venue : Serializable
