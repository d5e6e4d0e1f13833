/*
 * Declares a class with no fields or methods.
 */
package it.ixdavia.doghealth.utils;

public class PlaceHandler {

}
