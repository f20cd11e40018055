/*
 * Shows a three-day forecast for London. onCreate builds the screen and the shared header and
 * wires both header buttons to ActivityHome; if a network is available, it shows a progress dialog
 * and starts GetWeather with the address in weatherAdd. GetWeather fetches the body off the main
 * thread, and its onPostExecute, on the main thread, parses the body as a JSONObject and passes it
 * to GetWeatherJSON. GetWeatherJSON copies the first three entries of data.weather into static
 * string fields, then finds the day views and icons and fills them in. The description views are
 * set in onCreate and only read by GetWeatherJSON, so onCreate must run first.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWeather extends Activity {
    
    
	private static LinearLayout btnLeft, btnRight;
	private static RelativeLayout lytHeader;
	private static TextView txtHeaderTitle;
	
	private static TextView txtTempMaxC1, txtTempMaxC2, txtTempMaxC3, txtWeatherDesc1, txtWeatherDesc2, txtWeatherDesc3;
	private static ImageButton imgWeatherCode1, imgWeatherCode2, imgWeatherCode3;
	
	/**
	 * Holds each day's values between the parse loop and the UI step in GetWeatherJSON: index 0
	 * fills the fields ending in 1, index 1 those ending in 2, and index 2 those ending in 3. Each
	 * weatherCode value is a drawable name, built as "day" plus the code. Because the fields are
	 * static, they keep their values across instances of this activity.
	 */
	private static String tempMaxC1, tempMaxC2, tempMaxC3, weatherCode1, weatherCode2, weatherCode3, weatherDesc1, weatherDesc2, weatherDesc3;
	 
	/**
	 * The system property era.weatherUrl can override this address. The default asks for three
	 * days in JSON, which matches the three slots that GetWeatherJSON fills.
	 */
	String weatherAdd = System.getProperty("era.weatherUrl", "http://api.worldweatheronline.com/free/v1/weather.ashx?q=London&format=json&num_of_days=3&key=YOUR_API_KEY");
	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather1);
        
        // GetWeatherJSON writes to these three views without looking them up again, unlike the
        // temperature and icon views, which it finds for itself.
        txtWeatherDesc1 = (TextView) findViewById(R.id.txtWeatherDesc1);
        txtWeatherDesc2 = (TextView) findViewById(R.id.txtWeatherDesc2);
        txtWeatherDesc3 = (TextView) findViewById(R.id.txtWeatherDesc3);
       
        //Header drawing
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The shared header layout is inflated into lytHeader and attached to it, because the
        // third argument is true. btnLeft, btnRight and txtHeaderTitle can only be found after
        // this call.
        lytHeader = (RelativeLayout)findViewById(R.id.lytHeader);
        inflater.inflate(R.layout.header, lytHeader, true);
        
        btnLeft = (LinearLayout)findViewById(R.id.btnLeft);
        btnRight = (LinearLayout)findViewById(R.id.btnRight);
        
        txtHeaderTitle = (TextView)findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText("Weather | London");
        
        //Handling button clicks
        btnLeft.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// ACTION_DOWN is consumed so that the later ACTION_UP is delivered to this
            	// listener. The pressed background set on down is restored on up, after
            	// ActivityHome has been started. Any other action returns false.
            	boolean handled = false;

            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
            		startActivity(intent);
            		btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
            		handled = true;
            	}
            	return handled;
             }
        });
        
        btnRight.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// The home button follows the same pattern with the home drawables, so both header
            	// buttons lead to ActivityHome.
            	boolean handled = false;

            	if (event.getAction() == MotionEvent.ACTION_DOWN) {
            		btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
            		handled = true;
            	} else if (event.getAction() == MotionEvent.ACTION_UP) {
            		Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
            		startActivity(intent);
            		btnRight.setBackgroundResource(R.drawable.edta_nav_home);
            		handled = true;
            	}
            	return handled;
             }
        });
        
        //Request weather updates
        if(Utilities.isNetworkAvailable(this)) {
        	// The progress dialog is dismissed at the end of a fully successful
        	// GetWeatherJSON or after a failed request; a failed parse leaves it showing.
        	Utilities.showProgressDialog(this);
        	// weatherAdd arrives in doInBackground as uri[0].
        	new GetWeather().execute(weatherAdd);
        } else
        	Utilities.showMessage(this, "You need to be connected to internet to use weather service.", false, "OK", "");
    }
    
	/**
	 * Async Task to make http get call
	 */
    class GetWeather extends AsyncTask<String, String, String> {
    	
    	/**
    	 * Returns the body only on HTTP 200; any other status or exception gives null, which
    	 * onPostExecute treats as "dismiss the progress dialog only".
    	 */
    	@Override
        protected String doInBackground(String... uri) {
            // A new client is created for each request. The whole body is read into memory, and
            // ByteArrayOutputStream.toString decodes it with the platform's default charset.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            
            try {
                HttpGet hget = new HttpGet(uri[0]);
                hget.setHeader("Cache-Control", "no-cache");
                response = httpclient.execute(hget);
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 reads the body. For any other status, the content stream is
                // closed to release the connection and an IOException carrying the reason phrase
                // is thrown. The catch below swallows it, so responseString stays null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
	    		// Every failure ends here, including network errors and the non-200 case above. It
	    		// is logged only when Utilities.debug is set, and the method returns null.
	    		if(Utilities.debug)
	    			Log.d("EDTA", "Couldn't make a successful request!");
            }
            return responseString;
        }
        
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            
            // If the text is not a JSON object, new JSONObject throws JSONException, which lands
            // in the first catch. GetWeatherJSON catches its own exceptions.
            if(response != null) {
            	try {
              	JSONObject jObject  = new JSONObject(response);
            	GetWeatherJSON(jObject);
            	} catch (JSONException e) {
    	    		if(Utilities.debug)
    	    			Log.d("EDTA", "Couldn't successfully parse the JSON response!");
            	} catch (Exception e) {
    	    		if(Utilities.debug)
    	    			Log.d("EDTA", e.getMessage() + "");
            	}
            } else {
            	Utilities.dismissProgressDialog();
            }
        }
    }

    // Handle JSON weather
    public void GetWeatherJSON(JSONObject jObject)
    {
    	JSONArray weatherJSON;
        try {
        	// Expects a response shaped like {"data": {"weather": [day, ...]}}. If the data or
        	// weather key is missing, get throws JSONException, which is caught at the end; the
        	// views then stay unchanged and the dialog stays open.
        	JSONObject dataJSON=(JSONObject)jObject.get("data");
        	weatherJSON = (JSONArray) dataJSON.get("weather");
        	JSONObject dayJSON;
        	
        	// The loop visits every entry but stores only indices 0, 1 and 2, so any further days
        	// are ignored. If fewer than three days arrive, the remaining fields keep what an
        	// earlier run stored, or null on the first run.
        	for (int i = 0; i < weatherJSON.length(); i++) {
        	    dayJSON = weatherJSON.getJSONObject(i);
        	    
        	    // Each key is optional. A missing tempMaxC or weatherCode keeps the old value,
        	    // while a missing weatherDesc sets a single space. The description is the value of
        	    // the first object in the weatherDesc array, so [{"value":"Sunny"}] gives "Sunny".
        	    // A weatherCode of 116 becomes the drawable name day116.
        	    if (i==0) {
            	    if (dayJSON.has("tempMaxC"))
            	    	tempMaxC1 = dayJSON.getString("tempMaxC");
        	    	
            	    if (dayJSON.has("weatherCode"))
            	    	weatherCode1 = "day" + dayJSON.getString("weatherCode");
        	    	
            	    if (dayJSON.has("weatherDesc"))
            	    	weatherDesc1 = dayJSON.getJSONArray("weatherDesc").getJSONObject(0).getString("value");
            	    else 
            	    	weatherDesc1 = " ";
        	    	
        	    }
        	    
        	    // The second day follows the same rules as the first, writing to the fields ending
        	    // in 2.
        	    if (i==1) {
            	    if (dayJSON.has("tempMaxC"))
            	    	tempMaxC2 = dayJSON.getString("tempMaxC");
        	    	
            	    if (dayJSON.has("weatherCode"))
            	    	weatherCode2 = "day" + dayJSON.getString("weatherCode");
        	    	
            	    if (dayJSON.has("weatherDesc"))
            	    	weatherDesc2 = dayJSON.getJSONArray("weatherDesc").getJSONObject(0).getString("value");
            	    else 
            	    	weatherDesc2 = " ";
        	    }
        	    
        	    // The third day follows the same rules, writing to the fields ending in 3.
        	    if (i==2) {
        	    
            	    if (dayJSON.has("tempMaxC"))
            	    	tempMaxC3 = dayJSON.getString("tempMaxC");
        	    	
            	    if (dayJSON.has("weatherCode"))
            	    	weatherCode3 = "day" + dayJSON.getString("weatherCode");
        	    	
            	    if (dayJSON.has("weatherDesc"))
            	    	weatherDesc3 = dayJSON.getJSONArray("weatherDesc").getJSONObject(0).getString("value");
            	    else 
            	    	weatherDesc3 = " ";
            	}
        	}
        	
        	//Set the UI
        	    
            txtTempMaxC1 = (TextView) findViewById(R.id.txtTempMaxC1);
            txtTempMaxC2 = (TextView) findViewById(R.id.txtTempMaxC2);
            txtTempMaxC3 = (TextView) findViewById(R.id.txtTempMaxC3);
            
            imgWeatherCode1 = (ImageButton) findViewById(R.id.imgWeatherCode1);
            imgWeatherCode2 = (ImageButton) findViewById(R.id.imgWeatherCode2);
            imgWeatherCode3 = (ImageButton) findViewById(R.id.imgWeatherCode3);
            
            txtTempMaxC1.setText(tempMaxC1);
            txtTempMaxC2.setText(tempMaxC2);
            txtTempMaxC3.setText(tempMaxC3);

            // getIdentifier turns a name such as day116 into the id of the drawable with that
            // name, if one exists. It returns 0 for an unknown name, and setBackgroundResource(0)
            // removes the background.
            int i1 = getResources().getIdentifier(weatherCode1, "drawable", getPackageName());
            int i2 = getResources().getIdentifier(weatherCode2, "drawable", getPackageName());
            int i3 = getResources().getIdentifier(weatherCode3, "drawable", getPackageName());
            
            imgWeatherCode1.setBackgroundResource(i1);
            imgWeatherCode2.setBackgroundResource(i2);
            imgWeatherCode3.setBackgroundResource(i3);
            
            txtWeatherDesc1.setText(weatherDesc1);
            txtWeatherDesc2.setText(weatherDesc2);
            txtWeatherDesc3.setText(weatherDesc3);
            
    		// This line logs whether or not Utilities.debug is set, unlike the other log calls.
    		// The dialog is closed only on this path, where every step has succeeded.
    		Log.d("EDTA", "JSON Weather handled.");
    		Utilities.dismissProgressDialog();
    		
        }catch (JSONException e) {
    		if(Utilities.debug)
    			Log.d("EDTA", "Couldn't successfully parse the JSON code!");
        }catch (Exception e) {
			// Any other exception is printed, and the dialog stays open. One example is a
			// ClassCastException when data is not an object or weather is not an array.
			e.printStackTrace();
		}
   }
}
