/*
 * Declares an empty class with no fields or methods.
 */
package com.example.ttparkingnative.request;

public class RegisterHandler {

}
