/*
 * Builds one turn-by-turn maneuver from a route's street list and works out where along the route
 * its spoken prompts should play. Each constructor reads an origin and a destination street entry,
 * classifies ramp and freeway status, settles on a TurnType, and composes the action, connecting
 * word and target street text. addToLists is then called once per maneuver in route order. Each
 * call appends to two parallel lists shared by all maneuvers: maneuver positions and positioned
 * spoken phrases. A call may also rewrite or annotate the previous entry. The getPositionToSpeak
 * methods turn distances, speeds and Config thresholds into the route positions used for those
 * phrases.
 */
package com.welbelio.greendriver.routing;

import android.util.Pair;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.utilities.Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One maneuver: the turn at a route position plus the text and distances used to announce it. Only
 * turnTypeAfter changes after construction, and it is set by the next maneuver's addToLists call.
 */
public class TurnDirection
{
    private static final double DEFAULT_SPEEDLIMIT = 20.0;  // Assume 20m/s = 44.7mph.

    /**
     * Road classes keyed by the numeric codes in the "fedClass" field; here they only decide
     * whether a street counts as a freeway.
     */
    public enum FedClass
    {
        UNCODED, RURAL_INTERSTATE, RURAL_OTHER_PRINCIPAL_ARTERIAL, RURAL_OTHER_FREEWAY, RURAL_MINOR_ARTERIAL, 
        RURAL_MAJOR_COLLECTOR, RURAL_MINOR_COLLECTOR, RURAL_LOCAL, 
        URBAN_INTERSTATE, URBAN_OTHER_FREEWAY, URBAN_OTHER_PRINCIPAL_ARTERIAL, URBAN_MINOR_ARTERIAL, 
        URBAN_COLLECTOR, URBAN_LOCAL;
        
        /**
         * Maps the sparse numeric codes to constants. Codes with no case, such as 3, 4 or 10, give
         * null rather than an exception, so callers must tolerate null.
         */
        public static FedClass fromInt(int i)
        {
            FedClass fc;
            switch (i) {
            case 0:
                fc = UNCODED;
                break;
            case 1:
                fc = RURAL_INTERSTATE;
                break;
            case 2:
                fc = RURAL_OTHER_PRINCIPAL_ARTERIAL;
                break;
            case 5:
                fc = RURAL_OTHER_FREEWAY;
                break;
            case 6:
                fc = RURAL_MINOR_ARTERIAL;
                break;
            case 7:
                fc = RURAL_MAJOR_COLLECTOR;
                break;
            case 8:
                fc = RURAL_MINOR_COLLECTOR;
                break;
            case 9:
                fc = RURAL_LOCAL;
                break;
            case 11:
                fc = URBAN_INTERSTATE;
                break;
            case 12:
                fc = URBAN_OTHER_FREEWAY;
                break;
            case 14:
                fc = URBAN_OTHER_PRINCIPAL_ARTERIAL;
                break;
            case 16:
                fc = URBAN_MINOR_ARTERIAL;
                break;
            case 17:
                fc = URBAN_COLLECTOR;
                break;
            case 19:
                fc = URBAN_LOCAL;
                break;
            default:
                fc = null;
                break;
            }
            return fc;
        }
        
        /**
         * True only for the two interstate classes and the two other-freeway classes. A null
         * class, as from an unknown code, counts as not a freeway.
         */
        public static boolean isFreeway(FedClass fc)
        {
            return ((fc != null) && (fc == RURAL_INTERSTATE || fc == RURAL_OTHER_FREEWAY || 
                    fc == URBAN_INTERSTATE || fc == URBAN_OTHER_FREEWAY));
        }
    }
    
    /**
     * Maneuver kinds: NODIR means the data gave no direction, and FINISH marks arrival at the
     * destination.
     */
    public enum TurnType
    {
        NODIR, LEFT, RIGHT, THRU, UTURN, SHARPLEFT, SHARPRIGHT, BEARLEFT, BEARRIGHT,
        CONTINUE, FORKLEFT, FORKRIGHT, FORK, MERGELEFT, MERGERIGHT, MERGE, FINISH;
        
