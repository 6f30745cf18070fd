/*
 * Sends one encrypted request to the license server on a background thread and delivers the
 * verified JSON reply. A subclass calls send with a method name and parameters. RequestThread adds
 * device and app fields, encrypts the JSON with a fresh AES key, and wraps that key, the IV and
 * the length in an RSA-encrypted header posted along with the body. The reply must carry an RSA
 * signature over its AES-encrypted body and echo the request's sid; every failure and the final
 * success reach onResponse through the Handler, on the thread that created the object.
 */
package com.synofen.remotexy2.license;

import android.app.Application;
import android.os.Handler;
import android.util.Base64;

import com.synofen.remotexy2.BaseApplication;
import com.synofen.remotexy2.RemoteXyDatabase;
import com.synofen.remotexy2.ResourceIds;
import com.synofen.remotexy2.service.ModuleHandler;
import com.synofen.remotexy2.r.Result;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps one method, one parameter object and one reply, so it serves one request at
 * a time.
 */
public abstract class LicenseRequest {
	private JSONObject response = null;
	
	private String method;
	private JSONObject params;

	private RequestThread thread = null;
	
	/**
	 * Holds the first part of a Base64 X.509 RSA public key. send and RequestThread append the
	 * remaining parts, and the string is decoded only after the last part is added, following AES
	 * encryption.
	 */
	String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCndOkqcpI9Ph9vlcZNQRSFiIbe";
	
	public abstract void onResponse (Result result, JSONObject response);
	
	/**
	 * Taken from the application's preferences helper when the instance is created; used here for
	 * the uuid and by subclasses to store results.
	 */
	protected RemoteXyDatabase settings = BaseApplication.helper.getPrefs ();
	
