package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Server {
	// Singleton :
	private static Server server;

	// Current post task
	private postData postDataInstance;

	// Last connection status :
	public boolean lastNetworkTest = false;

	// Cache server url :
	private String analyticURL = "";

	// Cache context :
	private Context context;

	// Singleton constractor :
	private Server(Context context) {
		this.context = context;
	}

	// Singleton :
	public static Server getInstance(Context context) {
		// Only the context from the first call is kept. Contexts passed to later calls are
		// ignored.
		if (server == null)
			server = new Server(context);

		return server;
	}

	public void setAnalyticURL(String url) {
		analyticURL = url;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network means there is no connection, so this reports false.
		lastNetworkTest = activeNetwork != null
				&& activeNetwork.isConnected();
		return lastNetworkTest;
	}

	public void post(String msg) {
		// Nothing is sent until a non-empty URL has been set.
		if (!"".equals(analyticURL)) {
			// Drop the reference to the previous task
			if (postDataInstance != null) {
				// Clearing the reference does not cancel the earlier task; it may still be
				// running.
				postDataInstance = null;
			}

			postDataInstance = new postData();
			postDataInstance.execute(msg);
		}
	}

	// background process for post message
	private class postData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... counter_name) {
			// Build the form data with the counter name
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					1);

			nameValuePairs.add(new BasicNameValuePair("counter_name",
					counter_name[0]));
			String result = "fail";

			// try to post the data to the analytics url

			try {
				// Create the http client :
				HttpClient httpclient = new DefaultHttpClient();

				// Post request to the analytics url :
				HttpPost httppost = new HttpPost(analyticURL);

				// add data (nameValuePairs holds the data) as a Url encoded
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Get a response
				HttpResponse response = httpclient.execute(httppost);

				// get response entity
				HttpEntity entity = response.getEntity();
				// get the content
				entity.getContent();

				// On success this holds the status line text, e.g. "HTTP/1.1 200 OK".
				result = response.getStatusLine().toString();

				// Release the connection of this post's client
				httpclient.getConnectionManager().shutdown();

			} catch (Exception e) {
				// Any exception, including a bad URL or no network, ends as "fail" and is not
				// rethrown.
				result = "fail";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
}
