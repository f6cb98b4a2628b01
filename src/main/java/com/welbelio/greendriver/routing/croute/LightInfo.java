/*
 * Holds a traffic light's route position, its transition ID and its cross street;
 * Route.fillInPredictions reads all three.
 */
package com.welbelio.greendriver.routing.croute;

class LightInfo {
    public double pos;
    public String transID      = "";
    public String crossStreet  = "";
    public LightInfo(double pos, String transID, String crossStreet) {
        this.pos = pos;
        this.transID = transID;
        this.crossStreet = crossStreet;
    }
}
