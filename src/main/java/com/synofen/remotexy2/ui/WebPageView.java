/*
 * WebView with JavaScript enabled that lives inside a ScreenLayout host: setActivityView adds it
 * to the host's current panel, and detachFromHost removes it. When a page finishes or fails to
 * load, the host's progress overlay is hidden. A load error replaces the page with a built-in
 * message from string resources and disables back navigation. Clicked URLs containing "/app/" load
 * in this view, and all others open through an ACTION_VIEW intent in a new task.
 */
package com.synofen.remotexy2.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synofen.remotexy2.ResourceIds;

public class WebPageView extends WebView 
{
	ScreenLayout host;
	
	boolean loadFailed=false;
	
	
	public WebPageView(Context ctx)
	{
		super(ctx);
		
		getSettings().setJavaScriptEnabled(true);

				final WebViewClient webViewClient=new WebViewClient()
				{						
  			      @Override
					public void onPageFinished(WebView view,String url)
  			      {
  			    	 // host is null before setActivityView and after detachFromHost.
  			    	 if(host!=null)
  			    	     host.hideProgress();
  			      }
  			      
  			      @Override
					public void onReceivedError(WebView view,int errorCode,String description,String failingUrl)
					{	
  			    	  // canGoBack reads this flag, and this is the only place it is set.
  			    	  loadFailed=true;
  			    	  
  			    	  String html_nointernet="<head></head><body>"
  			    			  		 +"<div style=\"padding:50px;\">"
  			    			  		 +"<div style=\"font-family:Arial;padding:30px;background:#FFDAB2;border:1px #EF7F1A solid;text-align:center;\">"
  			    			  		  +"<p style=\"font-size:20px;\">"+getContext().getString(ResourceIds.activity_web_nointernet_h)+"</p>"
									      +"<p style=\"font-size:14px;\">"+getContext().getString(ResourceIds.activity_web_nointernet_b)+"</p>"
  			    			  		 +"</div></div></body>";
  			    	  
  			    	  // Unlike loadData, this takes the '#' of the colours as text and not as a URL fragment.
  			    	  loadDataWithBaseURL(null,html_nointernet,"text/html","utf-8",null);  
  			    	  
  			    	  if(host!=null)
      			    	  host.hideProgress();
  			    	  
				      }
  			      
  			      @Override
					public boolean shouldOverrideUrlLoading(WebView view,String url)
  			      {
  			    	  if(url.contains("/app/")==true)
  			    	  {
  			    	    // app url: stays in this view
  			    	      view.loadUrl(url);
  			    	  }
  			    	  else
  			    	  {
  			    	    Intent browserIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  			    	    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  			    	    // FLAG_ACTIVITY_NEW_TASK lets the start go through even when the view's
  			    	    // context is not an activity.
  			    	    getContext().startActivity(browserIntent);
  			    	  }
  			    	  
  			    	  // Returning true marks the URL as handled here in both branches, so the
  			    	  // WebView does not load it again itself.
  			    	  return true;
  			      }
					
				};
    	
		setWebViewClient(webViewClient);                   	
    			
		setWebChromeClient(new WebChromeClient() 
		{
				      
		});
	}
	
	
	public void detachFromHost()
	{
		if(host!=null)
		{
    	    host.currentPanel.removeView(this);
    	    // Clearing host makes a second call do nothing.
    	    host=null;
		}
	}
	
	
	@Override
	public boolean canGoBack()
	{
		// After any earlier load error, going back is reported as unavailable whatever the history
		// holds.
		if(loadFailed==true)
			return false;
		
		return super.canGoBack();
	}
	
	
	public void setActivityView(ScreenLayout host)
	{
		this.host=host;
		host.currentPanel.addView(this);
	}
}