        /**
         * Codes 0 to 16 map in declaration order; any other code returns null.
         */
        public static TurnType fromInt(int i)
        {
            TurnType tt;
            switch (i) {
            case 0:
                tt = NODIR;
                break;
            case 1:
                tt = LEFT;
                break;
            case 2:
                tt = RIGHT;
                break;
            case 3:
                tt = THRU;
                break;
            case 4:
                tt = UTURN;
                break;
            case 5:
                tt = SHARPLEFT;
                break;
            case 6:
                tt = SHARPRIGHT;
                break;
            case 7:
                tt = BEARLEFT;
                break;
            case 8:
                tt = BEARRIGHT;
                break;
            case 9:
                tt = CONTINUE;
                break;
            case 10:
                tt = FORKLEFT;
                break;
            case 11:
                tt = FORKRIGHT;
                break;
            case 12:
                tt = FORK;
                break;
            case 13:
                tt = MERGELEFT;
                break;
            case 14:
                tt = MERGERIGHT;
                break;
            case 15:
                tt = MERGE;
                break;
            case 16:
                tt = FINISH;
                break;
            default:
                tt = null;
                break;
            }
            return tt;
        }
        
        /**
         * Sorts the signed heading change into bands of degrees. For example, -90 falls in (-115,
         * -65] and gives LEFT, 120 gives SHARPRIGHT, and 175 or -175 gives UTURN.
         */
        public static TurnType fromHeadings(double inHeading, double outHeading)
        {
            double diff = Util.angleDifference(inHeading, outHeading);  // < 0 if a left turn.
    
            // Only changes strictly inside ±15 count as going straight on; exactly -15 falls
            // through to BEARLEFT and exactly 15 to BEARRIGHT.
            if ((diff > -15) && (diff < 15)) {
                return CONTINUE;
            }
            else if (diff < 0) {    // Left turn
                if (diff > -65)         return BEARLEFT;
                else if (diff > -115)   return LEFT;
                else if (diff > -170)   return SHARPLEFT;
                else                    return UTURN;
            }
            else if (diff > 0) {    // Right turn
                if (diff < 65)          return BEARRIGHT;
                else if (diff < 115)    return RIGHT;
                else if (diff < 170)    return SHARPRIGHT;
                else                    return UTURN;
            }
            else {
                // Reached only when diff fails every comparison, that is when it is NaN, which
                // also yields CONTINUE.
                return CONTINUE;
            }
        }
    }
    
    public TurnType turnType() { return turnType; }
    /**
     * Holds the kind as resolved by the constructor: a freeway-to-ramp maneuver is forced to a
     * fork, and NODIR is replaced by a heading-based kind.
     */
    private TurnType turnType;
    
    public TurnType turnTypeAfter() { return turnTypeAfter; }
    /**
     * Kind of the following maneuver when it is close enough to be spoken together with this one.
     * Stays null unless a later addToLists call sets it, and equalsDirection compares it.
     */
    private TurnType turnTypeAfter;
    
    /**
     * Exit number text, or null when the street data has none or it is empty.
     */
    private String exitNo;
    
    public double position() { return position; }
    /**
     * Route position of the turn, in the same units as the street list positions and
     * Route.getLength.
     */
    private double position;
    
    private boolean fromRamp;
    private boolean fromFreeway;
    private boolean toRamp;
    private boolean toFreeway;
    
    private String targetPrefix;
    private String targetInfix;
    private String targetSuffix;
    private String targetTravelDir;
    private String targetWord;
    
    private String action;
    private String atLight;
    private String atNthLight;
    
    /**
     * Length of the final block before the turn, used by getPositionToSpeakTurn(true); defaults to
     * distanceBeforeTurn.
     */
    private double lastBlock;
    /**
     * Distance from the origin street entry to this turn. addToLists uses it to choose how to
     * phrase and space the prompts.
     */
    private double distanceBeforeTurn;
    private double speedAtTurn;