	/**
	 * Posting makes subclasses receive the error on the handler thread, whether it is called from
	 * the worker thread or before send.
	 */
	protected void fail (final String message) {
		handler.post(new Runnable() {
	        public void run() {
	        	LicenseRequest.this.onResponse(Result.error (message), null);
	        }
	    });
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
	 * created on a thread that has one, normally the main thread.
	 */
	private Handler handler = new Handler ();
	
	protected void send (String method) {
		send (method, new JSONObject ());
	}
	
	/**
	 * The worker thread later adds the common fields to this same params object.
	 */
	protected void send (String method, JSONObject params) {
		this.method = method;
		this.params = params;
		
		this.publicKey += "z5krl6xyWl/iaxvSU5vmRX/L+uZnGkMlbtofOqliNzif+eYLWP/23WAIv5Y5x/5I";
		
		thread  = new RequestThread ();
		thread.start ();
	}
	
	
	private class RequestThread extends Thread {	
	    public void run() {
	        // Header: AES key (32 bytes), IV (16 bytes), content length (8 bytes)
	        byte[] hdr = new byte[56];
	        byte[] enc;
	        
			Application app = BaseApplication.getInstance ();
	        
	        // Formats in the device's default time zone with US digits.
	        DateFormat dateFormat = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss", Locale.US);
	        
	        String dateTime = dateFormat.format(System.currentTimeMillis ());
	        String sid = UUID.randomUUID ().toString ();

	        // The label stays "Unknown" for any other installer or when the lookup throws.
	        String store = "Unknown";
	        try {
	        	String androidStorePackageName = app.getPackageManager().getInstallerPackageName(app.getPackageName());
	        
	        	if (androidStorePackageName != null) {
	        		if (androidStorePackageName.equals("com.android.vending")) {
	        			store = "GooglePlay";
	        		}
	        		if (androidStorePackageName.equals("com.huawei.appmarket")) {
	        			store = "AppGallery";
	        		}
	        	}
	        } catch (Throwable e) {
	        	
	        }
	        
	        String version = "";
	        try {
	        	version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	        } catch (Throwable e) {

	        }
	        
	        ModuleHandler module = BaseApplication.getInstance ().getStore ();
	        String account = "";
	        if (module != null) {
	        	account = module.getSetting ();
	        }
	        
			try {
				params.put ("method", method);
				
				params.put ("lang", app.getString (ResourceIds.app_lang));
				params.put ("sid", sid);
				
				params.put ("time", dateTime);
				params.put ("version", version);
				params.put ("build", BaseApplication.getInstance ().getAppId ());
				params.put ("store", store);
				
				params.put ("uuid", settings.getString (RemoteXyDatabase.uuid));
				
				params.put ("account", account);
				
				publicKey += "wSM9bbrJShPgpBefgG2DIz4IWUdMwSc/Tm2JY8E2TLNictn2ErF3WoVRAsb+x9fo";
				
				String content = params.toString ();
				enc = content.getBytes("UTF-8");
				
				// The JSON string's length is right-aligned in eight characters (123 becomes five
				// spaces then "123") and fills header bytes 48 to 55.
				byte[] chars = String.format (Locale.US, "%8d", content.length ()).getBytes("UTF-8");
				System.arraycopy(chars, 0, hdr, 48, 8);
			} catch (Exception e) {
				fail ("code 1.1");
				return;
			}
			
	        SecretKeySpec aesKey;
	        
	        try {
		        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		        // A 256-bit key gives exactly the 32 bytes copied to the start of the header.
		        keyGen.init(256);
		        byte[] raw = keyGen.generateKey().getEncoded();
		        aesKey = new SecretKeySpec(raw, "AES");
		        
		        System.arraycopy(raw, 0, hdr, 0, 32); // key
	        } catch (Throwable e) {
	        	fail ("code 1.2");
	        	return;
	        }

	        
	        IvParameterSpec ivParm;
			try {
		        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		        
		        // No IV is passed, so the cipher picks one; it is read back for the header and
		        // reused later to decrypt the reply.
		        cipher.init(Cipher.ENCRYPT_MODE, aesKey);

		        ivParm = cipher.getParameters().getParameterSpec(IvParameterSpec.class);
		        byte[] iv = ivParm.getIV ();
		        
		        byte[] encrypted = cipher.doFinal(enc);
		        
		        publicKey += "fmh7yKj+VqlkeyCc5QIDAQAB";
		        
		        enc = encrypted;
		        
		        System.arraycopy(iv, 0, hdr, 32, 16);
			} catch (Exception e) {
				fail ("code 1.3");
				return;
			}
			
			PublicKey pk;
			
			try {

		        byte[] bytes = publicKey.getBytes("UTF-8");

		        byte[] publicKeyBytes = Base64.decode(bytes, Base64.DEFAULT);
		        
		        // The same key encrypts the header and later verifies the server's signature.
		        pk = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
			} catch (Exception e) {
				fail ("code 1.4");
				return;
			}

			String encodedHdr;
			try {
		        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		        
		        cipher.init(Cipher.ENCRYPT_MODE, pk);

		        // Only the holder of the matching private key can recover the AES key and IV, and
		        // so read the body.
		        hdr = cipher.doFinal(hdr);
		        
		        encodedHdr = Base64.encodeToString(hdr, Base64.NO_WRAP);
			} catch (Exception e) {
				fail ("code 1.5");
				return;
			}

	        // The body is sent as Base64 header, a colon, then Base64 AES ciphertext.
	        String query = encodedHdr + ":" + Base64.encodeToString(enc, Base64.NO_WRAP);
	        
	        String response = null;
	        
	        InputStream stream = null;
	        
	        StringBuilder builder = new StringBuilder ();
	        
	        int statusCode;
	        
	        try {
		        URL url = new URL("https://license-server.example/api/license/");
	
		        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	
		        // Connecting and reading each wait at most 5 s; a timeout is an IOException and is
		        // reported as "License server unavailable".
		        conn.setReadTimeout(5000);
		        conn.setConnectTimeout(5000);
		        conn.setRequestMethod("POST");
				
				conn.setRequestProperty ("Content-Type", "application/octet-stream");
		
		
		        // Starts the query
		        conn.setDoInput(true);
				conn.setDoOutput (true);
		        conn.connect();
				
				DataOutputStream wr = new DataOutputStream (conn.getOutputStream ());
				wr.writeBytes (query);
				wr.close ();

			    statusCode = conn.getResponseCode();

			    stream = conn.getInputStream();
	        } catch (MalformedURLException e) {
	        	fail ("code 1.7");
	        	return;
	        } catch (IOException e) {
	        	fail ("License server unavailable");
	        	return;
	        }
			    
		    // A status other than 200 that reaches this point leaves response null, which ends as
		    // code 1.9 below.
		    if(statusCode != 200) {
		    	response = null;
		    } else {
		    	try {
		        	InputStreamReader streamReader = new InputStreamReader(stream);
					
					BufferedReader reader = new BufferedReader(streamReader);
					
					String inputStr;
					// readLine drops line breaks, so the reply is joined into one line before it
					// is split.
					while ((inputStr = reader.readLine()) != null)
						builder.append(inputStr);
					
					// Makes sure that the InputStream is closed after the app is
					// finished using it.
					stream.close();
					
					response = builder.toString ();
		    	} catch (IOException e) {
					try {
						stream.close();
					} catch (MalformedURLException exception) {
						fail ("code 1.7");
						return;
					} catch (IOException exception) {
						fail ("License server unavailable");
						return;
					}
		        	fail ("License server unavailable, code 1.6");
		        	return;
		    	}
		    }
	        
	        if (response == null) {
				fail ("code 1.9");
				return;
	        }
	        
	        if (response.equals ("")) {
	        	fail ("code 1.10");
				return;
	        }

			// The reply has the form "signature:data", split at the first colon. The Base64
			// signature covers the Base64 text of data, not the decrypted bytes.
			int delimiter = response.indexOf (":");
			
			if (delimiter < 0) {
				fail ("code 1.11");
				return;
			}
			
			String signature = response.substring (0, delimiter);
			String data = response.substring (delimiter + 1);
			
			try {
				final java.security.Signature sig = java.security.Signature.getInstance ("SHA1withRSA");
				sig.initVerify (pk);
				sig.update (data.getBytes ("UTF-8"));
				
				byte[] signBytes = Base64.decode(signature, Base64.DEFAULT);
				
				if (!sig.verify (signBytes)) {
					fail ("code 1.12");
					return;
				}
			} catch (Exception e) {
				fail ("code 1.13");
				return;
			}
			
			
	        try {
				// Decrypts with the request's own key and IV and no padding, so the data must be a
				// multiple of 16 bytes or doFinal throws (code 1.14). The loop below trims
				// trailing zero bytes: a 32-byte result holding 27 bytes of JSON and five zeros
				// keeps 27 bytes.
				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(ivParm.getIV ()));
				
				byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
				
				int len = decrypted.length - 1;
				while (len >= 0 && decrypted[len] == (byte) 0) {
					len--;
				}
				
				data = new String (decrypted, 0, len + 1, "UTF-8");
	        } catch (Exception exception) {
	        	fail ("code 1.14");
	        	return;
	        }
			
			
			try {
				LicenseRequest.this.response = new JSONObject (data);
			} catch (JSONException e) {
				fail ("code 1.15");
				return;
			} catch (Exception e) {
				fail ("code 1.16");
				return;
			}
			
			try {
				// The sid must equal the random one sent, which ties the reply to this request; a
				// missing sid or salt key throws JSONException and gives code 1.19.
				if (!sid.equals(LicenseRequest.this.response.get("sid"))) {
					fail ("code 1.17");
					return;
				}
				
				if (LicenseRequest.this.response.get("salt").equals("")) {
					fail ("code 1.18");
					return;
				}
			} catch (JSONException e) {
				fail ("code 1.19");
				return;
			} catch (Exception e) {
				fail ("code 1.20");
				return;
			}
			
			try {
				// A server error string is passed on as the failure message.
				if (LicenseRequest.this.response.has ("error")) {
					fail (LicenseRequest.this.response.getString ("error"));
					return;
				}
			} catch (Exception e) {
				fail ("code 1.21");
				return;
			}
			
			// The reply is stored in the field before posting, so onResponse receives the object
			// that passed every check.
			handler.post(new Runnable() {
		        public void run() {
		        	LicenseRequest.this.onResponse(Result.success(), LicenseRequest.this.response);
		        }
		    });
	    }
	};

}
