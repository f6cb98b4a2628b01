package com.welbelio.greendriver;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Abstraction of all the logic of dealing with Android settings.
 */
public class SettingsActivity extends PreferenceActivity
{
    /**
     * Request code passed to startActivityForResult; the launching Main gets it back along with
     * the result.
     */
    public final static int OPEN_SETTINGS = 3;

    public static void startActivity(Main parentContext)
    {
        Intent i = new Intent(parentContext, SettingsActivity.class);
        parentContext.startActivityForResult(i, OPEN_SETTINGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    public void done()
    {
        done(RESULT_OK);
    }
    
    public void done(int status)
    {
        // report the result to the launching activity
        setResult(status);
        finish();
    }

    /**
     * Back reports RESULT_OK, so leaving by Back counts as a normal close instead of the default
     * cancel.
     */
    @Override
    public void onBackPressed()
    {
        done(RESULT_OK);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // User is leaving (e.g. Home pressed); quit the app and close settings
        Main.quitFromChild();
        finish();
    }
}