    /**
     * Each street list entry is a two-element array: the route position where the route joins that
     * street, then the street object. destinationIndex must be at least 1, because the entry
     * before it is read as the origin.
     */
    public TurnDirection(JSONArray streetList, int destinationIndex, Route route) throws JSONException
    {
        JSONArray originData = streetList.getJSONArray(destinationIndex - 1);
        double originPos = originData.getDouble(0);
        JSONObject originStreet = originData.getJSONObject(1);
        fromRamp = isRamp(originStreet.getString( "suffix" ));
        // A ramp never counts as a freeway, even when its class code is a freeway code.
        fromFreeway = !fromRamp && FedClass.isFreeway(FedClass.fromInt(originStreet.getInt( "fedClass" )));
        
        JSONArray destinationData = streetList.getJSONArray(destinationIndex);
        position = destinationData.getDouble(0);
        JSONObject destinationStreet = destinationData.getJSONObject(1);
        toRamp = isRamp(destinationStreet.getString( "suffix" ));
        toFreeway = !toRamp && FedClass.isFreeway(FedClass.fromInt(destinationStreet.getInt( "fedClass" )));
        
        // Example: an origin at 1200 and a destination at 1650 give distanceBeforeTurn 450.
        distanceBeforeTurn = position - originPos;
        // A missing turnType defaults to NODIR. The value must be 0 to 16, because the switch on
        // turnType below needs a non-null constant.
        turnType = TurnType.fromInt(destinationStreet.optInt( "turnType", 0 ));
        // Leaving a freeway onto a ramp is always phrased as a fork-type exit, so a supplied
        // RIGHT, for example, becomes FORK. An explicit FORKLEFT or FORKRIGHT keeps its side.
        if (fromFreeway && toRamp && (turnType != TurnType.FORKLEFT) && (turnType != TurnType.FORKRIGHT) &&
                (turnType != TurnType.FORK)) {
            turnType = TurnType.FORK;
        }
        else if (turnType == TurnType.NODIR) {
            // With no supplied direction, the route headings 5 before and 5 after the turn
            // position are compared, so the kind comes from the route geometry.
            double inHeading = route.getHeadingAt(position - 5.0);
            double outHeading = route.getHeadingAt(position + 5.0);
            turnType = TurnType.fromHeadings(inHeading, outHeading);
        }
        // A missing or non-positive lastBlock means the whole distance before the turn is treated
        // as one block.
        lastBlock = destinationStreet.optDouble( "lastBlock", 0.0 );
        if (lastBlock <= 0.0) {
            lastBlock = distanceBeforeTurn;
        }
    
        int nthLight = destinationStreet.optInt( "nthLight", 0 );
        exitNo = destinationStreet.optString( "exitNo" );
        // optString gives an empty string for a missing key, so a missing and an empty exit number
        // both become null, which the printable methods test for.
        if (exitNo.equals("")) exitNo = null;
        speedAtTurn = route.speedLimitMPS(position - 5.0);
        // Any speed below 4.4704 is replaced by 8.9408, so a zero or missing limit still gives a
        // usable speed for the lead-distance bands.
        if (speedAtTurn < 4.4704) speedAtTurn = 8.9408;

        JSONObject targetStreet = destinationStreet;
        // When entering a ramp, the text names where the ramp leads: the first later street that
        // is not a ramp. If every remaining street is a ramp, the ramp itself stays the target.
        if (toRamp) {
            targetWord = "towards";
            for (int i = destinationIndex + 1; i < streetList.length(); i++) {
                JSONObject nextStreet = streetList.getJSONArray(i).getJSONObject(1);
                if (!isRamp(nextStreet.getString( "suffix" ))) {
                    targetStreet = nextStreet;
                    break;
                }
            }
        }
        else {
            targetWord = "onto";
        }
            
        // getString throws JSONException when prefix, infix or suffix is missing, which aborts
        // construction.
        targetPrefix = targetStreet.getString( "prefix" );
        targetInfix = targetStreet.getString( "infix" );
        targetSuffix = targetStreet.getString( "suffix" );
        targetTravelDir = targetStreet.optString( "travelDir" );
        // travelDir is optional; an empty value becomes null so printableTargetName can choose
        // between it and the suffix.
        if (targetTravelDir.equals("")) targetTravelDir = null;
        
        // Builds the verb phrase and, for some kinds, replaces the connecting word chosen above.
        // For example, UTURN reads "make a U turn on", and CONTINUE onto a non-ramp reads
        // "continue on".
        switch (turnType) {
        case LEFT:
            action = "turn left";
            break;
        case RIGHT:
            action = "turn right";
            break;
        case THRU:
            action = "go straight";
            break;
        case UTURN:
            action = "make a U turn";
            targetWord = "on";
            break;
        case SHARPLEFT:
            action = "make a sharp left";
            break;
        case SHARPRIGHT:
            action = "make a sharp right";
            break;
        case BEARLEFT:
            action = "bear left";
            break;
        case BEARRIGHT:
            action = "bear right";
            break;
        case CONTINUE:
            action = "continue";
            if (!toRamp) {
                targetWord = "on";
            }
            break;
        case FORKLEFT:
            // Fork wording depends on what the driver is leaving. From an ordinary street it is a
            // bear; from a freeway onto a ramp it is an exit; any other freeway or ramp case
            // becomes "keep left for".
            if (!fromRamp && !fromFreeway) {
                action = "bear left";
            }
            else if (fromFreeway && toRamp) {
                // Example: exitNo "27" gives "take exit 27 on the left"; with no exit number only
                // the number is omitted.
                action = "take exit " + ((exitNo != null) ? exitNo : "") + " on the left";
            }
            else {
                action = "keep left";
                targetWord = "for";
            }
            break;
        case FORKRIGHT:
            if (!fromRamp && !fromFreeway) {
                action = "bear right";
            }
            else if (fromFreeway && toRamp) {
                action = "take exit " + ((exitNo != null) ? exitNo : "") + " on the right";
            }
            else {
                action = "keep right";
                targetWord = "for";
            }
            break;
        // The constructor forces FORK for freeway-to-ramp maneuvers, so with an exit number this
        // reads "take exit 27", and otherwise "head for".
        case FORK:
            if (fromFreeway && toRamp) {
                action = "take exit " + ((exitNo != null) ? exitNo : "");
            }
            else {
                action = "head";
                targetWord = "for";
            }
            break;
        case MERGELEFT:
            action = "merge left";
            break;
        case MERGERIGHT:
            action = "merge right";
            break;
        case MERGE:
            action = "merge";
            break;
        default:
            action = "go";
            break;
        }
        
        // atLight is used in standalone prompts. atNthLight counts lights and is used only when
        // this turn is appended to the previous phrase; a count of 3 or more falls back to "at the
        // light". Without a light both are empty strings, not null, so they can be concatenated
        // safely.
        if (nthLight > 0)
        {
            atLight = "at the light";
            if (nthLight == 1) {
                atNthLight = "at the next light";
            }
            else if (nthLight == 2) {
                atNthLight = "at the second light";
            }
            else {
                atNthLight = "at the light";    // Third light or later.
            }
        }
        else {
            atLight = atNthLight = "";
        }
    }


