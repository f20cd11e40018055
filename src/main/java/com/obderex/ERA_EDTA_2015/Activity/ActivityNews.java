/*
 * Shows conference news as a list built from an RSS feed and opens a tapped item in
 * ActivityNewsWebView. onCreate fills in the shared header and wires its back and home buttons,
 * both leading to ActivityHome. When the network is available it shows a progress dialog and
 * starts GetXML. GetXML downloads the feed off the UI thread and hands the body, or null, to
 * onPostExecute. onPostExecute calls DisplayXMLFeed, which turns each item element into a map,
 * binds the maps to the list and closes the dialog. onNewsClick reads a row's title and link back
 * from its TextViews and passes them on as intent extras.
 */
package com.obderex.ERA_EDTA_2015.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Helper.XMLParser;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityNews extends Activity {

	/**
	 * Each element with this tag becomes one list row; the other keys are both child element names
	 * and the HashMap keys the adapter reads.
	 */
	static final String KEY_ITEM = "item"; // parent node
	static final String KEY_ITEM_TITLE = "title";
	static final String KEY_ITEM_LINK = "link";
	static final String KEY_ITEM_PUBDATE = "pubDate";

	/**
	 * A JVM system property named era.rssUrl replaces the built-in feed address when set.
	 */
	static final String RSS_URL = System.getProperty("era.rssUrl", "https://feeds.feedburner.com/Era-edtaCongress2015?format=xml");

	TextView txtNoNet;
	private RelativeLayout lytHeader;
	private LinearLayout btnLeft;
	private LinearLayout btnRight;
	private TextView txtHeaderTitle;

	@TargetApi(Build.VERSION_CODES.FROYO)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);

		txtNoNet = (TextView) findViewById(R.id.txtNoNet);
		// The check is made once, before any request, and decides at the end of onCreate whether
		// the feed is fetched at all.
		boolean isOnline = Utilities.isNetworkAvailable(this);

		LayoutInflater inflater = (LayoutInflater) this.getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lytHeader = (RelativeLayout) findViewById(R.id.lytHeader);
		// Inflating with attachToRoot true puts the header's views inside lytHeader, so the
		// findViewById calls for the buttons and title below only find them after this line.
		inflater.inflate(R.layout.header, lytHeader, true);

		btnLeft = (LinearLayout) findViewById(R.id.btnLeft);
		btnRight = (LinearLayout) findViewById(R.id.btnRight);

		txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
		txtHeaderTitle.setText("News");

		btnLeft.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the touch stream coming to this listener, so
				// the later ACTION_UP arrives; other actions return false and leave the background
				// as it is.
				boolean returnValue = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnLeft.setBackgroundResource(R.drawable.edta_nav_back_pressed);
					returnValue = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);

					btnLeft.setBackgroundResource(R.drawable.edta_nav_back);
					returnValue = true;
				}
				return returnValue;

			}

		});

		// The home button follows the same press-then-release pattern and also opens ActivityHome.
		btnRight.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean returnValue = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btnRight.setBackgroundResource(R.drawable.edta_nav_home_pressed);
					returnValue = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
					startActivity(intent);

					btnRight.setBackgroundResource(R.drawable.edta_nav_home);
					returnValue = true;
				}
				return returnValue;

			}

		});

		if (isOnline) {
			txtNoNet.setVisibility(View.GONE);
			// The dialog is closed in DisplayXMLFeed on success, or in onPostExecute on a null
			// result or a parse failure.
			Utilities.showProgressDialog(ActivityNews.this);
			new GetXML().execute(RSS_URL);
		} else {
			txtNoNet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes the feed URL as its only parameter and yields the response body as a String, or null
	 * on any failure.
	 */
	class GetXML extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				// Only a 200 response is read; any other status closes the content stream and
				// throws, and the catch below turns that into a null result.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// toString decodes the bytes with the platform default charset.
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				if (Utilities.debug)
					Log.d("EDTA", "Couldn't make a successful request!");
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread, so DisplayXMLFeed can touch views here.
			super.onPostExecute(result);
			// A null result leaves the list empty. A feed that cannot be read closes the dialog and
			// tells the user.
			if (result != null) {
				try {
					DisplayXMLFeed(result);
				} catch (Exception e) {
					if (Utilities.debug)
						Log.d("EDTA", e.getMessage() + "");
					Utilities.dismissProgressDialog();
					Utilities.Message(ActivityNews.this, "Something went wrong, please try again. If the problem persists, please visit the Digital Service Area for assistance.");
				}
			} else {
				Utilities.dismissProgressDialog();
			}
		}
	}

	/**
	 * pView is a row from list_item_news; the adapter in DisplayXMLFeed put the title in txtNews
	 * and the link in txtNewsURL.
	 */
	public void onNewsClick(View pView) {
		String newsTitle = ((TextView) pView.findViewById(R.id.txtNews)).getText().toString();
		String newsURL = ((TextView) pView.findViewById(R.id.txtNewsURL)).getText().toString();

		Log.d("EDTA", "Going to see the NEWS");
		Intent in = new Intent(getApplicationContext(), ActivityNewsWebView.class);
		// ActivityNewsWebView reads the "link" extra, so these keys must stay in step with it.
		in.putExtra("title", newsTitle);
		in.putExtra("link", newsURL);
		startActivity(in);
	}

	public void DisplayXMLFeed(String result) {

		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		String xml = result;
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(xml);
		// Matches item elements at any depth, in document order; a feed with no items gives an
		// empty list.
		NodeList nl = doc.getElementsByTagName(KEY_ITEM);
		for (int i = 0; i < nl.getLength(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Node item = nl.item(i);

			NodeList children = item.getChildNodes();

			// Only direct children are checked, and a repeated child name overwrites the earlier
			// value; for example, an item with title A and link L gives the map {title=A, link=L}.
			for (int j = 0; j < children.getLength(); j++) {
				if (children.item(j).getNodeName().equals(KEY_ITEM_TITLE))
					map.put(KEY_ITEM_TITLE, children.item(j).getTextContent());
				if (children.item(j).getNodeName().equals(KEY_ITEM_LINK))
					map.put(KEY_ITEM_LINK, children.item(j).getTextContent());
				if (children.item(j).getNodeName().equals(KEY_ITEM_PUBDATE))
					map.put(KEY_ITEM_PUBDATE, children.item(j).getTextContent());
			}
			// The map is added even when no child matched, so every item element yields exactly
			// one row.
			menuItems.add(map);
		}

		// pubDate is stored in each map but is not in the from array, so only title and link are
		// shown.
		ListAdapter adapter = new SimpleAdapter(this, menuItems, R.layout.list_item_news, new String[] {
				KEY_ITEM_TITLE, KEY_ITEM_LINK }, new int[] { R.id.txtNews, R.id.txtNewsURL });
		ListView lv = (ListView) findViewById(R.id.lstNews);
		lv.setAdapter(adapter);
		// On success, the progress dialog shown in onCreate is dismissed after the list has its adapter.
		Utilities.dismissProgressDialog();

	}
}
