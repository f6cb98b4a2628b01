package com.welbelio.greendriver;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.welbelio.greendriver.clients.RoutingClient;

/**
 * Developer settings: exception logging, the route server's host and port, and a reconnect button.
 */
public class DevSettingsActivity extends PreferenceActivity
{
    private final static int OPEN_DEV_SETTINGS = 4;

    public static void startActivity(Main parentContext)
    {
        Intent i = new Intent(parentContext, DevSettingsActivity.class);
        parentContext.startActivityForResult(i, OPEN_DEV_SETTINGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.dev_preferences);
    }

    public void done()
    {
        setResult(RESULT_OK);
        finish();
    }

    /** The route client of the running Main, which the reconnect button restarts. */
    public RoutingClient getRoutingClient()
    {
        return Main.instance.getRoutingClient();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // User is leaving (e.g. Home pressed); quit the app and close the developer settings
        Main.quitFromChild();
        finish();
    }
}