    /**
     * Arrival maneuver: the last street in the list is the origin and the route's end is the
     * position. exitNo, targetTravelDir and turnTypeAfter stay null, and lastBlock stays 0.
     */
    public TurnDirection(JSONArray streetList, String destination, Route route) throws JSONException
    {
        JSONArray originData = streetList.getJSONArray(streetList.length() - 1);
        double originPos = originData.getDouble(0);
        JSONObject originStreet = originData.getJSONObject(1);
        fromRamp = isRamp(originStreet.getString( "suffix" ));
        fromFreeway = !fromRamp && FedClass.isFreeway(FedClass.fromInt(originStreet.getInt( "fedClass" )));
        
        position = route.getLength();
        // distanceBeforeTurn here is the length of the final stretch, from the last street's entry
        // point to the route end.
        distanceBeforeTurn = position - originPos;
        turnType = TurnType.FINISH;
        speedAtTurn = route.speedLimitMPS(position - 5.0);
        if (speedAtTurn < 4.4704) speedAtTurn = 8.9408;
        
        action = "arrive";
        atLight = atNthLight = "";
        targetWord = "at";
        // Empty prefix and suffix with the destination text as infix make printableTargetName show
        // just that text.
        targetPrefix = targetSuffix = "";
        targetInfix = destination;
        return;
    }
    
    
    /**
     * Two maneuvers match when their kinds, following kinds, and target prefix, infix and suffix
     * agree. Exit number, travel direction and position are ignored.
     */
    public boolean equalsDirection(TurnDirection that)
    {
        return  this.turnType == that.turnType && this.turnTypeAfter == that.turnTypeAfter && 
                this.targetPrefix.equals(that.targetPrefix) && 
                this.targetInfix.equals(that.targetInfix) && 
                this.targetSuffix.equals(that.targetSuffix);
    }
    
    
    /**
     * Exact, case-sensitive match on the suffix "Ramp"; a null suffix throws NullPointerException.
     */
    private static boolean isRamp(String streetSuffix)
    {
        return (streetSuffix.equals("Ramp"));
    }
    
    
    /**
     * Arrival is spoken as "destination" rather than the stored destination text. Other maneuvers
     * delegate the street wording to TurnByTurnDirections.makeSpeakableStreet.
     */
    public String speakableTarget()
    {
        if (turnType == TurnType.FINISH)
        {
            return "destination";
        }
        else
        {
            return TurnByTurnDirections.makeSpeakableStreet( targetPrefix, targetInfix, targetSuffix, targetTravelDir);
        }
    }
    
    
    /**
     * Example: exitNo "12", prefix "N", infix "Main", suffix "St" and no travelDir give "Exit 12:
     * N Main St". With travelDir "North" the result is "Exit 12: N Main North", and the suffix is
     * dropped.
     */
    public String printableTargetName()
    {
        StringBuilder sb = new StringBuilder();
        if (exitNo != null) {
            sb.append("Exit ").append(exitNo).append(": ");
        }
        if ((targetPrefix != null) && !targetPrefix.equals("")) {
            sb.append(targetPrefix).append(" ").append(targetInfix);
        }
        else {
            sb.append(targetInfix);
        }
        // The suffix is added here only for exits; otherwise printableTargetSuffix supplies it
        // separately.
        if (targetTravelDir != null) {
            sb.append(" ").append(targetTravelDir);
        }
        else if ((exitNo != null) && (targetSuffix != null)) {
            sb.append(" ").append(targetSuffix);
        }
        return sb.toString();
    }


