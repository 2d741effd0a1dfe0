/*
 * Converts a routing response into a RouteDirections with a decoded point path and a toll flag.
 * transform checks the status, then walks routes, legs and steps in order, and passes each step's
 * encoded polyline to the static decodePoly.
 */
package co.ralbelix.driver.data.entities.mappers;

import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.driver.data.entities.responses.Directions.DirectionsResults;
import co.ralbelix.driver.data.entities.responses.Directions.Leg;
import co.ralbelix.driver.domain.models.RouteDirections;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DirectionsMapper {

    /**
     * Returns null for a null response or a quota-exceeded status, but an empty object when there
     * are no results, so callers can tell a failed lookup from a route-less one.
     */
    public RouteDirections transform(DirectionsResults directions) {
        if (directions == null) {
            return null;
        }

        if (directions.getStatus().equals("OVER_QUERY_LIMIT"))
        {
            return null;
        }

        RouteDirections routeDirections = new RouteDirections();

        if (directions.getStatus().equals("ZERO_RESULTS"))
        {
            return routeDirections;
        }

        for (int i = 0; i < directions.getRoutes().size(); i++)
        {
            // Points from every leg and step of this route are appended in order, so consecutive
            // steps form one continuous list.
            ArrayList<LatLng> route = new ArrayList<>();
            List<Leg> legs = directions.getRoutes().get(i).getLegs();

            for(int j = 0; j < legs.size(); j++) {
                Leg leg = legs.get(j);

                for (int k = 0; k < leg.getSteps().size(); k++) {
                    route.addAll(decodePoly(leg.getSteps().get(k).getPolyline().getPoints()));

                    if (leg.getSteps().get(k).getHtmlInstructions() != null) {
                        // Lowercasing with a fixed English locale keeps the match independent of
                        // the device locale. Any matching step sets the flag, and nothing clears
                        // it.
                        if (leg.getSteps().get(k).getHtmlInstructions().toLowerCase(Locale.ENGLISH).contains("toll")) {
                            routeDirections.setTolls(true);
                        }
                    }
                }
            }

            routeDirections.setRoute(route);
        }

        return routeDirections;
    }

    // Decodes an encoded polyline string into a list of coordinates.
    private static ArrayList<LatLng> decodePoly(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each value is a run of characters, each reduced by 63, whose low five bits are packed
        // least significant first. A set 0x20 bit means another character follows, and a truncated
        // string makes charAt throw.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign: result 4 gives 2, and result 3 gives ~1, which is -2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;


            // Deltas accumulate from 0,0 and are scaled by 100000, so a running sum of 3845
            // becomes 0.03845 degrees.
            LatLng p = new LatLng(lat / 1E5, lng / 1E5);
            poly.add(p);
        }

        return poly;
    }
}
