/*
 * Drives the splash screen. It pulls event data from the remote API and a bundled JSON asset,
 * turns each JSON array into model objects, and hands each list to DatabaseHelper. Then it sends
 * the user to the next screen based on the flags saved in AppPreferences. Each APIRequest or
 * offlineAPIRequest result goes to one Handle* method, which writes to the database and calls
 * CountIt. That bumps a loading counter stored in AppPreferences, and on a first run the splash
 * thread polls this counter before it navigates. onCreate resets the counter, checks for the
 * sessions table, starts the requests, creates tables, seeds beacon defaults and starts push
 * registration, all before showSplashScreen starts its waiting thread.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obderex.ERA_EDTA_2015.Helper.AppPreferences;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.BeaconData;
import com.obderex.ERA_EDTA_2015.Model.Booths;
import com.obderex.ERA_EDTA_2015.Model.Categories;
import com.obderex.ERA_EDTA_2015.Model.Countries;
import com.obderex.ERA_EDTA_2015.Model.Exhibitors;
import com.obderex.ERA_EDTA_2015.Model.Sessions;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.Model.Venues;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are declared at the bottom of the class. sessionsExist and _appPrefs are set in
 * onCreate and read later by the background threads and tasks started there.
 */
public class ActivityStart extends Activity
{

    /**
     * SENDER_ID is set here, before any lifecycle call, because RegisterBackground passes it to
     * GoogleCloudMessaging.register on a worker thread.
     */
    public ActivityStart()
    {
        SENDER_ID = "YOUR_GCM_SENDER_ID";
    }

    /**
     * This runs on the main thread, so every task started here delivers its onPostExecute only
     * after this method returns.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        // RegisterBackground uses this application context, not the activity, to get the
        // GoogleCloudMessaging instance.
        context = getApplicationContext();

        //Init AppPreferences
        _appPrefs = new AppPreferences(context);

        //Check if application shortcut has been added
        if(!_appPrefs.isShortcutAdded())
        {
            // The flag is saved before the broadcast is sent, so later launches skip addShortcut
            // whether or not the launcher accepted the request.
            AppPreferences.setShortcutAdded(true);
            addShortcut();
        }

        //Check for internet availability
        final boolean isNetworkAvailable = Utilities.isNetworkAvailable(this);

        // Like every other Log.d call guarded by debug, this runs only while the constant debug is
        // true.
        if(debug) Log.d("EDTA","Showing the Splash image.");

        //Reseting the counter for the loading progress dialog
        AppPreferences.putLoadingCounterValue(0);

        //Check if Table sessions has been created beforehand
        DatabaseHelper db = new DatabaseHelper(this);

        // The result decides two later branches. Online, it picks a fixed delay over counter
        // polling in showSplashScreen. Offline, it picks between continuing and closing the app.
        sessionsExist = db.isTableExisting("sessions",true);

        // The helper is only needed for the existence check, so it is closed before any task opens
        // its own instance.
        db.close();


        /*********************************************************************************************************************************************************************************************************
         * We have internet connection (API requests) : Perform all the API requests and do not wait for the results of these requests - just continue with the start up of the activity
         ********************************************************************************************************************************************************************************************************/