    /**
     * Complements printableTargetName: returns the suffix only when that method placed neither a
     * travel direction nor an exit suffix, so the suffix is never shown twice.
     */
    public String printableTargetSuffix()
    {
        return ((targetTravelDir == null) && (exitNo == null) && (targetSuffix != null)) ? targetSuffix : "";
    }


    /**
     * Returns a point just after the previous maneuver: the origin position (position minus
     * distanceBeforeTurn) plus a lead. Later prompts use a lead of 5. The first prompt of the
     * route uses up to Config.TURN_FIRST_DIR, shortened to end at least TURN_SMALL_DIST before the
     * turn, and never less than 5.
     */
    public double getPositionToSpeakAfterPrevTurn(boolean isFirstDir)
    {
        double leadDist;
        if (isFirstDir) {
            // Example: if distanceBeforeTurn exceeds TURN_SMALL_DIST by 3, the lead is 5. If it
            // exceeds it by 150 and 150 is under TURN_FIRST_DIR, the lead is 150. A larger excess
            // gives TURN_FIRST_DIR.
            if ((distanceBeforeTurn - Config.TURN_SMALL_DIST) < 5.0) {
                leadDist = 5.0;
            }
            else if ((distanceBeforeTurn - Config.TURN_SMALL_DIST) < Config.TURN_FIRST_DIR) {
                leadDist = distanceBeforeTurn - Config.TURN_SMALL_DIST;
            }
            else {
                leadDist = Config.TURN_FIRST_DIR;
            }
        }
        else {
            leadDist = 5.0;
        }
        return position - distanceBeforeTurn + leadDist;
    }


    /**
     * Picks an advance-notice lead from three Config speed bands. The speed, converted by
     * 2.23693629 from meters per second to miles per hour, is compared against the band limits.
     */
    public double getPositionToSpeakAdvanceNotice()
    {
        double leadDist;
        if ((speedAtTurn * 2.23693629) <= Config.TURN_ADVANCE_LOW_SPEEDLIMIT) {
            leadDist = Config.TURN_ADVANCE_LOW_DIST; 
        }
        else if ((speedAtTurn * 2.23693629) <= Config.TURN_ADVANCE_MID_SPEEDLIMIT) {
            leadDist = Config.TURN_ADVANCE_MID_DIST; 
        }
        else {
            leadDist = Config.TURN_ADVANCE_HI_DIST; 
        }
        
        // Caps the lead so the notice falls no earlier than 5 past the origin. Example:
        // distanceBeforeTurn 100 with a band lead of 400 gives a lead of 95, placing the notice at
        // originPos + 5.
        if (leadDist > distanceBeforeTurn - 5.0) {
            leadDist = distanceBeforeTurn - 5.0;
        }
        
        return position - leadDist;
    }
    

