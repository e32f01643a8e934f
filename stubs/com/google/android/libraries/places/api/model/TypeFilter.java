// Stand-in for Google Places' TypeFilter (the Places SDK served here lacks it): the kind of place
// predictions are limited to. The Geocoder-backed client only answers addresses.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS
}
