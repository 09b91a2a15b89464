/*
 * Checks connectivity first, and when Misc.IFInternetConnection reports none it shows a long toast
 * and stops there, leaving the layout with no page loaded. Otherwise it reads route, partner,
 * customer, unsynced-image count and image type from the intent extras, builds a query-string
 * address for the remote gallery page, and loads it in a WebView with JavaScript enabled, toasting
 * any load error.
 */
package com.calnenia.photos;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calnenia.GenericActivity;
import com.calnenia.R;
import com.calnenia.services.Log;
import com.calnenia.tools.Misc;

/**
 * This class is to show the images of the current customer directly from the remote gallery site.
 */
public class GalleryWebView extends GenericActivity {

	
	private int routeId;
	private int partnerId;
	private int customerId;
	private int imagesNotSync;
	private boolean hasInternet;
	private String route;
	private WebView webViewGallery;
	Context context;
	private int typeImage;
	

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.photo_gallery_web_view);
        
        context = this;
        // The flag starts true and only the connectivity check below clears it; every later step
        // runs only while it stays true.
        hasInternet = true;
        
        //validate the internet connection before to show the gallery
        if(!Misc.IFInternetConnection(context))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.MSG_NO_INTERNET), Toast.LENGTH_LONG).show();
			hasInternet = false;
		}
        
		if(hasInternet)
		{		
        
	        //Obtain the received parameters
			Bundle parameters = getIntent().getExtras();
	  
			// Without extras, route stays null and every id keeps its default of 0.
			if (parameters != null)
			{
				routeId = parameters.getInt("route");
				partnerId = parameters.getInt("partner");
				customerId = parameters.getInt("customer");
				imagesNotSync = parameters.getInt("notSyncImages");
				typeImage = parameters.getInt("typeImage");
				
				// The type parameter is fixed at 0. The other values come from Bundle.getInt,
				// which gives 0 for a missing key, so an absent "typeImage" yields tImage=0.
				route = "https://media.photo-gallery.example/FormGallery.aspx?partner="+partnerId+"&route="+routeId+"&customer="+customerId+"&type="+0+"&tImage="+typeImage;
				Log.i("GalleryWebView","route: "+route);
			}
			
			// A positive unsynced count only adds a notice, and the page still loads.
			if(imagesNotSync > 0)
			{
				Toast.makeText(getApplicationContext(),  getString(R.string.MOD_IMAGES_PHOTOS_NO_SYNC), Toast.LENGTH_LONG).show();
			}
			
			webViewGallery = findViewById(R.id.photoGalleryWebView);
			
			webViewGallery.setWebViewClient(new WebViewClient()
			{   
			    // Each load error shows the page's description text as a long toast, and the page
			    // is not retried.
			    @Override
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
			    {
			    	Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
			    }
			});
			
			webViewGallery.getSettings().setJavaScriptEnabled(true);
			webViewGallery.loadUrl(route);
		}
    }
}
