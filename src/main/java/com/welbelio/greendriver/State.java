package com.welbelio.greendriver;

import android.os.Bundle;

/**
 * Container class to provide consistent state information through an application.
 * 
 *         Provide a single source of global state information, which can be modified only in specific
 *         circumstances. (simple singleton)
 */
public class State
{
    /**
     * Indices into the state array. They must stay 0 to 4 and match the order of startState.
     */
    public static final int ROUTER_CONNECTED    = 0;
    public static final int SIGNAL_CONNECTED    = 1;
    public static final int TILE_CONNECTED      = 2;
    public static final int CRUISING            = 3;
    public static final int GEOCODE_CONNECTED   = 4;

    private static final boolean [] startState = {false, false, false, true, false};
    /**
     * Starts as a copy of startState, so setState never changes the start values.
     */
    private static        boolean [] currentState = startState.clone();

    /**
     * The bundle must not be null. With no saved array, this falls back to startState.
     */
    public static void fromSavedInstanceState(Bundle savedInstanceState) {
        currentState = savedInstanceState.getBooleanArray("greendriverState");
        if(currentState == null) {
            currentState = startState.clone();
        }
    }

    public static void toSavedInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBooleanArray("greendriverState", currentState);
    }

    /**
     * Returns the live array, so writes through it change global state without the lock that
     * setState takes.
     */
    public static boolean[] currentState() {
        return currentState;
    }

    public static boolean isConnectedToRouteServer()
    {
        return currentState[ROUTER_CONNECTED];
    }

    public static boolean isConnectedToSignalServer()
    {
        return currentState[SIGNAL_CONNECTED];
    }

    public static boolean isConnectedToTileServer()
    {
        return currentState[State.TILE_CONNECTED];
    }
    
    public static boolean cruisingMode()
    {
        return currentState[State.CRUISING];
    }
    
    public static boolean isConnectedToGeocodeServer()
    {
        return currentState[GEOCODE_CONNECTED];
    }

    /**
     * @param stateLocation
     *            : int of appropriate location in state array
     * @param newState
     *            : new boolean state, telling if connected(true), or not(false)
     */
    public static synchronized void setState(int stateLocation, boolean newState)
    {
        currentState[stateLocation] = newState;
    }

    public static String stateToString(){
        return  stateToString(currentState);
    }


    private static String stateToString(boolean[] state) {
        return "{ 'ROUTER_CONNECTED' : " + state[ROUTER_CONNECTED] +
            ", 'SIGNAL_CONNECTED' : " + state[SIGNAL_CONNECTED] +
            ", 'TILE_CONNECTED' : " + state[TILE_CONNECTED] +
            ", 'CRUISING' : " + state[CRUISING] +
            ", 'GEOCODE_CONNECTED' : " + state[GEOCODE_CONNECTED] + " }";
    }
}
