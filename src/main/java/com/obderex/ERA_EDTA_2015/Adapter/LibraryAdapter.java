/*
 * Builds the library rows, one for each order. Each row looks up the order's talk, speaker and
 * material in the local database, adds the talk to the library if it is missing, and sets the PDF
 * and email buttons from whether a local PDF file exists. Touching the PDF button either opens the
 * file or starts a request chain: CheckTheSessionGet fetches the profile. On 200 it runs
 * DownloadThePDFGet; on 401 it runs RequestUserLoginPost, which then runs the download. The touch
 * handler and the download task share the pdfName and materialId fields, and a finished download
 * refreshes the list so the row switches to View PDF.
 */
package com.obderex.ERA_EDTA_2015.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.obderex.ERA_EDTA_2015.Helper.DatabaseHelper;
import com.obderex.ERA_EDTA_2015.Helper.SecurePreferences;
import com.obderex.ERA_EDTA_2015.Helper.Utilities;
import com.obderex.ERA_EDTA_2015.Model.Materials;
import com.obderex.ERA_EDTA_2015.Model.Order;
import com.obderex.ERA_EDTA_2015.Model.Speakers;
import com.obderex.ERA_EDTA_2015.Model.Talks;
import com.obderex.ERA_EDTA_2015.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class LibraryAdapter extends ArrayAdapter<Order> {

	final ArrayList<Order> list;
	/**
	 * Root of external storage; PDFs live in its obderex/eraedta2015 subfolder, both when checking
	 * for a file and when saving one.
	 */
	final String extStorageDirectory = Environment.getExternalStorageDirectory()
			.toString();
	/**
	 * The PDF touch handler writes pdfName and materialId, and DownloadThePDFGet reads them when
	 * it runs later, so they hold the most recently touched row's material.
	 */
	String pdfName = "", pdfURL, materialId = "";
	/**
	 * Shared across calls and reassigned on every getView, first from the order, then from the
	 * talk row.
	 */
	int talkId;

	public LibraryAdapter(Context context, int textViewResourceId,
			ArrayList<Order> objects) {
		super(context, textViewResourceId, objects);
		list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.list_item_library, parent, false);
		}

		Order order = list.get(position);

		talkId = order.getTalk_id();

		Button btnEmail = (Button) row.findViewById(R.id.btnEmail);
		Button btnFollowSpeaker, btnAskQuestion, Webcast, PDF;
		btnFollowSpeaker = (Button) row.findViewById(R.id.btnFollowSpeaker);
		btnAskQuestion = (Button) row.findViewById(R.id.btnAskQuestion);

		PDF = (Button) row.findViewById(R.id.btnPDF);
		Webcast = (Button) row.findViewById(R.id.btnWebcast);

		TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
		TextView txtTimeFrom = (TextView) row.findViewById(R.id.txtTimeFrom);
		TextView txtTimeTo = (TextView) row.findViewById(R.id.txtTimeTo);
		TextView title = (TextView) row.findViewById(R.id.txtTalkName);
		TextView txtSpeaker = (TextView) row.findViewById(R.id.txtSpeakerName);

		DatabaseHelper db = new DatabaseHelper(getContext());
		// Only the first matching talk is used; if none matches, the whole block below is skipped
		// and the row is returned as inflated or recycled.
		ArrayList<Talks> talk = db.getThatTalk(talkId);

		if (talk.size() > 0) {
			// An allow_q_a value of 0 hides the question button and makes it unclickable.
			if (talk.get(0).getAllow_q_a() == 0) {
				btnAskQuestion.setVisibility(View.INVISIBLE);
				btnAskQuestion.setClickable(false);
			}

			talkId = talk.get(0).getTalk_id();

			DatabaseHelper lib1 = new DatabaseHelper(getContext());
			boolean inLibrary = lib1.isItInLibrary(talkId);
			lib1.close();

			// Just showing a row makes sure its talk is in the library, stored with this order's
			// id.
			if (!inLibrary) {

				DatabaseHelper lib2 = new DatabaseHelper(getContext());
				lib2.addToLibrary(talkId, order.getOrder_id());
				lib2.close();

			}

			int speakerId = talk.get(0).getSpeaker_id();

			DatabaseHelper db2 = new DatabaseHelper(getContext());
			ArrayList<Speakers> speaker = db2.getThatSpeaker(speakerId);

			// A speaker id with no speaker row (e.g. 0) shows no name.
			String speakerName = speaker.isEmpty() ? "" : speaker.get(0).getLast_name() + " "
					+ speaker.get(0).getName();

			db2.close();

			String talkTitle = talk.get(0).getTitle();
			// The text "null" is treated as a missing title and shown as blank.
			if (talkTitle.equals("null"))
				talkTitle = "";

			String startTime = talk.get(0).getStart_time();
			String endTime = talk.get(0).getEnd_time();

			// Closed only here, after every read through the helper opened before the talk lookup.
			db.close();

			// Click handlers read the order from these tags rather than from a position, so each
			// button acts on the order it currently displays.
			row.setTag(order);
			Webcast.setTag(order); // set that order for video button
			btnAskQuestion.setTag(order); // set that order for a question
			btnFollowSpeaker.setTag(order); // set that order for a follow
											// speaker button
			btnEmail.setTag(order); // set that order for an e-mail
			PDF.setTag(order); // set that order for a download PDF
								// button
			title.setText(talkTitle);
			txtSpeaker.setText(speakerName);

			try {

				// Stored times use this full pattern, and only the clock part is shown; a time of
				// 14:05:00 displays as 14:05.
				SimpleDateFormat toFullDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date timeStart = toFullDate.parse(startTime);
				Date timeEnd = toFullDate.parse(endTime);

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String shortTimeStart = sdf.format(timeStart), shortTimeEnd = sdf
						.format(timeEnd);

				txtTimeFrom.setText(shortTimeStart);
				txtTimeTo.setText(shortTimeEnd);

				// The date is shown day first and ends with a dot.
				SimpleDateFormat sdd = new SimpleDateFormat("dd.MM.yyyy.");
				String shortDateSession = sdd.format(timeStart);

				txtDate.setText(shortDateSession);

			} catch (ParseException e2) {
				e2.printStackTrace();
			}

			DatabaseHelper matExists = new DatabaseHelper(getContext());
			boolean matExist = matExists.isItInMaterials(talkId);
			matExists.close();

			DatabaseHelper speakFollowed = new DatabaseHelper(getContext());
			boolean speakerFollowed = speakFollowed
					.isThatSpeakerFollowed(speakerId);
			speakFollowed.close();

			// change the follow speaker button, depends if user already follows
			// this speaker
			btnFollowSpeaker
					.setBackgroundResource(speakerFollowed ? R.drawable.unfollow_speaker
							: R.drawable.follow_speaker);

			// With a material row, PDF is enabled, and email is enabled only when the file below
			// exists.
			if (matExist) {
				PDF.setTextColor(Color.BLACK);
				PDF.setClickable(true);
				btnEmail.setTextColor(Color.BLACK);

				DatabaseHelper getMaterial = new DatabaseHelper(getContext());
				ArrayList<Materials> material = getMaterial.getThatMaterial(talkId);
				getMaterial.close();
				
				// This local name only serves the existence check; the pdfName field used by the
				// download is set in the touch handler.
				String pdfName = material.get(0).getTitle() + ".pdf";

				// The local copy is the material title plus ".pdf" under obderex/eraedta2015 on
				// external storage. Whether that file exists decides between View and Download,
				// and whether email is clickable.
				File pdfFile = new File(extStorageDirectory, "obderex/eraedta2015/" + pdfName);

				if (pdfFile.exists()) {
					PDF.setText("View PDF");
					btnEmail.setClickable(true);
				} else {
					PDF.setText("Download PDF");
					btnEmail.setClickable(false);
				}
			} else {
				PDF.setText("PDF not available");
				PDF.setTextColor(Color.LTGRAY);
				PDF.setClickable(false);
				btnEmail.setTextColor(Color.LTGRAY);
				btnEmail.setClickable(false);
				// Removing the listener keeps a recycled row from carrying a handler from a row
				// that had material.
				PDF.setOnTouchListener(null);

			}

			// The listener is attached only when material exists, on every getView, replacing any
			// earlier one.
			if (matExist)
				PDF.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean handledHere = false;
						// The order comes from the button's tag, set per row above, so the action
						// targets the touched row's material, and whether its file is there decides
						// between download and view.
						DatabaseHelper getMaterial = new DatabaseHelper(getContext());
						ArrayList<Materials> material = getMaterial.getThatMaterial(((Order) v.getTag()).getTalk_id());
						getMaterial.close();

						File pdfFile = new File(extStorageDirectory, "obderex/eraedta2015/" + material.get(0).getTitle() + ".pdf");
						// Whether the file exists is checked again on each touch event, so a file
						// that finished downloading makes the next tap open it.
						boolean downloadPDF = !pdfFile.exists();
						// Returning true for ACTION_DOWN is what keeps the following ACTION_UP
						// coming to this listener; the download runs only on release.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							handledHere = true;
							if (downloadPDF)
								PDF.setText("Please Wait");
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							handledHere = true;
							if (downloadPDF) {
								if(Utilities.isNetworkAvailable(getContext())){
								pdfName = material.get(0).getTitle()
										+ ".pdf";
								
								// Both fields are set before the chain starts because
								// DownloadThePDFGet reads them only when it runs.
								materialId = String.valueOf(material.get(0).getMaterial_id());
								// The chain starts with a session check instead of the download,
								// so an expired session can be renewed first.
								new CheckTheSessionGet().execute("whatever");
								} else
									Utilities.Message(getContext(), "Please go online to download the material.");
							} else {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// The file is handed to whatever app takes ACTION_VIEW for the
								// application/pdf type.
								Uri uri = Uri.fromFile(pdfFile);
								intent.setDataAndType(uri, "application/pdf");
								getContext().startActivity(intent);

							}

						}
						return handledHere;
					}
				});

		}

		return row;
	}

	/**
	 * Only logs whether external storage can be read and written; nothing is returned, and the
	 * download goes on either way.
	 */
	private void checkExternalMedia() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Can't read or write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		Log.d("EDTA", "External Media: readable = " + mExternalStorageAvailable
				+ ", writable = " + mExternalStorageWriteable);
	}

	/**
	 * Compares canonical paths, so names containing ".." or symbolic links resolve before the
	 * check. The trailing separator stops a sibling folder from matching: for base
	 * "/s/eraedta2015/", the file "/s/eraedta2015x/a.pdf" does not start with it.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	public class DownloadThePDFGet extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			// The material id comes from the field set by the touch handler, not from a task
			// argument.
			String url = Utilities.addressMain + "materials/" + materialId
					+ "/download?eventSlug=" + Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			String result = null;
			HttpResponse response;

			try {
				HttpGet httpget = new HttpGet(url);
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Content-type", "application/json");

				String myCookie = SecurePreferences.getString("myCookie");
				// Sent under the key myCookie; CheckTheSessionGet sets no Cookie header of its
				// own.
				httpget.setHeader("Cookie", myCookie);

				response = httpclient.execute(httpget);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

					checkExternalMedia();

					File destination = new File(extStorageDirectory,"obderex/eraedta2015");

					destination.mkdir();

					// mkdirs also creates any missing parent folders, which mkdir alone does not.
					destination.mkdirs();

					File fileDown = new File(destination, pdfName);

					// A title that resolves outside the folder throws here; the outer catch leaves
					// the result null, so onPostExecute does nothing.
					if (!isInsideFolder(destination, fileDown))
						throw new IOException("Invalid file name: " + pdfName);

					try {
						fileDown.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					try {

						FileOutputStream fileOut = new FileOutputStream(fileDown);

						InputStream in = response.getEntity().getContent();

						byte[] buffer = new byte[1024];
						int len1 = 0;
						// Copies in chunks of up to 1024 bytes until read returns 0 or -1.
						while ((len1 = in.read(buffer)) > 0) {
							fileOut.write(buffer, 0, len1);

						}
						fileOut.close();

						result = "success";
					} catch (Exception e) {
						e.printStackTrace();
						fileDown.delete();
						result = "success";
					}

				} else if (statusLine.getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					result = out.toString();
				} else {
					// Any other status throws into the outer catch, which logs and returns null.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				Log.d("EDTA", "Couldn't make a successful request!");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);

			if (response != null) {
				try {
					if (Utilities.debug == true)
						Log.d("EDTA", response);

					// Refreshing the list re-runs getView, which now finds the saved file and
					// labels the button View PDF.
					if (response.equals("success"))
						notifyDataSetChanged();
					else {
						@SuppressWarnings("unused")
						JSONArray resultReset = new JSONArray(response);
					}

				} catch (Exception e) {
					Log.d("EDTA", "" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Logs in again with the stored username and password, then starts the download if the login
	 * answered 200.
	 */
	class RequestUserLoginPost extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			String url = Utilities.addressMain + "login?eventSlug=" + Utilities.eventSlug;

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			String result = null;
			HttpResponse response = null;

			try {
				String username = SecurePreferences.getString("username"),
						password = SecurePreferences.getString("password");

				Map<String, String> data = new HashMap<String, String>();

				data.put("eventSlug", Utilities.eventSlug);
				data.put("password", password);
				data.put("email", username);
				// The JSON body has the keys eventSlug, password and email; the email value is the
				// stored "username".
				String json = new GsonBuilder().create().toJson(data,
						Map.class);

				StringEntity robot = new StringEntity(json, "UTF-8");

				httppost.setEntity(robot);
				httppost.setHeader("Accept", "application/json");
				httppost.setHeader("Content-type", "application/json");

				response = httpclient.execute(httppost);

				// grab the cookie
				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();
				Log.d("EDTA", "Get the HTTP status " + statusLine.getStatusCode());

				// Only a 200 gives a non-null result, and only a non-null result starts the
				// download in onPostExecute.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();

					result = out.toString();
					Log.d("EDTA", "HTTP status SC_OK");
				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (Exception e) {
				Log.d("EDTA", "Couldn't make a successful request! " + e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);

			if (response != null) {
				try {

					Log.d("EDTA", "Logged back in.");
					new DownloadThePDFGet().execute("gimme");

				} catch (Exception e) {
					Log.d("EDTA", "" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Checks whether the session still works by fetching the profile. A 200 runs the download, and
	 * a 401 runs the login instead.
	 */
	public class CheckTheSessionGet extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			String url = Utilities.addressMain + "profile?eventSlug=" + Utilities.eventSlug;
			HttpClient httpclient = new DefaultHttpClient();
			String result = null;
			HttpResponse response;

			try {
				HttpGet httpget = new HttpGet(url);
				response = httpclient.execute(httpget);

				// grab the cookie
				Utilities.StoreRestoreTheSession(response);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();

					result = out.toString();
				} else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					// For a 401 the result stays null, so this task's onPostExecute starts
					// nothing; the login task starts the download itself.
					new RequestUserLoginPost().execute("whatever");
				} else {
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (Exception e) {
				Log.d("EDTA", "Couldn't make a successful request!");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String response) {

			super.onPostExecute(response);

			if (response != null) {
				try {

					Log.d("EDTA", response);

					// The profile body is only logged; any non-null response leads to the
					// download.
					new DownloadThePDFGet().execute("gimme");

				} catch (Exception e) {
					Log.d("EDTA", "" + e.getMessage());
				}
			}
		}
	}

}
