// Stand-in for the app's own backend (the servlets that AppengineUtils calls): a small local
// HTTP server. It answers the place list and the place detail from a data file of vet clinics,
// with distances computed from the asked position, and the promo code check, which is a licence
// check and therefore always refuses. The app reaches it through the system property
// "doghealth.backend.url".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import it.ixdavia.doghealth.utils.PlaceUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BackendServer extends LocalServer {

    private final JsonArray places;

    private BackendServer(int port) throws IOException {
        super(port);
        String path = System.getProperty("doghealth.backend.places", "stubs/standin/places.json");
        places = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonArray();
        server.createContext("/place", this::place);
        server.createContext("/utils", this::utils);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /**
     * PlaceResponse: {"placeList":[Place...],"success":..,"message":..}. Every place carries
     * "distanza", the great-circle distance in km from the asked position.
     */
    private void place(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String action = params.get("servletAction");
        JsonArray placeList = new JsonArray();
        boolean success = true;
        String message = "";

        try {
            if ("placeList".equals(action)) {
                double lat = Double.parseDouble(params.get("latitude"));
                double lon = Double.parseDouble(params.get("longitude"));
                int radius = Integer.parseInt(params.get("radius"));

                List<JsonObject> vicini = new ArrayList<JsonObject>();
                for (JsonElement e : places) {
                    JsonObject place = e.getAsJsonObject().deepCopy();
                    double distanza = PlaceUtils.distance(lat, lon, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble(), 'K');
                    // acos of a value rounded just above 1 (same point) gives NaN
                    if (Double.isNaN(distanza)) {
                        distanza = 0;
                    }
                    // radius 0 means no limit
                    if (radius == 0 || distanza <= radius) {
                        place.addProperty("distanza", distanza);
                        vicini.add(place);
                    }
                }
                vicini.sort((a, b) -> Double.compare(a.get("distanza").getAsDouble(), b.get("distanza").getAsDouble()));
                vicini.forEach(placeList::add);
            } else if ("placeDetail".equals(action) && params.get("id") != null) {
                // An unknown id gives an empty list: the detail screen shows "no vet found"
                for (JsonElement e : places) {
                    if (params.get("id").equals(e.getAsJsonObject().get("reference").getAsString())) {
                        placeList.add(e);
                    }
                }
                if (placeList.size() == 0) {
                    message = "Place not found: " + params.get("id");
                }
            } else {
                success = false;
                message = "Unknown or missing servletAction/id";
            }
        } catch (RuntimeException e) {
            // missing (null) or non-numeric latitude, longitude, radius
            placeList = new JsonArray();
            success = false;
            message = "Bad parameters: " + e.getMessage();
        }

        JsonObject response = new JsonObject();
        response.add("placeList", placeList);
        response.addProperty("success", success);
        response.addProperty("message", message);
        sendJson(exchange, 200, response);
    }

    /**
     * PromoResponse: {"validity":..,"success":..,"message":..}. No code is ever valid here.
     */
    private void utils(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject response = new JsonObject();
        response.addProperty("validity", 0);
        if ("checkPromo".equals(params.get("servletAction"))) {
            response.addProperty("success", true);
            response.addProperty("message", "Invalid promo code");
        } else {
            response.addProperty("success", false);
            response.addProperty("message", "Unknown servletAction");
        }
        sendJson(exchange, 200, response);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
    }
}