    /**
     * Uses the same banded scheme with the immediate-turn Config values for the final prompt just
     * before the turn.
     */
    public double getPositionToSpeakTurn(boolean pastLastBlock)
    {
        double leadDist;
        if ((speedAtTurn * 2.23693629) <= Config.TURN_IMMED_LOW_SPEEDLIMIT) {
            leadDist = Config.TURN_IMMED_LOW_DIST; 
        }
        else if ((speedAtTurn * 2.23693629) <= Config.TURN_IMMED_MID_SPEEDLIMIT) {
            leadDist = Config.TURN_IMMED_MID_DIST; 
        }
        else {
            leadDist = Config.TURN_IMMED_HI_DIST; 
        }
        
        // Passing true caps the lead by lastBlock minus 5 instead of distanceBeforeTurn minus 5.
        // Example: lastBlock 60 with a band lead of 150 speaks the turn 55 before it.
        double notifyDist = pastLastBlock ? lastBlock : distanceBeforeTurn;
        if (leadDist > notifyDist - 5.0) {
            leadDist = notifyDist - 5.0;
        }
        
        return position - leadDist;
    }
    
    
    /**
     * Must be called in route order with the same two lists every time. Whenever
     * speakableDirections is non-empty, positionedDirs must be too, because the previous maneuver
     * is read from it. The branch on distanceBeforeTurn, against the Config very small, small and
     * mid distances, decides how many phrases are added and whether the previous one is rewritten.
     */
    public void addToLists(List<Pair<Double, TurnDirection>> positionedDirs, List<Pair<Double, String>> speakableDirections)
    {
        // Ramp-to-freeway merges that are not forks get no phrase but are still recorded, so the
        // next call sees this maneuver as its predecessor.
        if (fromRamp && toFreeway && (turnType != TurnType.FORKLEFT) && (turnType != TurnType.FORKRIGHT) &&
                (turnType != TurnType.FORK)) {
            // No spoken direction for merging from a ramp onto a freeway.
            positionedDirs.add(new Pair<Double, TurnDirection>(position, this));
            return;
        }
        
        String speakableTarget = speakableTarget();
        // The turn is very close to the previous maneuver; from an ordinary street it is folded
        // into the previous phrase so both are heard together.
        if (distanceBeforeTurn < Config.TURN_VERY_SMALL_DIST)
        {
            if (!fromFreeway && !fromRamp) {
                if (speakableDirections.size() > 0) {   // Append to the previous spoken direction.
                    Pair<Double, String> prevDirPair = speakableDirections.get(speakableDirections.size() - 1);
                    Double prevPosition = prevDirPair.first;
                    String prevDirName = prevDirPair.second;
                    
                    // Example: the previous phrase gains ", and then turn right at the next light
                    // onto Elm St" and keeps its original position.
                    String prevDirName1 = prevDirName + ", and then " + action + " " + atNthLight + " " + targetWord + " " + speakableTarget;
                    speakableDirections.remove(speakableDirections.size() - 1);
                    speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName1));
                    
                    // Marks the previous maneuver as being followed by this kind, which
                    // equalsDirection then takes into account.
                    TurnDirection prevAdvisoryDir = positionedDirs.get(positionedDirs.size() - 1).second;
                    prevAdvisoryDir.turnTypeAfter = turnType;
                    // A real turn also gets its own short prompt, placed using lastBlock. A fork
                    // repeats its target; other turns speak only the action.
                    if ((turnType != TurnType.THRU) && (turnType != TurnType.CONTINUE) && 
                            (turnType != TurnType.MERGE) && (turnType != TurnType.FINISH)) {
                        // Speak the turn instruction just prior to reaching target.
                        prevPosition = getPositionToSpeakTurn(true);
                        String nextDirName = (turnType == TurnType.FORK) ?  (action + " " + targetWord + " " + speakableTarget) :
                            action;
                        speakableDirections.add(new Pair<Double, String>(prevPosition, nextDirName));
                    }
                }
                else {  // No previous spoken direction.
                    Double thisPosition = getPositionToSpeakTurn(false);
                    String thisDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
                    speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
                }
            }
            else {  // Coming from a freeway or ramp.
                // From a freeway or ramp the maneuver is never merged. Its single prompt is placed
                // just after the origin, with the longer first-prompt lead if nothing has been
                // spoken yet.
                Double thisPosition = getPositionToSpeakAfterPrevTurn(speakableDirections.size() == 0);
                String thisDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
                speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
            }
        }
        else if (distanceBeforeTurn < Config.TURN_SMALL_DIST)
        {
            if (!fromFreeway && !fromRamp) {
                if (speakableDirections.size() > 0) {
                    Double prevPosition;
                    String prevDirName;
                    // A real turn is previewed by appending "and then prepare to" to the previous
                    // phrase. Straight-on kinds and forks instead get their own "continue towards"
                    // phrase after the previous turn. In both cases a full turn prompt follows.
                    if ((turnType != TurnType.CONTINUE) && (turnType != TurnType.THRU) && (turnType != TurnType.FORK) &&
                        (turnType != TurnType.MERGE)  && (turnType != TurnType.FINISH)) {
                        // Extend the previous direction with a notice of the turn immediately ahead.
                        Pair<Double, String> prevDirPair = speakableDirections.get(speakableDirections.size() - 1);
                        prevPosition = prevDirPair.first;
                        prevDirName = prevDirPair.second;
                        
                        prevDirName = prevDirName + ", and then prepare to " + action;
                        speakableDirections.remove(speakableDirections.size() - 1);
                        speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
                        
                        TurnDirection prevAdvisoryDir = positionedDirs.get(positionedDirs.size() - 1).second;
                        prevAdvisoryDir.turnTypeAfter = turnType;
                    }
                    else {  // Add a new direction after the previous turn.
                        prevPosition = getPositionToSpeakAfterPrevTurn(false);
                        prevDirName = "continue towards " + speakableTarget;
                        speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
                    }
                    
                    // Add a second direction that reports the turn to be taken.
                    prevPosition = getPositionToSpeakTurn(false);
                    prevDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
                    speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
                }
                else {  // No previous spoken direction.
                    Double thisPosition = getPositionToSpeakTurn(false);
                    String thisDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
                    speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
                }
            }
            else {  // Coming from a freeway or ramp.
                Double thisPosition = getPositionToSpeakAfterPrevTurn(speakableDirections.size() == 0);
                String thisDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
                speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
            }
        }
        else if (distanceBeforeTurn < Config.TURN_MID_DIST) 
        {
            // Mid-length stretch: one prompt just after the previous maneuver states the remaining
            // distance, then a turn prompt is added near the turn. Example: a prompt at 1205 for a
            // turn at 1650 passes 445 to makeSpeakableDistance.
            Double thisPosition = getPositionToSpeakAfterPrevTurn(speakableDirections.size() == 0);
            double dist = position - thisPosition;
            String thisDirName = "in " + TurnByTurnDirections.makeSpeakableDistance(dist) + ", " + 
                                action + " " + atLight + " " + targetWord + " " + speakableTarget;
            speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
            
            thisPosition = getPositionToSpeakTurn(false);
            thisDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
            speakableDirections.add(new Pair<Double, String>(thisPosition, thisDirName));
        }
        else 
        {
            // Long stretch gets three prompts in order: continue with the distance, an advance
            // notice, and the turn itself.
            Double prevPosition = getPositionToSpeakAfterPrevTurn(speakableDirections.size() == 0);
            double dist = position - prevPosition;
            String prevDirName;
            // The continue phrase names the previous maneuver's target street when there is one.
            if (positionedDirs.size() > 0) {
                TurnDirection prevAdvisoryDir = positionedDirs.get(positionedDirs.size() - 1).second;
                String prevTarget = prevAdvisoryDir.speakableTarget();
                prevDirName = "continue on " + prevTarget + " for " + TurnByTurnDirections.makeSpeakableDistance(dist);
            }
            else {
                prevDirName = "continue for " + TurnByTurnDirections.makeSpeakableDistance(dist);
            }
            speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
            
            // Add advance notice.
            prevPosition = getPositionToSpeakAdvanceNotice();
            // dist is the lead actually used, after the cap in getPositionToSpeakAdvanceNotice.
            dist = position - prevPosition;
            prevDirName = "in " + TurnByTurnDirections.makeSpeakableDistance(dist) + ", " + action +
                " " + atLight + " " + targetWord + " " + speakableTarget;
            speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
            
            // Add the advisory command to turn or continue.
            prevPosition = getPositionToSpeakTurn(false);
            prevDirName = action + " " + atLight + " " + targetWord + " " + speakableTarget;
            speakableDirections.add(new Pair<Double, String>(prevPosition, prevDirName));
        }
        
        // Recorded at the turn position, not a prompt position, so the next call reads this
        // maneuver as its predecessor.
        positionedDirs.add(new Pair<Double, TurnDirection>(position, this));
    }
}
