/*
 * Shortens the link for one greeting item through one of three web services and then shows the
 * item. Each button checks connectivity, builds the item's long URL, shows a loading dialog and
 * posts the URL from a new thread. On a successful reply, finishCreateURL stores the short URL on
 * the item, inserts the item into the database, logs message details to a spreadsheet once the
 * device IP is known, opens the item view and finishes the host activity. mActivity and mContext
 * are captured in onCreateView and later read from the worker threads.
 */
package com.bradeto.payamneshan.dialog;

import Model.GlobalValue;
import Model.TItem;
import Model.TPicture;
import Model.TProperty;

import Service.DatabaseHandler;
import Service.Spreadsheets;
import Service.ToastMsg;
import Service.Utility;
import Service.WebServiseUtility;
import Service.fontFace;
import Service.googleLogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.bradeto.payamneshan.R;
import com.bradeto.payamneshan.actView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class dialogUrlShort extends DialogFragment{
	/**
	 * Given only through the one-argument constructor; its url field is overwritten with the short
	 * link just before the item is inserted.
	 */
	TItem defaultItem;
	Activity mActivity;
	Context mContext;
	
	public dialogUrlShort(){}
	
	/**
	 * A system-recreated instance goes through the empty constructor and has no item, which is why
	 * onCreateDialog dismisses a restored dialog.
	 */
	@SuppressLint("ValidFragment")
	public dialogUrlShort(TItem _defaultItem){
		defaultItem = _defaultItem;
	}
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 View v = inflater.inflate(R.layout.fragment_short_url, container, false);
		 mActivity = getActivity();
		 mContext = v.getContext();
		 
		 Toolbar toolbar = (Toolbar) v.findViewById(R.id.my_toolbar); 
	     TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
	     fontFace.instance.setFont(mTitle, mContext.getString(R.string.abc_url_type));
		 
		 Button btnOkGoogleUrl = (Button) v.findViewById(R.id.btnOkGoogleUrl);
		 Button btnOkYon = (Button) v.findViewById(R.id.btnOkYon);
		 Button btnOkPMLink = (Button) v.findViewById(R.id.btnOkPMLink);
		 
		 fontFace.instance.setFont(btnOkGoogleUrl);
		 // All three paths end in finishCreateURL on success and in a toast on failure.
		 btnOkGoogleUrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createGoogle();
				}
			});
		 fontFace.instance.setFont(btnOkYon);
		 btnOkYon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createYon();
				}
			});
		 
		 fontFace.instance.setFont(btnOkPMLink);
		 btnOkPMLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					createPMLink();
				}
			});
		 
		 return v;
	 }
	 /**
	  * Runs on the worker thread that got the reply. The url is assigned before insert so the
	  * stored item carries the short link, and the spreadsheet upload waits inside the IP callback
	  * without delaying the screen change.
	  */
	 private void finishCreateURL(final String short_url){
		 DatabaseHandler db = new DatabaseHandler(mContext);
		 defaultItem.url = short_url;
		 db.TItems.insert(defaultItem);
		 
		// The image source depends on the mode: userpic mode uses the full img value, and every
		// other mode uses thumbs.
		final TPicture.picture_mode imgMode = TPicture.picture_mode.getValue(defaultItem.img_mode);
		final String background_image = GlobalValue.getModePictureStr(imgMode, (imgMode == TPicture.picture_mode.userpic)?defaultItem.img:defaultItem.thumbs);
		// True only when voice is non-null and non-empty.
		final boolean isVoice = defaultItem.voice != null && !defaultItem.voice.isEmpty();
			
		Utility.getCurrentIP(new Utility.getCurrentIpListener() {
				
			@Override
			public void callback(String ip) {
				String messageUserIP =TProperty.get(TProperty.PROPERTY.USER_EMAIL) + "," +ip;
				String imageIcon = TProperty.get(TProperty.PROPERTY.USER_PICTURE_URL);
				
				Spreadsheets.saveMessageInfo(short_url, messageUserIP, imageIcon, background_image, isVoice, defaultItem.link);
				}
			});
			
		 Intent i= new Intent(mContext, actView.class);
		 i.putExtra("id", defaultItem.id);
		 startActivity(i);
		 
		 // Closes the activity hosting this dialog, so the item view replaces it.
		 mActivity.finish();
	 }
	 /**
	  * Sends the item URL built with the last ObjectToUrl flag set. The reply must be JSON with
	  * status and message fields; "success" leads to finishCreateURL with the url field, and any
	  * other status toasts the server's message.
	  */
	 private void createPMLink() {
		if (!WebServiseUtility.isDeviceOnline(mContext)) {
			ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
		} else {
			
				final String URL = TItem.ObjectToUrl(defaultItem, false,true);
				final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
				dialogLoad.show(getFragmentManager(), "tag");
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Deletes that fixed prefix wherever it occurs, so only the remaining part
						// of the item URL is posted as longUrl.
						String newUrl = URL.replace("dl.greetings-app.example/index.html", "");
						
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost monitorRequest = new HttpPost("https://shortlinks.example/api/saveUrl");
						  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						  nameValuePairs.add(new BasicNameValuePair("longUrl", newUrl));
						  nameValuePairs.add(new BasicNameValuePair("wishUrl", ""));
						  try {
						     monitorRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						     
						     HttpResponse httpResponse = httpclient.execute(monitorRequest);
						     
						     InputStream inputStream = httpResponse.getEntity().getContent();

			     		//convert inputstream to string
			     		String result = "";
			     		String line = "";
			     		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			     		while ((line = bufferedReader.readLine()) != null)
			     			result += line;

			     		inputStream.close();

		     			JSONObject jsonObj = new JSONObject(result);

		     			// getString throws when status or message is absent, which sends control
		     			// to the catch block; optString yields an empty string when url is absent.
		     			String status = jsonObj.getString("status");
		     			String message = jsonObj.getString("message");
		     			String url = jsonObj.optString("url");
		     			
		     			if(status.equals("success")){
		     				finishCreateURL(url);
		     			}else{
		     				ToastMsg.showInThread(mActivity, message);
		     			}
		     			
						// Reached after both outcomes; on success the view activity has already
						// been started.
						dialogLoad.dismiss();

					} catch (Exception ex) {
						dialogLoad.dismiss();
						ToastMsg.showInThread(mActivity, "1043 : Save message error \n" + ex.getMessage());
					}
						}
					}
				).start();
			}
		}
	 private void createYon() {
		if (!WebServiseUtility.isDeviceOnline(mContext)) {
			ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
		} else {
			
				final String URL = TItem.ObjectToUrl(defaultItem, false,false);
				final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
				dialogLoad.show(getFragmentManager(), "tag");
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpClient httpclient = new DefaultHttpClient();
						HttpPost monitorRequest = new HttpPost("https://api.yon.ir/");
						  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						  nameValuePairs.add(new BasicNameValuePair("url", URLEncoder.encode("http://" + URL)));
						  nameValuePairs.add(new BasicNameValuePair("wish", ""));
						  nameValuePairs.add(new BasicNameValuePair("language", "en"));
						  try {
						     monitorRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						     
						     HttpResponse httpResponse = httpclient.execute(monitorRequest);
						     
						     InputStream inputStream = httpResponse.getEntity().getContent();

			     		//convert inputstream to string
			     		String result = "";
			     		String line = "";
			     		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			     		while ((line = bufferedReader.readLine()) != null)
			     			result += line;

			     		inputStream.close();

		     			JSONObject jsonObj = new JSONObject(result);

		     			if(jsonObj.getString("status").toLowerCase().equals("true")){
		     				String output = jsonObj.getString("output");
		     				String short_url = "http://yon.ir/" + output;

		     				finishCreateURL(short_url);
		     			}else{
		     				// Any other status, for example "false", shows a generic error instead
		     				// of the server's text.
		     				ToastMsg.showInThread(mActivity, mActivity.getString(R.string.abc_error_create_url));
		     			}
		     			
						dialogLoad.dismiss();

					} catch (Exception ex) {
						dialogLoad.dismiss();
						ToastMsg.showInThread(mActivity, "1043 : Save message error \n" + ex.getMessage());
					}
						}
					}
				).start();
			}
		}
	 /**
	  * Also needs googleLogin.checkLoginWithGoogle to return true; otherwise this method does
	  * nothing further. The OAuth token is fetched on the worker thread because
	  * GoogleAuthUtil.getToken blocks and must not run on the main thread. The JSON reply's "id"
	  * field holds the short URL.
	  */
	 private void createGoogle() {
		if (!WebServiseUtility.isDeviceOnline(mContext)) {
			ToastMsg.show(mContext, getString(R.string.abc_error_internet_connection));
		} else {
			if(googleLogin.checkLoginWithGoogle(mActivity)){
				final String URL = TItem.ObjectToUrl(defaultItem, false,false);
				final dialogLoading dialogLoad = new dialogLoading(R.string.abc_loading);
				dialogLoad.show(getFragmentManager(), "tag");
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String email = TProperty.get(TProperty.PROPERTY.USER_EMAIL);
							String token = fetchToken(mActivity,email);
							// A null token means fetchToken has already started the consent screen
							// or shown an error, so only the loading dialog is closed.
							if(token != null){
								// It worked!
						        
						        String result = "";
						        
						        
						        String postData = "{'longUrl': '"+URL+"'}";
						        HttpClient httpclient = new DefaultHttpClient();
						        HttpPost mHttpPost = new HttpPost("https://www.googleapis.com/urlshortener/v1/url");
						        mHttpPost.addHeader("Content-type", "application/json");
						        mHttpPost.addHeader("Authorization", "Bearer " + token);
						        mHttpPost.setEntity(new StringEntity(postData));
						        HttpResponse httpResponse = httpclient.execute(mHttpPost);
						        InputStream inputStream = httpResponse.getEntity().getContent();
						        
						        //convert inputstream to string
				        		String line = "";
				        		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				        		while ((line = bufferedReader.readLine()) != null)
				        			result += line;

				        		inputStream.close();

				        		JSONObject jsonObj = new JSONObject(result);
				        		
				        		String short_url = jsonObj.getString("id");
				        		// Unlike the other two paths, the loading dialog closes before
				        		// finishCreateURL runs.
				        		dialogLoad.dismiss();
				        		finishCreateURL(short_url);
								
								
						        
							}else{
								dialogLoad.dismiss();
							}
							
						} catch (Exception ex) {
							dialogLoad.dismiss();
							ToastMsg.showInThread(mActivity, "1017 : Save message error \n" + ex.getMessage());
						}
					}
				}).start();
			}
		}
	}
	 /**
	  * Returns the token or null. UserRecoverableAuthException must be caught before
	  * GoogleAuthException because it is a subclass of it. IOException is not caught here, so the
	  * caller's catch shows it with code 1017.
	  */
	 protected String fetchToken(Activity activity, String mEmail) throws IOException {
		  try {
					return GoogleAuthUtil.getToken(activity, mEmail, GlobalValue.SCOPE);
		  } catch (UserRecoverableAuthException userAuthEx) {
		      // Start the user recoverable action using the intent returned by
		      // getIntent()
		      activity.startActivityForResult(
		          userAuthEx.getIntent(),
		          googleLogin.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
		      	
		      return null;
		  } catch (GoogleAuthException googleAuthEx) {
			  ToastMsg.showInThread(activity, "1018 : google Authorize problem");
			  return null;
		  }
	  }	
		
	 @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     Dialog dialog = super.onCreateDialog(savedInstanceState);
	     // Restored by the system, it has lost its listener and what it was given: it closes.
	     if (savedInstanceState != null) dismiss();
	     // Must run before the dialog's content is set, as Android requires for requestFeature;
	     // the layout supplies its own toolbar title.
	     dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	  
	     return dialog;
	 }
}