        if(isNetworkAvailable)
        {
            //Sessions
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/sessions"});
            //Venues
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/locations?room&type=1"});
            //Speakers
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/speakers"});
            //Exhibitors
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/exhibitors"});
            //Talks
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/presentations?oral"});
            //Booths
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/locations?booth"});
            //SessionCategories
            new APIRequest().execute(new String[] {Utilities.eventSlug + "/sessionCategories"});
            //Countries
            if(!sessionsExist)
            {
                // The countries list is read from a bundled asset, not the API, and only when the
                // sessions table was missing. That one extra increment is what lets the first-run
                // counter reach the value the splash loop waits for.
                new offlineAPIRequest().execute(new String[] {"countries"});
            }

            //Create the tables on startup
            DatabaseHelper dbS = new DatabaseHelper(this);
            // The tables are created after the requests are queued, but still before any response
            // is handled. Handlers run in onPostExecute on the main thread, which cannot happen
            // until onCreate returns.
            dbS.createTablesOnStartup();
            dbS.close();

            //Default beacon values are inserted into the beacons table only once
            if(!AppPreferences.isDefaultBeaconValuesFill())
            {
                // HandleDefaultBeaconData catches its own exceptions, so the next line marks the
                // defaults as filled even if the insert failed. It also calls CountIt, so on a
                // first run the counter can go one past the value the splash loop waits for.
                HandleDefaultBeaconData();
                AppPreferences.setDefaultBeaconValuesFill(true);
            }

            //Register for push messages while no registration id is stored
            if(_appPrefs.getRegID().equals(""))
            {
                // RegisterBackground saves the new id before posting it to the backend, so once
                // registration succeeds this check skips it on later launches.
                new RegisterBackground().execute();
            }

            // The splash wait starts only after all the background work above has been queued.
            showSplashScreen();
        }
        /**********************************************************
         /We don't have internet connection: wait, then proceed only if a DB exists
         **********************************************************/
        else
        {
            // A long toast is shown on the main thread before the progress dialog and the waiting
            // thread start.
            Toast.makeText(getApplicationContext(), "No internet connection!", Toast.LENGTH_LONG).show();

            // The offline path has its own two-second wait, which reaches whatDoIDoNext or finish.
            Utilities.showProgressDialogSplash(ActivityStart.this);

            // The wait runs on a separate thread so the main thread can keep drawing the progress
            // dialog during the two-second pause.
            Thread noNetButHasDB = new Thread()
            {
                public void run()
                {
                    try
                    {
                        sleep(2000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        // The finally block runs even if sleep is interrupted. With a sessions
                        // table there is cached data to show, so navigation goes ahead; without
                        // one the activity finishes and the task moves to the background.
                        if(sessionsExist){whatDoIDoNext();}
                        else{finish();moveTaskToBack(true);}
                    }
                }

            };
            noNetButHasDB.start();

        }

    }

