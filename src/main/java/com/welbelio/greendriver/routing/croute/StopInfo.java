/*
 * Holds a stop's route position and cross street, as returned by Route.stopInfo.
 */
package com.welbelio.greendriver.routing.croute;

class StopInfo {
    public double pos;
    public String crossStreet = "";

    public StopInfo(double pos, String crossStreet) {
        this.pos = pos;
        this.crossStreet = crossStreet;
    }
}
