/*
 * Keeps three per-transport feature flags (Bluetooth, WiFi, Ethernet), stored as database
 * constants, in line with a license server. run starts a Handler-driven step that repeatedly
 * launches a Ready query on a worker thread. RunRegCode sends a registration code on its own
 * thread and reports back through a listener. Both paths go through ServerQuery, which encrypts a
 * JSON request to the server's public key and includes a fresh RSA key for the answer. It then
 * checks the echoed time and a signature before FeatureActivate writes the flags that getFeature*
 * and getLicenceFromConnectionType read.
 */
package com.example.remotexy2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class License
{
  Context context;
  MainDataBase dataBase;
  /**
   * This Handler is bound to the Looper of the thread that constructs License, so each step runs
   * on that thread. The network work is moved off it by RunReady.
   */
  Handler stepHandler=new Handler();
  StepRunnable stepRunnable=new StepRunnable();
  /**
   * Set by the first run call and never cleared, so later calls don't post a second chain of
   * steps.
   */
  boolean running=false;


  static final int FEATURE_AIRBOARD_KICKSTARTER=1;

  License(Context context, MainDataBase dataBase)
  {
    this.context=context;
    this.dataBase=dataBase;
  }

  public void run()
  {
    if (running==false)
    {
      // The first step runs 10 seconds after run; after that, each step reposts itself.
      stepHandler.postDelayed(stepRunnable, 10000);
      running=true;
    }
  }

  /**
   * Holds the result of one server query: either a parsed answer, or a string resource id for the
   * message to show on failure.
   */
  private static class ServerQueryResult
  {
    private JSONObject answer;
    private int stringcodeerror;

    static ServerQueryResult Error()
    {
      ServerQueryResult r=new ServerQueryResult();
      r.stringcodeerror=R.string.error_uncnown;
      r.answer=null;
      return r;
    }

    static ServerQueryResult Error(int _stringcodeerror)
    {
      ServerQueryResult r=new ServerQueryResult();
      r.stringcodeerror=_stringcodeerror;
      r.answer=null;
      return r;
    }

    static ServerQueryResult Succes(JSONObject _answer)
    {
      ServerQueryResult r=new ServerQueryResult();
      r.stringcodeerror=0;
      r.answer=_answer;
      return r;
    }

    /**
     * Failure depends on the answer alone, so Succes(null) would also count as an error.
     */
    boolean isError()
    {
      return answer==null;
    }

    JSONObject getAnswer()
    {
      return answer;
    }

    int getStringCodeError()
    {
      return stringcodeerror;
    }
  }

  /**
   * Writes the three feature flags from a server answer, touching the database only for values
   * that changed.
   */
  private void FeatureActivate(JSONObject answer)
  {
    int licence_bloetooth;
    int licence_wifi;
    int licence_ethernet;
    int prev_licence_bloetooth=getFeatureBluetooth();
    int prev_licence_wifi=getFeatureWifi();
    int prev_licence_ethernet=getFeatureEthernet();

    if (answer==null)
    {
      // A null answer counts as a failed check. LicenseTry grows by one per call, capped at 9999.
      // Only once it passes 2880 are all three flags cleared, and only if the Bluetooth flag is
      // currently nonzero.
      int licenceTry=dataBase.getIntConstant("LicenseTry",0);
      if (licenceTry<9999) licenceTry++;
      dataBase.setIntConstant("LicenseTry", licenceTry);
      if (licenceTry>2880) {
        if (prev_licence_bloetooth!=0)
        {
          setFeatureBluetooth(0);
          setFeatureWifi(0);
          setFeatureEthernet(0);
        }
      }
    }
    else
    {
      // Any non-null answer resets the failure count. Each flag comes from its own key (f_blt,
      // f_wif, f_eth). A missing or non-integer key clears only that flag, and only if it was set.
      dataBase.setIntConstant("LicenseTry",0);
      try
      {
        licence_bloetooth=answer.getInt("f_blt");
        if (licence_bloetooth!=prev_licence_bloetooth)
        {
          setFeatureBluetooth(licence_bloetooth);
        }
      } catch(JSONException e)
      {
        if (prev_licence_bloetooth!=0)
        {
          setFeatureBluetooth(0);
        }
      }
      try
      {
        licence_wifi=answer.getInt("f_wif");
        if (licence_wifi!=prev_licence_wifi)
        {
          setFeatureWifi(licence_wifi);
        }
      } catch(JSONException e)
      {
        if (prev_licence_wifi!=0)
        {
          setFeatureWifi(0);
        }
      }
      try
      {
        licence_ethernet=answer.getInt("f_eth");
        if (licence_ethernet!=prev_licence_ethernet)
        {
          setFeatureEthernet(licence_ethernet);
        }
      } catch(JSONException e)
      {
        if (prev_licence_ethernet!=0)
        {
          setFeatureEthernet(0);
        }
      }
    }
  }

  // Query to the license server, runs on a worker thread
  private ServerQueryResult ServerQuery(JSONObject query)
  {
    // Builds, sends and checks one request, and every failure returns an Error result. Network,
    // echoed-time and signature failures mostly give the connect-error message; everything else
    // gives the generic one.
    int BlockSize;
    String keyString;
    byte[] keyBytes;
    byte[] querybytes;
    byte[] queryEncryptByte=null;
    String queryData;
    String httpAnswer;
    String sig;
    String answerString;

    SecureRandom random=new SecureRandom();
    // The request time in milliseconds, as a decimal string. The server must echo it back
    // unchanged under "time", which ties the answer to this request.
    String Time=new Long(Calendar.getInstance().getTimeInMillis()).toString();
    String sessionuuid=UUID.randomUUID().toString();
    PublicKey publicKey;
    PrivateKey privateKey;
    PublicKey key;


    // Query

    try
    {
      // *** create query
      keyString="";
      PackageInfo info=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
      query.put("aaa",sessionuuid);
      query.put("time",Time);
      query.put("ver",info.versionName);
      query.put("app",info.packageName);
      query.put("os","-");
      // The server's public key is built from four Base64 pieces spread through this block. It is
      // decoded only after the last piece is appended.
      keyString+="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCndOkqcpI9Ph9vlcZNQRSFiIbe";
      query.put("phn","-");
      AccountManager am= AccountManager.get(context);
      Account[] accounts = am.getAccountsByType("com.google");
      if (accounts.length>0)
      {
        query.put("mail",accounts[0].name);
        query.put("pass","-");
      }
      else
      {
        query.put("mail","-");
        query.put("pass","-");
      }
      keyString+="z5krl6xyWl/iaxvSU5vmRX/L+uZnGkMlbtofOqliNzif+eYLWP/23WAIv5Y5x/5I";
      query.put("uuid",dataBase.getUUID());
      // A new 1024-bit RSA pair is made for each request. The public half is sent as "key" so the
      // answer can be encrypted to it, and the private half decrypts that answer further down.
      KeyPairGenerator keyGen=KeyPairGenerator.getInstance("RSA");
      keyGen.initialize(1024,random);
      KeyPair kp=keyGen.genKeyPair();
      keyString+="wSM9bbrJShPgpBefgG2DIz4IWUdMwSc/Tm2JY8E2TLNictn2ErF3WoVRAsb+x9fo";
      publicKey=kp.getPublic();
      privateKey=kp.getPrivate();
      query.put("key",new String(Base64.encodeToString(publicKey.getEncoded(),Base64.DEFAULT)));

      // *** Query to byte array
      try
      {
        querybytes=query.toString().getBytes("UTF-8");
      } catch(UnsupportedEncodingException e)
      {
        return ServerQueryResult.Error();
      }

      keyString+="fmh7yKj+VqlkeyCc5QIDAQAB";
      try
      {
        keyBytes=Base64.decode(keyString.getBytes("UTF-8"),Base64.DEFAULT);
      } catch(UnsupportedEncodingException e)
      {
        return ServerQueryResult.Error();
      }

      // *** load server public key
      X509EncodedKeySpec publicKeySpec;
      try
      {
        // The assembled bytes are read as an X.509-encoded RSA public key. The same key encrypts
        // the query and later verifies the answer's signature.
        publicKeySpec=new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory=KeyFactory.getInstance("RSA");
        key=keyFactory.generatePublic(publicKeySpec);
      } catch(InvalidKeySpecException e)
      {
        return ServerQueryResult.Error();
      }
      // *** Encrypt query block by block
      try
      {
        Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE,key);
        BlockSize=cipher.getBlockSize();
        // The UTF-8 JSON is cut into chunks of the cipher's block size, and each chunk is
        // encrypted on its own. The results are appended in order, and the last chunk may be
        // shorter than the rest.
        for (int ib=0; ib<querybytes.length; ib+=BlockSize)
        {
          int len=Math.min(BlockSize,querybytes.length-ib);
          byte[] blockbyte=new byte[len];
          System.arraycopy(querybytes,ib,blockbyte,0,len);
          byte[] cryptblock=cipher.doFinal(blockbyte);
          if (queryEncryptByte==null) queryEncryptByte=cryptblock;
          else
          {
            byte[] temp=new byte[queryEncryptByte.length+cryptblock.length];
            System.arraycopy(queryEncryptByte,0,temp,0,queryEncryptByte.length);
            System.arraycopy(cryptblock,0,temp,queryEncryptByte.length,cryptblock.length);
            queryEncryptByte=temp;
          }
        }
      }
      catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e)
      {
        return ServerQueryResult.Error();
      }
      // A zero-length query produces no encrypted bytes and is rejected here.
      if (queryEncryptByte==null) return ServerQueryResult.Error();

      queryData=Base64.encodeToString(queryEncryptByte,Base64.DEFAULT);
    }
    catch (JSONException | PackageManager.NameNotFoundException | NoSuchAlgorithmException e)
    {
      return ServerQueryResult.Error();
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }

    // Connect && Answer
    // Connect
    DefaultHttpClient httpClient=new DefaultHttpClient();
    HttpPost httpost=new HttpPost("http://licensing.example");
    httpost.setHeader("Content-type","application/octet-stream");

    // get answer
    try
    {
      StringEntity entity=new StringEntity(queryData);
      httpost.setEntity(entity);
      HttpContext localContext=new BasicHttpContext();
      HttpResponse response=httpClient.execute(httpost,localContext);
      httpAnswer=EntityUtils.toString(response.getEntity());
    } catch(ClientProtocolException e)
    {
      return ServerQueryResult.Error(R.string.activity_license_connecterror);
    } catch(IOException e)
    {
      return ServerQueryResult.Error(R.string.activity_license_connecterror);
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }
    // An answer shorter than the 171-character signature prefix can't hold both parts, so it is
    // rejected.
    if (httpAnswer==null) return ServerQueryResult.Error();
    if (httpAnswer.equals("")) return ServerQueryResult.Error();
    if (httpAnswer.length()<171) return ServerQueryResult.Error();

    // Answer to JSON

    // first 171 chars are the signature, the rest is the encrypted answer
    sig=httpAnswer.substring(0,171)+"=";
    // Adding "=" makes the prefix 172 Base64 characters, which decode to 172/4*3-1 = 128 bytes.
    // The rest stays as Base64 text, because the signature is checked over those characters and
    // not over the decrypted answer.
    httpAnswer=httpAnswer.substring(171,httpAnswer.length());

    // *** decrypt answer with the session private key
    try
    {
      Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE,privateKey);
      // The whole remaining body goes through one doFinal call, so it has to decode to a single
      // RSA block of the session key. The result becomes a String in the platform default charset.
      answerString=new String(cipher.doFinal(Base64.decode(httpAnswer,Base64.DEFAULT)));
    }
    catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e)
    {
      return ServerQueryResult.Error();
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }

    if (answerString==null) return ServerQueryResult.Error();
    if (answerString.equals("")) return ServerQueryResult.Error();

    JSONObject answer;
    try
    {
      answer=new JSONObject(answerString);
    } catch (JSONException e)
    {
      return ServerQueryResult.Error();
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }

    // Check answer
    try
    {
      // The echoed time is checked before the signature. A different value and a missing field
      // both give the connect-error message.
      if (!Time.equals(answer.get("time")))
        return ServerQueryResult.Error(R.string.activity_license_connecterror);
    } catch (JSONException e)
    {
      return ServerQueryResult.Error(R.string.activity_license_connecterror);
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }

    try
    {
      // Verifies a SHA1withRSA signature over the UTF-8 bytes of the encrypted Base64 text, using
      // the server key that encrypted the query.
      Signature signature=Signature.getInstance("SHA1withRSA");
      signature.initVerify(key);
      signature.update(httpAnswer.getBytes("UTF-8"));
      if (!signature.verify(Base64.decode(sig,Base64.DEFAULT)))
        return ServerQueryResult.Error(R.string.activity_license_connecterror);
    }
    catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e)
    {
      return ServerQueryResult.Error(R.string.activity_license_connecterror);
    } catch (UnsupportedEncodingException e)
    {
      return ServerQueryResult.Error();
    } catch (Exception e)
    {
      return ServerQueryResult.Error();
    }

    return ServerQueryResult.Succes(answer);
  }

  // Step Ready
  Thread LicenseReadyThread=null;
  /**
   * Sends a Ready query and applies the answer only on success; on any failure the stored flags
   * stay as they are.
   */
  private Runnable LicenseReadyRunnable=new Runnable()
  {
    public void run()
    {
      ServerQueryResult result;
      JSONObject query=new JSONObject();
      try
      {
        query.put("qry","Ready");
      } catch (JSONException e)
      {
        return;
      } catch (Exception e)
      {
        return;
      }

      result=ServerQuery(query);
      if (!result.isError())
      {
        FeatureActivate(result.getAnswer());
      }
    }
  };

  public void RunReady()
  {
    // Starts a new Ready thread only when none exists or the previous one has finished, so
    // repeated steps don't send parallel queries.
    if (LicenseReadyThread!=null)
      if (!LicenseReadyThread.isAlive())
        LicenseReadyThread=null;
    if (LicenseReadyThread==null)
    {
      LicenseReadyThread=new Thread(LicenseReadyRunnable);
      LicenseReadyThread.start();
    }
  }

  // Register

  public interface ILicenseSessionListener
  {
    void onSessionEnd();
    void onSessionError(int stringcodeerror);
  }

  /**
   * Its Handler is created on the thread that builds the runnable, which is the caller of
   * RunRegCode. Listener callbacks are therefore delivered there, not on the worker thread.
   */
  private class RunnableRegCode implements Runnable
  {
    String Code;
    ILicenseSessionListener listener=null;
    Handler handler=new Handler();

    RunnableRegCode(String code, ILicenseSessionListener _listener)
    {
      Code=code;
      listener=_listener;
    }

    public void run()
    {
      ServerQueryResult result;
      JSONObject query=new JSONObject();
      try
      {
        query.put("qry","Reg");
        query.put("code",Code);
      } catch (JSONException e)
      {
        fireListenerError(R.string.error_uncnown);
        return;
      } catch (Exception e)
      {
        fireListenerError(R.string.error_uncnown);
        return;
      }

      result=ServerQuery(query);
      if (result.isError())
      {
        fireListenerError(result.getStringCodeError());
      }
      else
      {
        JSONObject answer=result.getAnswer();
        try
        {
          // Registration succeeds only when the answer's res field reads exactly "OK", and only
          // then are the flags applied. Any other value, or a missing field, reports the
          // code-error message.
          if (answer.get("res").toString().equals("OK"))
          {
            FeatureActivate(answer);
            fireListenerEnd();
            return;
          }
        } catch (JSONException e)
        {
        } catch (Exception e)
        {
        }
        fireListenerError(R.string.activity_license_code_error);
      }
    }

    private void fireListenerEnd()
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          // A null listener is accepted, and the result is then dropped.
          if (listener!=null)
            listener.onSessionEnd();
        }
      });
    }

    private void fireListenerError(final int stringcodeerror)
    {
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (listener!=null)
            listener.onSessionError(stringcodeerror);
        }
      });
    }
  }

  public void RunRegCode(String code, ILicenseSessionListener listener)
  {
    // Each call starts its own thread, so several registrations can run at once.
    RunnableRegCode runable=new RunnableRegCode(code,listener);
    Thread LicenseRegCodeThread=new Thread(runable);
    LicenseRegCodeThread.start();
  }

  /**
   * Each flag defaults to 0 (off) when nothing is stored.
   */
  public int getFeatureBluetooth()
  {
    return dataBase.getIntConstant("LicenseBluetooth",0);
  }

  private void setFeatureBluetooth(int feature)
  {
    dataBase.setIntConstant("LicenseBluetooth",feature);
  }

  public int getFeatureWifi()
  {
    return dataBase.getIntConstant("LicenseWifi",0);
  }

  private void setFeatureWifi(int feature)
  {
    dataBase.setIntConstant("LicenseWifi",feature);
  }

  public int getFeatureEthernet()
  {
    return dataBase.getIntConstant("LicenseEthernet",0);
  }

  private void setFeatureEthernet(int feature)
  {
    dataBase.setIntConstant("LicenseEthernet",feature);
  }

  public boolean getLicenceFromConnectionType(int connectionType)
  {
    // Connection types 1, 3 and 4 map to Bluetooth, WiFi and Ethernet. Any other type, for example
    // 2, returns false.
    if (connectionType==1)
    {
      return  getFeatureBluetooth()!=0;
    }
    else if (connectionType==3)
    {
      return  getFeatureWifi()!=0;
    }
    else if (connectionType==4)
    {
      return  getFeatureEthernet()!=0;
    }

    return false;
  }

  private class StepRunnable implements Runnable
  {
    public void run()
    {
      // Removing pending posts first keeps at most one step queued before this step reposts
      // itself.
      stepHandler.removeCallbacks(stepRunnable);
      Long curTime=Calendar.getInstance().getTimeInMillis();
      new Long(dataBase.getStringConstant("LicenseTime","0"));
      Long licenseTime=curTime-1;
      if (licenseTime>(curTime+1000*60*60*24*2))
        licenseTime=curTime-1;

      int licenceTry=0;
      try {licenceTry=dataBase.getIntConstant("LicenseTry",0);}catch (Exception e) {}
      if (licenceTry>0||licenseTime<curTime)
      {
        RunReady();
        licenseTime+=(new SecureRandom().nextInt(1000*60*60*24)+1000*60*60*24);
        dataBase.setStringConstant("LicenseTime",licenseTime.toString());
      }
      // Each step reposts itself 1000*60*10 = 600000 ms (10 minutes) later, so checks continue as
      // long as the Handler's thread runs.
      stepHandler.postDelayed(stepRunnable,1000*60*10);
    }
  }
}
