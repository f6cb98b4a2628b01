/*
 * Turns MessageType codes into actions on the Main activity, and offers send methods that post
 * those codes back to this handler so the work runs on its looper thread. The ROUTE case loads
 * lights, chooses between cruising and a routed trip from the route JSON and the cruising flag in
 * State, and then installs the route. The GPS case moves the route position, map marker and speed,
 * and it switches to cruising on arrival. Most other cases map one code to one dialog, toast, icon
 * or view call on Main.
 */
package com.welbelio.greendriver;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welbelio.greendriver.net.HandlerCallbackMessage;
import com.welbelio.greendriver.routing.Route;
import com.welbelio.greendriver.routing.TurnByTurnDirections;
import com.welbelio.greendriver.routing.croute.Location;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.utilities.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the implicit no-argument Handler constructor, so messages are handled on the looper of the
 * thread that creates the instance.
 */
public class UIHandler extends Handler {

    private Main context;

    public UIHandler(Main parent) {
        context = parent;
    }

    @Override
    public void handleMessage(Message msg) {

        switch(msg.what) {
            case MessageType.ROUTE:
                try {
                    // The lights load before anything else, so they are applied even when the
                    // route is then ignored. A missing "route" key makes getJSONObject throw, and
                    // the empty catch drops the rest of the message.
                    context.getLightsManager().loadLightsFromRouteJSON(((JSONObject) msg.obj).optJSONArray("lights"));
                    JSONObject routeJSON = ((JSONObject) msg.obj).getJSONObject("route");

                    boolean isCruising = routeJSON.optBoolean("is_cruising");

                    // With no destination, the route is always treated as cruising. With a
                    // destination, a cruising route from the server is ignored by leaving the
                    // switch, which skips dismissing the progress dialog and updating the route.
                    // For example, a null destination with is_cruising false still gives
                    // isCruising true.
                    if(context.getDestination() == null) {
                        isCruising = true;
                    } else if(isCruising) {
                        break;
                    }

                    boolean endCruising = false;

                    // endCruising is set only when a non-cruising route arrives while State is
                    // cruising, and it is then passed to the Route constructor below.
                    if(!isCruising && State.cruisingMode()) {
                        // a real route arrived; leave cruising mode
                        endCruising = true;
                        State.setState(State.CRUISING, false);
                        // The mute button is refreshed from the "spoken_dirs" preference, which
                        // counts as true when it is unset.
                        context.updateMuteButton(Preferences.getBoolean(Main.instance, "spoken_dirs", true));
                    }

                    context.dismissProgressDialog();


                    Route r = new Route(context, routeJSON, context.getRoute(), endCruising);

                    // Reads the mode after it may have been cleared above. When not cruising, a
                    // route of zero or negative length falls back to cruising and shows the routing
                    // error dialog, as SHOW_ROUTING_ERROR does.
                    if( !State.cruisingMode() && r.getLength() <= 0.0 ) {
                        // No route found
                        context.switchToCruisingMode(true);
                        context.showDialog(Main.DIALOG_ROUTING_ERROR);
                    } else {
                        // successfully received route.
                        context.setRoute(r);

                        // A missing "seconds_saved" counts as none saved, so the trip summary and
                        // predictions still follow the route just set.
                        int routeSavings = ((JSONObject) msg.obj).optInt("seconds_saved");
                        context.getTripSummary().updateRoute(r, routeSavings);


                        context.updateRoutePredictions();
                    }
                } catch (JSONException e) {}
                break;

            case MessageType.GPS:
                // msg.obj must be the croute Location type, not android.location.Location, or the
                // cast throws.
                Location loc = (Location)msg.obj;
                Route r = context.getRoute();
                // The route position and spoken directions update only while a route exists, but
                // the map and speed update on every fix.
                if(r != null)
                {
                    r.setPosToLocation(loc);
                    TurnByTurnDirections.considerSpeakingDirections(context);
                }
                context.getMapView().setUserLocation(loc);

                // A fix without a speed sets the speed to 0 rather than keeping the last value.
                if(loc.hasSpeed()) {
                    context.setCurrentSpeed(loc.speed().floatValue());
                } else {
                    context.setCurrentSpeed(0f);
                }

                // Arrival means fewer than 100 units of route length remain, and it is checked
                // only outside cruising. For example, with length 5000 and position 4920, 80
                // remain, so the app switches to cruising and notifies the routing client; at
                // position 4800, 200 remain and the predictions update instead.
                if( r != null && !State.cruisingMode() && ((r.getLength() -  r.getPos()) < 100)) {
                    // Automatically leave routing mode on arrival at the destination.
                    context.switchToCruisingMode(false);
                    context.getRoutingClient().sendArrivedAtDestination();
                } else {
                    context.updateRoutePredictions();
                }
                break;

            case MessageType.CRUISEREQ:
                context.switchToCruisingMode(true);
                break;

            case MessageType.INCITY:
                context.showWarningIcon(false);
                break;

            case MessageType.MAKE_TOAST_LONG:
                // msg.obj is shown through toString, so any object works, but a null obj throws.
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                break;

            case MessageType.MAKE_TOAST_SHORT:
                Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;

            case MessageType.SHOW_EULA:
                context.showDialog(Main.DIALOG_EULA);
                break;

            case MessageType.SHOW_NO_CONNECTION_DIALOG:
                // The progress dialog is dismissed first here, as in SHOW_ROUTING_ERROR;
                // SHOW_OUT_OF_COVERAGE_DIALOG leaves it open.
                context.dismissProgressDialog();
                context.showDialog(Main.DIALOG_NO_CONNECTION);
                break;

            case MessageType.SHOW_OUT_OF_COVERAGE_DIALOG:
                context.showDialog(Main.DIALOG_OUT_OF_COVERAGE);
                break;

            case MessageType.SHOW_ROUTING_ERROR:
                context.dismissProgressDialog();
                context.showDialog(Main.DIALOG_ROUTING_ERROR);
                break;

            case MessageType.SHOW_WARNING_ICON:
                context.showWarningIcon(true);
                break;

            case MessageType.HIDE_WARNING_ICON:
                context.showWarningIcon(false);
                break;

            case MessageType.USER_INFO_CHANGED:
                /*Reset User */
                context.userInfoChanged();
                break;
            case MessageType.DISABLE_GO_TO_BUTTON:
                context.enableSearchButton(false);
                break;

            case MessageType.OPEN_DEV_SETTINGS:
                context.switchToDevSettingsView();
                break;

            case MessageType.DECREMENT_TRIP_SUMMARY_COUNT:
                context.decrementTripSummaryCount();
                break;

            case MessageType.RESET_SPEED:
                context.resetSpeedometerSpeed();
                break;

            case MessageType.REDRAW_SPEEDOMETER:
                context.redrawSpeedometer();

                // Each handled redraw posts the next one 200 ms later, so one send keeps redrawing
                // about five times a second. Nothing in this class removes the pending message,
                // and each extra send starts another chain running alongside.
                this.sendEmptyMessageDelayed(MessageType.REDRAW_SPEEDOMETER, 200);
                break;

            case MessageType.HANDLER_CALLBACK:
                // msg.obj must be a HandlerCallbackMessage, as the sendHandlerCallback methods
                // below build it; its handleMessage runs on this handler's thread.
                HandlerCallbackMessage _msg = (HandlerCallbackMessage) msg.obj;
                _msg.handleMessage();
                break; 

            case MessageType.QUIT:
                context.quitApp();
                break;

            case MessageType.GLSURFACE_CREATED:
                // Once the map's GL surface exists, this passes the current route, which may be
                // null, and the cruising flag to the map.
                context.getMapView().setRoute(context.getRoute(), State.cruisingMode());
                break;

            // msg.obj must be an android.location.Location, which is passed
            // to the GPS handler's onLocationChanged.
            case MessageType.FAKE_LOCATION:
                android.location.Location l = (android.location.Location) msg.obj;
                context.getGPSHandler().onLocationChanged(l);
                break;

            default:
                // Codes with no case above, such as RECONNECT or UPDATE_ROUTE_PREDICTIONS, end up
                // here.
                Util.handleUnknownMessage("UIHandler", msg);
                break;
        }
    }

