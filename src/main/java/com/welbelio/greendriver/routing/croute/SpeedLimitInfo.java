/*
 * Pairs a speed limit with its route position; Route reads speedLimit for its limit queries.
 */
package com.welbelio.greendriver.routing.croute;

class SpeedLimitInfo {
    public double   speedLimit;
    public double   pos;
    public SpeedLimitInfo(double pos, double speedLimit) {
        this.pos = pos;
        this.speedLimit = speedLimit;
    }
}
