/*
 * Keeps parking and GPS state in static fields shared by all code in the process.
 */
package com.example.ttparkingnative.status;

public class ParkingStatus {
    public static int parkingStatus = 0;

    public static int parkingId =0;

    public static long time = 0;

    public static boolean gpsAsked = false;

    public static boolean gpsIni = false;

    /**
     * Stores epoch milliseconds, so time stays 0 until this is first called.
     */
    public static void setTime(){
        time = System.currentTimeMillis();
    }
}
