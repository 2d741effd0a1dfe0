/*
 * Gson models of a directions answer. Property names match the keys, except html_instructions,
 * which has a serialized name.
 */
package co.ralbelix.driver.data.entities.responses.Directions

import com.google.gson.annotations.SerializedName

/**
 * A directions answer: its status and routes, each made of legs and steps with encoded polylines.
 */
class DirectionsResults(val status: String, val routes: List<Route>)

class Route(val legs: List<Leg>)

class Leg(val steps: List<Step>)

class Step(
    val polyline: Polyline,
    @SerializedName("html_instructions") val htmlInstructions: String?
)

class Polyline(val points: String)
