/*
 * Opens the payment page for an order inside a WebView and returns to the dashboard when the page
 * reaches a result. onCreate builds a form body from the order extras, encoding each value with
 * encode. It posts the body to a Romanian or English page chosen by the device language, then
 * watches each loaded resource URL for a failed, success or pending path. Either outcome shows a
 * toast and restarts DashboardActivity in a new task with newOrder set. Back returns to
 * OrderProfileActivity, and any pause finishes the activity, so the page is not kept once the user
 * leaves it.
 */
package com.obdaro.erovinieta;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class PaymentActivity extends Activity implements Serializable  {
	private WebView webView;
	private static final long serialVersionUID = 1L;
	
	public static DatabaseAdapter mDbHelper;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.pay_webview);
	        
	        mDbHelper = new DatabaseAdapter(this.getApplicationContext());
	        
	        //disabling sleeping mode while the webView is opened.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        webView = (WebView) findViewById(R.id.webpay);
	        WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setBuiltInZoomControls(true);

	        setContentView(webView);
	        
	        Bundle extras = getIntent().getExtras();
	        // A missing extra is sent as the text null, since encode passes it through
	        // String.valueOf; device and tag are fixed values.
	        final String postData = "token="+encode(extras.getString("userToken"))
	        		+"&profileID="+encode(extras.getString("profileID"))
	        		+"&categoryID="+encode(extras.getString("categoryID"))
	        		+"&priceID="+encode(extras.getString("priceID"))
	        		+"&startDate="+encode(extras.getString("startDate"))
	        		+"&vehicleNo="+encode(extras.getString("vehicleNo"))
	        		+"&chasisNo="+encode(extras.getString("chasisNo"))
	        		+"&vehicleCountry="+encode(extras.getString("vehicleCountry"))
	        		+"&device=android"
		    		+"&tag=emission";

	        webView.setWebViewClient(new WebViewClient() {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					  return false;
				}

				// onLoadResource sees each resource request, not only page loads, and the
				// substring match catches the result path wherever it appears in the URL.
				public void onLoadResource(WebView view, String url) {
					if(url.contains("/mobile/failed")) {
						Toast.makeText(getApplicationContext(), PaymentActivity.this.getResources().getString(R.string.orderDeclined), Toast.LENGTH_LONG).show();
						Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
						dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						dash.putExtra("newOrder", true);
						startActivity(dash);
						finish();
					} else if(url.contains("/mobile/success") || url.contains("/mobile/pending")) {
						Toast.makeText(getApplicationContext(), PaymentActivity.this.getResources().getString(R.string.orderPlaced), Toast.LENGTH_LONG).show();
						Intent dash = new Intent(getApplicationContext(), DashboardActivity.class);
						dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						dash.putExtra("newOrder", true);
						startActivity(dash);

						finish();
					}
				}
            });
	        String url;
	        // Only the Romanian language code picks the Romanian page; every other locale gets the
	        // English one.
	        if("ro".equals(Locale.getDefault().getLanguage()))
				url = "https://www.payportal.example/ro/apps/payment";
			else
				url = "https://www.payportal.example/en/apps/payment";
	        webView.postUrl(url,EncodingUtils.getBytes(postData, "BASE64"));
	}

	// Form-encodes a single POST value so it cannot add or alter other parameters.
	private static String encode(String value) {
		try {
			// For example a b&c becomes a+b%26c, so the ampersand cannot start a new parameter.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	public void onBackPressed() {
		Intent dash = new Intent(getApplicationContext(), OrderProfileActivity.class);
		dash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(dash);

		finish();
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means switching apps or leaving the screen ends the payment
        // page.
        finish();
    }
   
}
