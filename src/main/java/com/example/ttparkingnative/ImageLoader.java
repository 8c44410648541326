package com.example.ttparkingnative;

/**
 * Loader of the parkings' pictures; the list adapter holds one.
 */
public class ImageLoader {

}
