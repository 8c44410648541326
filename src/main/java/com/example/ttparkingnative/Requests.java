package com.example.ttparkingnative;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Class with the static methods to generate the requests for server
 */
public class Requests {

    /**
     * Placeholder shared by all callers until a real hash is assigned; it is static, so one value
     * serves the whole process.
     */
    public static String hash = " ";
    /**
     * Shared list read by the map overlay to look up a tapped parking's price by id.
     */
    public static ArrayList<Parking> parkings = new ArrayList<Parking>();



    public Requests(){

    }

    // Request to check the parking status
    public static String getStatusParking(String hash) {
        // The hash is appended as-is with no URL encoding, so it must already be URL-safe.
        String req = "https://www.lotgate.example/parkingStatus.php?" + "hash=" + hash;
        return req;
    }

    // Request to open the gate on entering
    public static String getOpenGateRequest(String hash, String id) {
        String req = "https://www.lotgate.example/openGateEnter.php?" + "hash=" + hash + "&p=" + id;
        return req;
    }

    // Request to open the gate on leaving
    public static String getLeaveGateRequest(String hash, String id) {
        String req = "https://www.lotgate.example/openGateLeave.php?" + "hash=" + hash + "&p=" + id;
        return req;
    }

    // Request to book a parking
    public static String getBookGateRequest(String hash, String id) {
        String req = "https://www.lotgate.example/booking.php?" + "hash=" + hash + "&p=" + id;
        return req;
    }

    // Request to cancel a booking
    public static String getunBookGateRequest(String hash, String id) {
        String req = "https://www.lotgate.example/unBooking.php?" + "hash=" + hash + "&p=" + id;
        return req;
    }

    // Method to request to check user balance
    public static String getUserBalance(String hash) {
        String req = "https://www.lotgate.example/loginUser.php?" + "hash=" + hash + "&req=userBalance";
        return req;
    }

    public static String requestAllParkingsLocation(String Lat, String Lng) {
        // Range is always 20000, and lat/lng are passed through as given strings. This and the
        // next request use plain http.
        String req ="http://www.lotgate.example/xml_area_parking_data.php?lat=" + Lat + "&lng=" + Lng + "&range=" + 20000;
        return req;
    }

    public static String requestAllParkingsNoLocation() {
        String req ="http://www.lotgate.example/xml_parking_data.php";
        return req;
    }

    /* Code for geting md5 Hash. */
    public String md5(String s) {

        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input may hash
            // differently across devices.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; callers get an empty string rather than an
        // exception.
        return "";
    }
}