    /**
     * This is reached only on the online path. It shows the progress dialog and starts a thread
     * that waits before calling whatDoIDoNext.
     */
    private void showSplashScreen()
    {
        Utilities.showProgressDialogSplash(ActivityStart.this);

        Thread myThread = new Thread()
        {
            public void run()
            {
                try
                {
                    // With data already stored from an earlier run, the app does not wait for the
                    // new downloads; it waits a fixed two seconds and the downloads keep updating
                    // the database in the background.
                    if(sessionsExist)
                    {
                        sleep(2000);
                    }
                    else
                    {
                        //Wait until the loaded data has been counted
                        for(int i = 0; i < 8; ){
                            // The counter is read at the top of each pass and the thread sleeps
                            // before the check. For example, if a read returns 8, the thread still
                            // sleeps another 500 ms and then leaves the loop. Any value of 8 or
                            // more ends the loop, including 9 when the beacon defaults were also
                            // counted.
                            i = AppPreferences.getLoadingCounterValue();
                            sleep(500);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Being in finally, navigation also happens if the wait is interrupted or
                    // throws.
                    whatDoIDoNext();
                }
            }

        };
        myThread.start();
    }

    //Opens the next activity depending on registration and terms state
    public void whatDoIDoNext()
    {
        Utilities.resetAllTimes(ActivityStart.this);

        // This closes the dialog opened by showProgressDialogSplash on either the online or the
        // offline path.
        Utilities.dismissProgressDialog();

        // Routing works like this: a registered user goes to ActivityHome. Otherwise, with terms
        // not accepted the user goes to ActivityTandC. With terms accepted and registration put
        // off, the user goes to ActivityHome or ActivityWhatsNew depending on
        // isAppFeaturesSeenLater. With terms accepted and registration not put off, the user goes
        // to ActivityRegistrationLoginEmail.
        boolean registered = AppPreferences.isUserReg();

        if(registered)
        {
            final Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
            startActivity(intent);
        }
        else
        {
            if(_appPrefs.isTandCAccepted())
            {
                if(_appPrefs.isUserRegLater())
                {
                    // Both branches where the terms are accepted set the not-first-run flag before
                    // navigating, so it is set whichever screen comes next.
                    AppPreferences.setNotFirstRun(true);
                    if(_appPrefs.isAppFeaturesSeenLater())
                    {
                        final Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
                        startActivity(intent);
                    }
                    else
                    {
                        final Intent intent = new Intent(getApplicationContext(), ActivityWhatsNew.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    AppPreferences.setNotFirstRun(true);
                    final Intent intent = new Intent(getApplicationContext(), ActivityRegistrationLoginEmail.class);
                    startActivity(intent);
                }
            }
            else
            {
                // Only this route skips setNotFirstRun, so that flag stays unset until the terms
                // have been accepted.
                final Intent intent = new Intent(getApplicationContext(), ActivityTandC.class);
                startActivity(intent);
            }
        }
    }

    /******************************************************************************************************************
     * Helper functions
     * *******************************************************************************************************************/

    /*
    Description: Here we handle the response to the request of type /exhibitors
    */
    public void HandleExhibitorItems(final JSONArray response)
    {
        // This runs on the main thread from onPostExecute. One call counts once, either at the end
        // of the try block or in the catch, never both.
        try
        {
            // The whole list is built before any database call, so a bad element aborts the batch
            // and nothing is written.
            final ArrayList<Exhibitors> exhibitors = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                JSONObject exhibitorsJSON; 	//Create JSONObject here
                Exhibitors exhibitor;

                exhibitorsJSON = response.getJSONObject(i);
                exhibitor = new Exhibitors();

                // The logo URL is built from the id, not read from the JSON. For example, id 42
                // gives Utilities.addressMain + "parties/42/image". A record without an id gets
                // neither an id nor a logo.
                if (exhibitorsJSON.has("id"))
                {
                    exhibitor.setExhibitor_id(exhibitorsJSON.getInt("id"));
                    //Set logo
                    exhibitor.setLogo(Utilities.addressMain+"parties/" + exhibitorsJSON.getString("id") + "/image");
                }

                if (exhibitorsJSON.has("description"))
                {
                    exhibitor.setDescription(exhibitorsJSON.getString("description"));
                }

                if (exhibitorsJSON.has("name"))
                {
                    // Only the name is trimmed; description and website are stored exactly as
                    // received.
                    exhibitor.setName(exhibitorsJSON.getString("name").trim());
                }

                if (exhibitorsJSON.has("website"))
                {
                    exhibitor.setWebsite(exhibitorsJSON.getString("website"));
                }

                // Keys that are missing leave the setter uncalled, so the Exhibitors object keeps
                // whatever default value its constructor gives it.
                exhibitors.add(exhibitor);
            }

            if(debug) Log.d("EDTA","JSON Exhibitors handled.");

            // One helper is opened for the whole list and closed right after the reload call.
            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadExhibitors(exhibitors);
            Database.close();

            // This increments the loading counter that the first-run splash loop polls.
            CountIt();
        }
        catch (Exception e)
        {
            // Failures are counted too, so a broken response still moves the splash loop closer to
            // its exit value.
            CountIt();
            e.printStackTrace();
        }
    }

    /*
    Description: Here we handle the response to the request of type /speakers
    */
    public void HandleSpeakerItems(final JSONArray response)
    {
        // Same pattern as the exhibitor handler: parse every element, write once, then count once,
        // whether the work succeeds or fails.
        try
        {
            final ArrayList<Speakers> speakers = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                JSONObject speakersJSON; 	//Create JSONObject here
                Speakers speaker;

                speakersJSON = response.getJSONObject(i);
                speaker = new Speakers();

                if (speakersJSON.has("id"))
                {
                    speaker.setSpeaker_id(speakersJSON.getInt("id"));
                }
                if (speakersJSON.has("firstName"))
                {
                    // The JSON key firstName goes to setName, and lastName goes to setLast_name.
                    speaker.setName(speakersJSON.getString("firstName"));
                }
                if (speakersJSON.has("lastName"))
                {
                    speaker.setLast_name(speakersJSON.getString("lastName"));
                }

                speakers.add(speaker);
            }
            if(debug) Log.d("EDTA","JSON Speakers handled.");

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadSpeakers(speakers);
            Database.close();

            CountIt();

        }
        catch (Exception e)
        {
            CountIt();
            e.printStackTrace();
        }
    }

    /*
    Description: Here we handle the response to the request of type /sessions
    */
    public void HandleSessionItems(final JSONArray response)
    {
        // Sessions are parsed the same way, and nullable foreign keys are stored as zero.
        try
        {
            final ArrayList<Sessions> sessions = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                JSONObject sessionsJSON; 	//Create JSONObject here
                Sessions session;

                sessionsJSON = response.getJSONObject(i);
                session = new Sessions();

                if (sessionsJSON.has("id"))
                {
                    session.setSession_id(sessionsJSON.getInt("id"));
                }
                if (sessionsJSON.has("name"))
                {
                    session.setName(sessionsJSON.getString("name"));
                }
                if (sessionsJSON.has("code"))
                {
                    // The session code is stored through setLink.
                    session.setLink(sessionsJSON.getString("code"));
                }
                if (sessionsJSON.has("type"))
                {
                    session.setType(sessionsJSON.getString("type"));
                }
                if (sessionsJSON.has("startTime"))
                {
                    session.setStart_time(sessionsJSON.getString("startTime"));
                }
                if (sessionsJSON.has("endTime"))
                {
                    session.setEnd_time(sessionsJSON.getString("endTime"));
                }
                if (sessionsJSON.has("chairperson"))
                {
                    session.setChair(sessionsJSON.getString("chairperson"));
                }
                // Each nullable id gets two checks that rule each other out. A missing key leaves
                // the field at its default, an explicit JSON null stores 0, and any other value is
                // read with getInt. For example, {"sessionCategoryId": null} gives category 0.
                if(sessionsJSON.has("sessionCategoryId") && sessionsJSON.isNull("sessionCategoryId"))
                {
                    session.setCategory_id(0);
                }
                if(sessionsJSON.has("sessionCategoryId") && !sessionsJSON.isNull("sessionCategoryId"))
                {
                    session.setCategory_id(sessionsJSON.getInt("sessionCategoryId"));
                }
                // locationId becomes the session's venue id, with the same null-to-zero rule as
                // the category id.
                if(sessionsJSON.has("locationId") && sessionsJSON.isNull("locationId"))
                {
                    session.setVenue_id(0);
                }
                if(sessionsJSON.has("locationId") && !sessionsJSON.isNull("locationId"))
                {
                    session.setVenue_id(sessionsJSON.getInt("locationId"));
                }

                sessions.add(session);
            }
            if(debug) Log.d("EDTA","JSON Sessions handled.");

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadSessions(sessions);
            Database.close();

            CountIt();
        }
        catch (Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /*
    Description: Here we handle the response to the request of type /talks
    */
    public void HandleTalkItems(final JSONArray response)
    {
        // Talks link to sessions and speakers by id, and they carry three integer flags: Q&A,
        // available and availableExternal.
        try
        {
            final ArrayList<Talks> talks = new ArrayList<Talks>();

            for (int i = 0; i < response.length(); i++)
            {

                JSONObject talksJSON; 	//Create JSONObject here
                Talks talk;

                talksJSON = response.getJSONObject(i);
                talk = new Talks();

                if (talksJSON.has("id"))
                {
                    talk.setTalk_id(talksJSON.getInt("id"));
                }
                if (talksJSON.has("startTime"))
                {
                    talk.setStart_time(talksJSON.getString("startTime"));
                }
                if (talksJSON.has("endTime"))
                {
                    talk.setEnd_time(talksJSON.getString("endTime"));
                }
                if (talksJSON.has("title"))
                {
                    talk.setTitle(talksJSON.getString("title"));
                }
                // The same null-to-zero rule is used for eventSessionId, speakerId and optQA.
                if(talksJSON.has("eventSessionId") && talksJSON.isNull("eventSessionId"))
                {
                    talk.setSession_id(0);
                }
                if(talksJSON.has("eventSessionId") && !talksJSON.isNull("eventSessionId"))
                {
                    talk.setSession_id(talksJSON.getInt("eventSessionId"));
                }
                if(talksJSON.has("speakerId") && talksJSON.isNull("speakerId"))
                {
                    talk.setSpeaker_id(0);
                }
                if(talksJSON.has("speakerId") && !talksJSON.isNull("speakerId"))
                {
                    talk.setSpeaker_id(talksJSON.getInt("speakerId"));
                }
                // optQA is stored as whatever integer the server sends. Unlike the availability
                // flags, it is not reduced to 0 or 1.
                if(talksJSON.has("optQA") && talksJSON.isNull("optQA"))
                {
                    talk.setAllow_q_a(0);
                }
                if(talksJSON.has("optQA") && !talksJSON.isNull("optQA"))
                {
                    talk.setAllow_q_a(talksJSON.getInt("optQA"));
                }

                //AVAILABLE_AS_EMAT, AVAILABLE_NDT
                if(talksJSON.has("available") && talksJSON.isNull("available"))
                {
                    talk.setAvailable_as_emat(0);
                }
                if(talksJSON.has("availableExternal") && talksJSON.isNull("availableExternal"))
                {
                    talk.setAvailable_ndt(0);
                }

                // A present, non-null value is compared with the Integer 1. A match stores 1 and
                // anything else stores 0, so the stored flag is always 0 or 1.
                if(talksJSON.has("available") && !talksJSON.isNull("available"))
                {
                    if(talksJSON.get("available") == (Integer) 1)
                    {
                        talk.setAvailable_as_emat(1);
                    }
                    else
                        talk.setAvailable_as_emat(0);
                }
                if(talksJSON.has("availableExternal") && !talksJSON.isNull("availableExternal"))
                {
                    if(talksJSON.get("availableExternal") == (Integer) 1)
                    {
                        talk.setAvailable_ndt(1);
                    }
                    else
                        talk.setAvailable_ndt(0);

                }

                talks.add(talk);
            }

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadTalks(talks);
            Database.close();

            CountIt();
        }
        catch (Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /*
    Description: Here we handle the response to the request of type /venues
    */
    public void HandleVenueItems(final JSONArray response)
    {
        // Rooms come from the locations endpoint filtered to rooms, and they are stored through
        // the venue tables.
        try
        {
            final ArrayList<Venues> venues = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                final JSONObject venuesJSON; 	//Create JSONObject here
                final Venues venue;

                venuesJSON = response.getJSONObject(i);
                venue = new Venues();

                if (venuesJSON.has("id"))
                {
                    venue.setVenue_id(venuesJSON.getInt("id"));
                }
                if (venuesJSON.has("name"))
                {
                    venue.setName(venuesJSON.getString("name"));
                }
                if (venuesJSON.has("floor"))
                {
                    venue.setFloor(venuesJSON.getString("floor"));
                }
                // Coordinates are kept as the strings from the JSON, without trimming or numeric
                // parsing.
                if (venuesJSON.has("xCoord"))
                {
                    venue.setCoordX(venuesJSON.getString("xCoord"));
                }
                if (venuesJSON.has("yCoord"))
                {
                    venue.setCoordY(venuesJSON.getString("yCoord"));
                }

                venues.add(venue);
            }

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadVenues(venues);
            Database.close();

            CountIt();
        }
        catch (final Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /*
    Description: Here we handle the response to the request of type /booths
    */
    public void HandleBoothItems(final JSONArray response)
    {
        // Booths come from the locations endpoint filtered to booths. Each booth can point to an
        // exhibitor by id.
        try
        {
            final ArrayList<Booths> booths = new ArrayList<Booths>();

            for (int i = 0; i < response.length(); i++)
            {

                JSONObject boothsJSON; 	//Create JSONObject here
                Booths booth;

                boothsJSON = response.getJSONObject(i);
                booth = new Booths();

                if (boothsJSON.has("id"))
                {
                    booth.setBooth_id(boothsJSON.getInt("id"));
                }
                if (boothsJSON.has("name"))
                {
                    booth.setName(boothsJSON.getString("name"));
                }
                //coord_x,coord_y,exhibitor_id
                if (boothsJSON.has("xCoord"))
                {
                    // Booth coordinates are trimmed, unlike venue coordinates, so the stored
                    // strings have no surrounding whitespace.
                    booth.setCoord_x(boothsJSON.getString("xCoord").trim());
                }
                if (boothsJSON.has("yCoord"))
                {
                    booth.setCoord_y(boothsJSON.getString("yCoord").trim());
                }
                // A booth with a null exhibitorId is stored with exhibitor 0; with no exhibitorId
                // key, the setter is not called at all.
                if(boothsJSON.has("exhibitorId") && boothsJSON.isNull("exhibitorId"))
                {
                    booth.setExhibitor_id(0);
                }
                if(boothsJSON.has("exhibitorId") && !boothsJSON.isNull("exhibitorId"))
                {
                    booth.setExhibitor_id(boothsJSON.getInt("exhibitorId"));
                }

                booths.add(booth);
            }

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadBooths(booths);
            Database.close();

            CountIt();
        }
        catch (final Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /*
    Description: Here we handle the response to the request of type /countries
    */
    public void HandleCountryItems(final JSONArray response)
    {
        // Country records use keys with a ctr prefix, taken from the bundled countries asset.
        try
        {
            final ArrayList<Countries> countries = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                final JSONObject countriesJSON; 	//Create JSONObject here
                final Countries country;

                countriesJSON = response.getJSONObject(i);
                country = new Countries();

                if (countriesJSON.has("ctrCountryId"))
                {
                    country.setCountry_id(countriesJSON.getInt("ctrCountryId"));
                }
                if (countriesJSON.has("ctrName"))
                {
                    country.setName(countriesJSON.getString("ctrName"));
                }
                if (countriesJSON.has("ctrArea"))
                {
                    country.setArea(countriesJSON.getString("ctrArea"));
                }
                if (countriesJSON.has("ctrCode2"))
                {
                    // The ctrCode2 value is stored as the country code.
                    country.setCode(countriesJSON.getString("ctrCode2"));
                }

                countries.add(country);
            }

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadCountries(countries);
            Database.close();

            CountIt();
        }
        catch (final Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /*
    Description: Here we handle the response to the request of type /sessionCategories
    */
    public void HandleCategoryItems(final JSONArray response)
    {
        // Session categories supply the name and color that sessions refer to through their
        // category id.
        try
        {
            final ArrayList<Categories> categories = new ArrayList<>();

            for (int i = 0; i < response.length(); i++)
            {

                final JSONObject categoriesJSON; 	//Create JSONObject here
                final Categories category;

                categoriesJSON = response.getJSONObject(i);
                category = new Categories();

                if (categoriesJSON.has("id"))
                {
                    category.setCategory_id(categoriesJSON.getInt("id"));
                }
                if (categoriesJSON.has("name"))
                {
                    category.setName(categoriesJSON.getString("name"));
                }
                if (categoriesJSON.has("color"))
                {
                    // The color is stored as the raw JSON string, without parsing.
                    category.setColor(categoriesJSON.getString("color"));
                }

                categories.add(category);
            }

            final DatabaseHelper Database = new DatabaseHelper(this);
            Database.reloadCategories(categories);
            Database.close();

            CountIt();
        }
        catch (final Exception e)
        {
            CountIt();
            e.printStackTrace();
        }

    }

    /************************************************************************************************************************************
     // DEFAULT BEACON : INPUT INTO TABLE beacons
     ***********************************************************************************************************************************/
    public void HandleDefaultBeaconData()
    {
        // Builds a single beacon row with id 1 from fixed literals, writes it, and counts once
        // just like the response handlers. onCreate calls it on the main thread only while the
        // preference flag is unset.
        try
        {
            final ArrayList<BeaconData> bd = new ArrayList<>();

            final BeaconData bdata = new BeaconData();

            bdata.setId(1);
            bdata.setAction("kActionAttendanceConfirmed");
            bdata.setAlert_on_info_point_category_enrty_action("OK");
            bdata.setAlert_on_info_point_category_enrty_body("Welcome to our site!");
            bdata.setAttendance_alert_action("order materials");
            bdata.setAttendance_alert_body("Session attendance confirmed @ Auditorium!");
            bdata.setCheck_attendance_only_on_presentation_active("NO");
            bdata.setConfirm_attendance_only_if_delegate_is_still_in_room("NO");
            bdata.setEnable_beacons_for_unregistered_user("NO");
            bdata.setLog_lectureroom_presence_only_on_presentation_active("NO");
            bdata.setLow_pass_alpha("0.95");
            bdata.setLow_pass_max_distance("30.0");
            bdata.setMinimum_seconds_before_alerting_info_point_again("120");
            bdata.setMinimum_seconds_for_attendance_confirmation("120");
            bdata.setShould_schedule_local_push_notification_for_attendance_confirmation("YES");
            bdata.setShow_info_point_alerts("YES");
            bdata.setType("LectureRoom");
            bdata.setBeaconname("BCN_LON_LR1_AUDITORIUM_01");
            bdata.setCategoryname("Auditorium");
            bdata.setDistance("0.0m");
            bdata.setSiteid("0807ca00-64a4-6c83-114a-66906a306761");
            bdata.setSitename("LONDON EXCEL ERA-EDTA 2015");
            bdata.setFiredate("NA");
            bdata.setRoomName("Auditorium");
            bdata.setSessionhasmaterials("NO");
            bdata.setSessionid("NA");
            bdata.setSessionname("NA");
            bdata.setUseremail("user_email");
            bdata.setUserpartyid("user_party_id");
            bdata.setUserfirstname("name");
            bdata.setUserlastname("last_name");
            // The only field not taken from a literal is the event unique id, which comes from the
            // shared event slug.
            bdata.setUsereventuniqueid(Utilities.eventSlug);


            bd.add(bdata);


            final DatabaseHelper Database = new DatabaseHelper(this);
            // The row is passed as a one-element list because insertToBeacons takes a list.
            Database.insertToBeacons(bd);
            Database.close();

            CountIt();



        }
        catch (final Exception e)
        {
            CountIt();
            e.printStackTrace();
        }


    }

    /**
     * Asks the launcher through a broadcast to create a home-screen shortcut. onCreate calls this
     * only while the shortcut preference is unset.
     */
    private void addShortcut()
    {
        //Adding the application shortcut to the desktop
        final Intent shortcutIntent = new Intent(getApplicationContext(),ActivityStart.class);
        // ACTION_MAIN makes the shortcut start this activity the way the launcher icon does.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        final Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(),R.drawable.congress_launcher));

        // The broadcast action is a launcher intent string, not a framework constant, so it only
        // works with launchers that listen for it.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext() .sendBroadcast(addIntent);
    }

    /**
     * Reads, increments and writes back the shared loading counter. Every caller runs on the main
     * thread (onPostExecute or onCreate), so two updates never overlap.
     */
    private void CountIt()
    {

        int counter = AppPreferences.getLoadingCounterValue();
        counter++;
        AppPreferences.putLoadingCounterValue(counter);

    }

    /**
     * onStart, onStop and onPause only call the superclass.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }


    /*****************************HELPER CLASSES**********************************************/

    class APIRequest extends AsyncTask <String, String, String>
    {
        /**
         * Set in doInBackground and read in onPostExecute. Each task instance is run once with one
         * relative path, so this field tells the response handler which endpoint it came from.
         */
        String currentUrl;

        @Override
        protected String doInBackground(String... uri)
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = null;

            String responseString = null;
            try
            {
                currentUrl = uri[0];
                // Paths are relative to Utilities.addressMain. For example, eventSlug +
                // "/speakers" is requested as addressMain + eventSlug + "/speakers".
                HttpGet request = new HttpGet(Utilities.addressMain + currentUrl);
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 yields a body. Any other status, or any exception, returns null,
                // and onPostExecute then only counts that request as finished.
                if(statusLine.getStatusCode() == 200)
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole body is buffered in memory. toString() on the stream then decodes
                    // it with the platform default charset.
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                }
                else
                {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            }
            catch (Exception e)
            {
                if(debug) Log.d("EDTA","Couldn't make a successful request!");
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            // The string comparisons below use the same paths built in onCreate, so each response
            // goes to the handler for its endpoint, and that handler does its own counting.
            if (response != null)
            {
                try
                {

                    if(currentUrl.equals(Utilities.eventSlug + "/sessions"))
                    {
                        HandleSessionItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/locations?room&type=1"))
                    {
                        HandleVenueItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/exhibitors"))
                    {
                        HandleExhibitorItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/speakers"))
                    {
                        HandleSpeakerItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/presentations?oral"))
                    {
                        HandleTalkItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/locations?booth"))
                    {
                        HandleBoothItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/sessionCategories"))
                    {
                        HandleCategoryItems( new JSONArray(response));
                    }
                    if(currentUrl.equals(Utilities.eventSlug + "/countries"))
                    {
                        HandleCountryItems( new JSONArray(response));
                    }

                }
                catch (final JSONException je)
                {
                    // A JSONException can only come from building the JSONArray, because each
                    // handler catches its own exceptions. This counts a body that is not a JSON
                    // array once, since no handler ran.
                    CountIt();
                    if(debug) Log.d("EDTA","Couldn't successfully parse the JSON response!");
                }
                catch(final Exception e)
                {
                    if(debug) Log.d("EDTA","" + e.getMessage());
                }

            }
            else
            {
                // A null result, from a non-200 status or a failed request, is counted here
                // because no handler will run.
                CountIt();
            }
        }
    }

    /**
     * Loads a bundled JSON file from the app assets instead of the network, then sends it to the
     * same handlers using a bare name such as countries.
     */
    class offlineAPIRequest extends AsyncTask <String, String, String>
    {
        String currentUrl;

        @Override
        protected String doInBackground(String... uri)
        {
            currentUrl = uri[0];

            String json = null;

            try
            {
                // The asset file name is the task argument plus .json; for example, countries
                // opens countries.json.
                InputStream is = ActivityStart.this.getAssets().open(currentUrl + ".json");

                int size = is.available();

                // The buffer is sized from available() before a single read call.
                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                // The asset bytes are decoded as UTF-8, whereas network responses use the default
                // charset.
                json = new String(buffer, "UTF-8");

            }
            catch (IOException ex)
            {
                ex.printStackTrace();

            }

            return json;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);

            // When the asset could not be read, the result is null and no handler is called.
            if (response != null)
            {
                try
                {

                    if(currentUrl.equals("exhibitors"))
                    {
                        HandleExhibitorItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("speakers"))
                    {
                        HandleSpeakerItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("sessions"))
                    {
                        HandleSessionItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("talks"))
                    {
                        HandleTalkItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("venues"))
                    {
                        HandleVenueItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("booths"))
                    {
                        HandleBoothItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("countries"))
                    {
                        HandleCountryItems( new JSONArray(response));
                    }
                    if(currentUrl.equals("sessionCategories"))
                    {
                        HandleCategoryItems( new JSONArray(response));
                    }

                }
                catch (JSONException je)
                {
                    if(debug) Log.d("EDTA","Couldn't successfully parse the JSON response!");
                }
                catch(final Exception e)
                {
                    if(debug) Log.d("EDTA","" + e.getMessage());
                }

            }
        }
    }

    /**
     * Registers the device for push messages on a worker thread, saves the id, and posts it to a
     * backend. onCreate starts it only while the stored id equals the empty string.
     */
    class RegisterBackground extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            String msg = "";
            try {
                // The GoogleCloudMessaging instance is created once, from the application context,
                // and stored in the activity field gcm.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                regid = gcm.register(SENDER_ID);
                // The id is saved before the backend call, and that call handles its own
                // exceptions.
                _appPrefs.saveRegID(regid);
                msg = "Device registered, registration ID=" + regid;
                sendRegistrationIdToBackend(regid);
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            // This runs on the main thread and logs either the registration result or the
            // IOException message. It is not gated by debug.
            Log.d("EDTA", msg + "\n");
        }

        /**
         * Posts the id as a form field named regid. The target URL comes from the system property
         * era.pushUrl, with a built-in default. The response is not checked, and exceptions are
         * only printed.
         */
        private void sendRegistrationIdToBackend(String regid) {
            String url = System.getProperty("era.pushUrl", "http://push.example/android-push/getdevice.php");
             List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("regid", regid));
             DefaultHttpClient httpClient = new DefaultHttpClient();
             HttpPost httpPost = new HttpPost(url);
             try {
            httpPost.setEntity(new UrlEncodedFormEntity(params));
             } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
             }

             try {
            httpClient.execute(httpPost);
             } catch (ClientProtocolException e) {
            e.printStackTrace();
             } catch (IOException e) {
            e.printStackTrace();
             }
        }
    }

    /*****************************MEMBERS*****************************************************/

    Context context;

    //Sender id used when registering for Google Cloud Messaging
    String SENDER_ID;
    /**
     * Filled lazily by RegisterBackground the first time it runs.
     */
    GoogleCloudMessaging gcm;
    /**
     * Holds the last registration id returned by gcm.register. It is also saved through _appPrefs.
     */
    String regid;
    /**
     * Written once in onCreate before any thread starts, then read by the splash thread and the
     * offline wait thread.
     */
    boolean sessionsExist;

    /**
     * The instance preferences object, created in onCreate from the application context. It is
     * used for the shortcut, terms, registration and regid checks, while other flags go through
     * static AppPreferences methods.
     */
    AppPreferences _appPrefs;

    /**
     * Gates the Log.d calls guarded by it throughout this class and its inner tasks.
     */
    public static final boolean debug = true;

}
