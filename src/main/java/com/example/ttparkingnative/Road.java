/*
 * Holds one road's name, description, route coordinates, points, drawing width and color; the
 * arrays start empty rather than null.
 */
package com.example.ttparkingnative;

/**
 * Class to contain the Road information.
 */
public class Road  {
    public String  mName;
    public String  mDescription;
    public double[][] mRoute = new double[0][0];
    public Point[] mPoints = new Point[0];
    public int     mWidth;
    public int     mColor;

    public Road () {
    }
}
