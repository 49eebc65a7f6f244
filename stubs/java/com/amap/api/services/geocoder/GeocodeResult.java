package com.amap.api.services.geocoder;

/** Stand-in for AMap's GeocodeResult: the answer of a forward geocode, which the app never asks for. */
public class GeocodeResult {
}
