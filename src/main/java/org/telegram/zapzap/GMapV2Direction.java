/*
 * Fetches a route from the Google Directions XML endpoint and pulls values out of the parsed DOM.
 * getDocument blocks on the network, so it belongs off the main thread. Its result is then passed
 * to getDirection for the route's points or to getDistanceText for the distance label.
 */
package org.telegram.zapzap;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A route between two points from the Google Directions service (XML answer). */
public class GMapV2Direction {

    /** The service's route document for the travel mode ("driving", "walking", ...); null when unreachable. */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&sensor=false&units=metric&mode=" + mode;
        // Any network, HTTP or XML failure is swallowed and gives null, so callers must check
        // before passing the document on; try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The route's points: the start of each step, then the end of the last. */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        // getElementsByTagName searches the whole document in order, so the steps of every leg are
        // joined. Three steps give four points: the three starts plus the last step's end.
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            points.add(point(step, "start_location"));
            if (i == steps.getLength() - 1) {
                points.add(point(step, "end_location"));
            }
        }
        return points;
    }

    /** The whole route's distance as the service words it ("12.3 km"). */
    public String getDistanceText(Document doc) {
        NodeList distances = doc.getElementsByTagName("distance");
        // Takes the last distance element in document order and returns the text of its first text
        // child.
        Element total = (Element) distances.item(distances.getLength() - 1);
        return total.getElementsByTagName("text").item(0).getTextContent();
    }

    private static LatLng point(Element step, String tag) {
        // The first matching child is used; a missing tag, or a lat or lng that is not a number,
        // throws.
        Element location = (Element) step.getElementsByTagName(tag).item(0);
        return new LatLng(Double.parseDouble(location.getElementsByTagName("lat").item(0).getTextContent()),
                Double.parseDouble(location.getElementsByTagName("lng").item(0).getTextContent()));
    }
}
