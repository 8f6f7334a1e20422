/*
 * Gson model of the flight results answer: a list of parts, each with the search id, the offers
 * found and the airports those offers name by code. The flights inside an offer refer to airports
 * by code, and the airports map turns a code into a name. isLast lets the reader of a response
 * spot the part that closes the search.
 */
package com.beldario.appid1400.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One part of the flight results response, which is a JSON array of parts (List): the offers of
 * the search and the airports they name. The server sends every part found so far; the search is
 * over once a part without offers (only search_id) is among them.
 */
public class FlightsGetResultContributor {

    @SerializedName("search_id")
    public String searchId;

    public ArrayList<Proposal> proposals;

    /**
     * Airport code to airport, e.g. "VIE" to {"name": "Vienna International"}.
     */
    public HashMap<String, Airport> airports;

    public boolean isLast() {
        // Gson leaves the field null when the key is absent, so a null list counts the same as an
        // empty one.
        return proposals == null || proposals.isEmpty();
    }

    /**
     * A named subclass keeps the element type at runtime, so FlightsGetResultRequest can pass it
     * as a plain class for parsing.
     */
    public static class List extends ArrayList<FlightsGetResultContributor> {
    }

    /**
     * One offer: its price and its segments, the way there and, unless one way, the way back.
     */
    public static class Proposal {
        /**
         * Price and currency are kept as the text the server sends. No number parsing is done
         * here.
         */
        public String price;
        public String currency;
        public ArrayList<Segment> segments;
    }

    /**
     * The flights of one way, in flight order.
     */
    public static class Segment {
        public ArrayList<Flight> flights;
    }

    /**
     * One flight: carrier and airports by code, local departure date (yyyy-MM-dd), local
     * departure and arrival times (HH:mm) and the duration in minutes.
     */
    public static class Flight {
        @SerializedName("operating_carrier")
        public String operatingCarrier;
        public String departure;
        public String arrival;
        @SerializedName("departure_date")
        public String departureDate;
        @SerializedName("departure_time")
        public String departureTime;
        @SerializedName("arrival_time")
        public String arrivalTime;
        public String duration;
    }

    public static class Airport {
        public String name;
    }
}