    /**
     * Returns without waiting; the dialog appears later, when this handler's looper reaches the
     * message, so any thread may call this.
     */
    public void sendShowRouterErrorDialog() {
        sendEmptyMessage(MessageType.SHOW_ROUTING_ERROR);
    }


    public void sendShowOutOfCoverageDialog() {
        sendEmptyMessage(MessageType.SHOW_OUT_OF_COVERAGE_DIALOG);
    }

    public void sendShowNoConnectionDialog() {
        sendEmptyMessage(MessageType.SHOW_NO_CONNECTION_DIALOG);
    }

    public void sendShowEULA() {
        sendEmptyMessage(MessageType.SHOW_EULA);
    }

    public void sendLongToastMessage(String message) {
        sendMessage(Util.obtainMessage(MessageType.MAKE_TOAST_LONG, message));
    }

    public void sendShortToastMessage(String message) {
        sendMessage(Util.obtainMessage(MessageType.MAKE_TOAST_SHORT, message));
    }

    public void sendShowWarningIcon() {
        sendMessage(Util.obtainMessage(MessageType.SHOW_WARNING_ICON));
    }

    public void sendHideWarningIcon() {
        sendMessage(Util.obtainMessage(MessageType.HIDE_WARNING_ICON));
    }

    public void sendUserInfoChanged() {
        sendMessage(Util.obtainMessage(MessageType.USER_INFO_CHANGED));
    }

    public void disableGoToButton() {
        sendMessage(Util.obtainMessage(MessageType.DISABLE_GO_TO_BUTTON));
    }

    /**
     * Wraps the callback, together with a new message that holds only the what code, in a
     * HandlerCallbackMessage that the HANDLER_CALLBACK case runs.
     */
    public void sendHandlerCallbackEmpty(Handler.Callback handler, int what) {
        sendMessage(Util.obtainMessage(MessageType.HANDLER_CALLBACK,
                        new HandlerCallbackMessage( handler,
                            Util.obtainMessage(what))));
    }


    public void sendHandlerCallback(Handler.Callback handler, Message msg) {
        sendMessage(Util.obtainMessage(MessageType.HANDLER_CALLBACK,
                        new HandlerCallbackMessage(handler, msg)));
    }

    /**
     * The delay is in milliseconds, as for Handler.sendMessageDelayed; the message is wrapped at
     * once but is handled only after the delay.
     */
    public void sendHandlerCallbackDelayed(Handler.Callback handler, Message msg, long delay) {
        sendMessageDelayed(Util.obtainMessage(MessageType.HANDLER_CALLBACK,
                        new HandlerCallbackMessage(handler, msg)), delay);
    }

}
