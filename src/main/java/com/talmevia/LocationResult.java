/*
 * Plain holder for one latitude and longitude pair, stored as floats.
 */
package com.talmevia;

public class LocationResult
{
    public float latitude, longitude;
}
