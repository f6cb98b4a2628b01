/*
 * Holds a street's route position and the name parts passed to addStreet; Route.fillInPredictions
 * reads only streetName.
 */
package com.welbelio.greendriver.routing.croute;

class StreetInfo {
    public String streetName   = "";
    public String streetPrefix = "";
    public String streetInfix  = "";
    public String streetSuffix = "";
    /**
     * Package-private, unlike the name fields.
     */
    double pos;

    public StreetInfo(double pos, String name, String prefix, String infix, String suffix) {
        this.pos = pos;
        this.streetName = name;
        this.streetPrefix = prefix;
        this.streetInfix = infix;
        this.streetSuffix = suffix;
    }
}
