package app.net;

import com.brivibex.parser.responses.ResponseParser;
import com.brivibex.parser.util.ExternalModifiers;

import log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * Each constructor sends its request synchronously, so construction blocks the calling thread
 * until the reply, if any, has reached the listener.
 */
public class HttpRequestSender{
	
 /**
  * Static Variable which contains the read-timeout to wait for Response once
  * connection is established
  */
 public static int readTimeoutMs=1000*15;
 
 /**
  * Static Variable which contains the connection-timeout to wait for connection
  * establishing
  */
 public static int connectTimeoutMs=1000*15;
 
 /**
  * Boolean Variable for the SSL Certificate mode; connections use the platform's
  * default certificate validation (see useCustomTrust for SelfCertified certificates)
  */
 public static boolean useInsecureTls = false;
 
 /**
  * Boolean Variable which decides whether to accept CustomTrusted SSL
  * Certificate or not
  */
 public static boolean useCustomTrust = false;
 
 /**
  * Static Variable Containing InputStream of the TrustStore File
  */
 public static InputStream trustStream;
 
 /**
  * Static Variable Containing sessionCookie String
  */
 public static String sessionCookie;
 
 /**
  * Instance Variables containing the URL to-which Request to be-send
  */
 private final String url;
 
 /**
  * HostnameVerifier implementation which verifies host-names with the platform's
  * default HostnameVerifier
  */
 final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
  public boolean verify(String hostname, SSLSession session) {
   return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }
 };

 /**
  * Character Buffer of 4K to be used for Reading the Responses from server
  */
 final static char charBuffer[] = new char[4 * 1024];
 
 /**
  * Constructor - used to place the given httpRequest to the specified URL, and
  * to get back the Response from the server.
  * 
  * @param url
  *            - URL to-which the request to be-placed
  * @param httpRequest
  *            - The Request to be place to the server
  * @param response
  *            - ResponseListener implementation which receives the
  *            Response received, to be delivered to Respective consumer(Module)
  */
 HttpRequestSender(String url, String httpRequest, ResponseListener response) {
  this.url = url;
  placePostRequest(httpRequest, response);
 }
 
 /**
  * Constructor - used to place the GET type of Request to the specified URL,
  * and to get back the Response from the server.
  * 
  * @param url
  *            - URL to-which the request to be-placed
  * @param response
  *            - ResponseListener implementation which receives the
  *            Response received, to be delivered to Respective consumer(Module)
  */
 HttpRequestSender(String url, ResponseListener response) {
  this.url = url;
  placeGetRequest(response);
 }
 
 /**
  * Method used to handle the response got from the server
  * 
  * @param response
  *            - Response got from the server
  */
 private void handleResponse(String response, ResponseListener responseListener) {
  // The response must be non-empty, because its first character selects the branch. Callers here
  // only pass non-empty strings.
  if (response.charAt(0) == '6') {

   // Example: "612 <Denied>##AB;;" gives code "612", message "Denied" (between the first '<' and
   // '>'), and modifier "AB" (after "##", with the last two characters dropped).
   String code = response.substring(0, 3);
   String message = response.substring(response.indexOf('<') + 1, response.indexOf('>'));
   String externalModifier = response.substring(response.indexOf("##") + 2, response.length() - 2);
   responseListener.onError(message, code, new ExternalModifiers(externalModifier));

  } else if (response.charAt(0) == '0') {
   String message = response.substring(response.indexOf('<') + 1, response.indexOf('>'));
   String externalModifier = response.substring(response.indexOf("##") + 2, response.length() - 2);
   responseListener.onError(message, "0", new ExternalModifiers(externalModifier));

  } else {
   // Anything else is a data reply. A parse failure becomes onError with code "0" for index errors
   // or "699" otherwise, both without modifiers.
   try {
    responseListener.onSnapshot(null, ResponseParser.getParser(response));
   } catch (ArrayIndexOutOfBoundsException arrayE) {
    Logger.log("Got invalid response from server as: ArrayIndexOutOfBoundsException during parsing...\n" + response);
    responseListener.onError("Invalid response from server", "0", null);
   } catch (Exception e) {
    Logger.log("Got invalid response from server as: Exception during parsing...\n" + response);
    e.printStackTrace();
    responseListener.onError("No data available.", "699", null);
   }
  }
 }
 
 /**
  * Method used to place the given Request to the server, using HttpUrlConnection
  * 
  * @param httpRequest
  *            - Request to be placed
  * @param responseListener
  *            - ResponseListener implementation which receives the
  *            Response received, to be delivered to Respective consumer(Module)
  */
 private void placePostRequest(String httpRequest, ResponseListener responseListener) 
 {
  InputStream is = null;
  HttpURLConnection connection = null;
  OutputStream os = null;
  // Stays empty when nothing is read, and then the listener is not called at all.
  String responseData = "";
  try
  {
   Logger.log("Opening a new HttpConnection" + url);

   // Custom trust applies only to https URLs; an http URL opens a plain connection either way.
   if (useCustomTrust)
   {
    if ((new URL(url).getProtocol().toLowerCase()).equals("https"))
    {
     Logger.log("Within https");
     connection = (HttpsURLConnection) (new URL(url)).openConnection();
     SSLContext sslcontext = SSLContext.getInstance("TLS");

     KeyStore keyStore = KeyStore.getInstance("BKS");
     try
     {
      keyStore.load(trustStream, "changeit".toCharArray());
     } catch (Exception ex) {
      Logger.log("Exception : " + ex);
      throw new SSLException("Unable to load the trust store", ex);
     } finally {
      // trustStream is closed after this load, so each later https request with useCustomTrust
      // needs a fresh stream assigned first. A load failure ends the request as an SSL error.
      trustStream.close();
     }

     // Trust managers come solely from the loaded keystore, so server certificates must chain to
     // an entry in it.
     TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
     tmf.init(keyStore);
     sslcontext.init(null, tmf.getTrustManagers(), null);
     ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
    } else {
     Logger.log("Within http");
     connection = (HttpURLConnection) (new URL(url)).openConnection();
    }
   } else {
    connection = (HttpURLConnection) (new URL(url)).openConnection();
   }

   connection.setDoInput(true);
   connection.setDoOutput(true);
   connection.setConnectTimeout(connectTimeoutMs);
   connection.setReadTimeout(readTimeoutMs);
   connection.setRequestMethod("POST");
   connection.setRequestProperty("Accept_Language", "en-US");
   connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

   if (sessionCookie != null) // use session Cookie to connect, if available
   {
    connection.setRequestProperty("Set-Cookie", sessionCookie);
   }
   os = connection.getOutputStream();
   // The body is the single form field mobile_request holding the URL-encoded request, converted
   // to bytes with the platform default charset.
   os.write(("mobile_request=" + UrlEncoder.encode(httpRequest)).getBytes());
   
   int chValue = 0;
   StringBuffer response = new StringBuffer();
   is = connection.getInputStream();
   // Reads one byte at a time and turns each byte into one char, so the reply is treated as
   // single-byte text.
   while (true)
   {
    // An IOException mid-read ends the request through the error path below, so partial text is
    // never passed to handleResponse.
    try {
     chValue = is.read();
    } catch (IOException e) {
     Logger.log("PARSER_CONNECTION ERROR(sendHttpPost1): stream closed by some other thread:" + e);
     throw e;
    }

    if (chValue == -1) break;
    response.append((char) chValue);
   }
   responseData = response.toString();
   Logger.log("response got: " + responseData);

  } catch (Exception e) {
   String errorMsg = "";
   Logger.log("PARSER_CONNECTION ERROR: " + e);
   Logger.log("request = " + httpRequest);
   // The request code is the text before the first '<', trimmed, e.g. "540" from "540 <...>". This
   // path requires the request to contain both '<' and "##".
   String requestCode = httpRequest.substring(0, httpRequest.indexOf("<")).trim();
   Logger.log("requestCode = " + requestCode);
	   // The first match wins. SSLException, UnknownHostException, ConnectException,
	   // SocketTimeoutException and SocketException are IOExceptions, so they are tested before
	   // the IOException branch.
	   if (e instanceof SSLException)
	   {
	    errorMsg = "You are not permitted to connect to this server.";
	   } else if (e instanceof UnknownHostException) {
	    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";
	   } else if (e instanceof ConnectException) {
	    errorMsg = "Unable to connect to the server.\nPlease try again.";
	   } else if (e instanceof SocketTimeoutException) {
	    errorMsg = requestCode.equalsIgnoreCase("540") ? "Network error while submitting your order. Please verify that the order was placed by reviewing your Order Status/Position." : "Unable to connect to the server.\nPlease try again.";
	   } else if (e instanceof SocketException) {
	    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";
	   } else if (e instanceof IOException) {
	    // Code 540 gets its own message on I/O failure, telling the user to check whether the
	    // order went through.
	    errorMsg = requestCode.equalsIgnoreCase("540") ? "Network error while submitting your order. Please verify that the order was placed by reviewing your Order Status/Position." : "Unable to connect to the server.\nPlease try again.";
	   } else if (e instanceof SocketTimeoutException) {
	    errorMsg = requestCode.equalsIgnoreCase("540") ? "Network error while submitting your order. Please verify that the order was placed by reviewing your Order Status/Position." : "Unable to connect to the server.\nPlease try again.";
	   } else if (e instanceof IllegalArgumentException) {
	    errorMsg = "Network disconnected, while waiting for server response.\nPlease try again.";
	   } else if (e instanceof UnknownHostException) {
	    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";    
	   } else if (e instanceof ConnectException) {	    
	    errorMsg = "Unable to connect to the server.\nPlease try again.";    
	   } else {
	    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";	    
	   }
   e.printStackTrace();
   // The error reply reuses the request's own "##" modifier section as "0 <message>##...".
   // handleResponse routes it to its '0' branch, so the listener still receives the modifiers.
   responseData = httpRequest.substring(httpRequest.indexOf("##"), httpRequest.length());
   Logger.log("inside placeRequest() -> externalModifier = " + responseData);
   responseData = "0 <" + errorMsg + ">" + responseData;
   handleResponse(responseData, responseListener);
   // Returning here skips the length check below, so a failure gives exactly one callback; the
   // finally block still closes the streams.
   return;
  } finally {
   // Close failures are only logged, so they never change a reply that was already read.
   if (is != null) {
    try {
     is.close();
    } catch (IOException ioE) {
     Logger.log("PARSER_CONNECTION ERROR: " + ioE + " while closing InputStream " + HttpRequestSender.class + ".placeRequest()");
    }
   }
   if (os != null) {
    try {
     os.close();
    } catch (IOException ioE) {
     Logger.log("PARSER_CONNECTION ERROR: " + ioE + " while closing OutputStream " + HttpRequestSender.class + ".placeRequest()");
    }
   }
   if (connection != null) {
    try {
     connection.disconnect();
    } catch (Exception e) {
     Logger.log("PARSER_CONNECTION ERROR: " + e + " while closing HttpConnection " + HttpRequestSender.class + ".placeRequest()");
    }
   }
  }
  if (responseData.length() > 0) {
   handleResponse(responseData, responseListener);
  }
 }

 /**
  * 
  * @return URL to-which the request is to be-send
  */
 String getUrl() {
  return url;
 }
 
 /**
  * Method used to Retry and send the Request again and get back the response
  * 
  * @param httpRequest
  *            - Request to be send
  * @param responseListener
  *            - ResponseListener implementation which receives the
  *            Response received, to be delivered to Respective consumer(Module)
  */
 void retryRequest(String httpRequest,
   ResponseListener responseListener) {
	  
  // Opens a fresh connection to the same URL; the static timeouts, trust settings and cookie are
  // read again at that point.
  placePostRequest(httpRequest, responseListener);
 }
 
 /**
  * Method used to open the server URL and to get back the response from the
  * server
  * 
  * @param responseListener
  *            - ResponseListener implementation which receives the
  *            Response received, to be delivered to Respective consumer(Module)
  */
 public void placeGetRequest(ResponseListener responseListener) {
  String responseData = "";
  InputStreamReader is = null;
  try {
   Logger.log("placeGETRequest " + url);
   java.net.URL u = new java.net.URL(url);
   // The static timeouts, custom trust and session cookie are not applied to this GET; the reader
   // uses the platform default charset.
   is = new InputStreamReader(u.openStream());
   StringBuffer response = new StringBuffer();
   int n;
   // Each call reads through its own buffer, sized like charBuffer.
   char[] buffer = new char[charBuffer.length];
   while (true) {
    n = is.read(buffer);
    if (n == -1) break;
    response.append(buffer, 0, n);
   }
   responseData = response.toString();
  } catch (Exception e) {
   String errorMsg = "";
   Logger.log("PARSER_CONNECTION ERROR: " + e);
   
   // SSLException keeps this message because it is none of the types tested below. Every other
   // exception type not listed below gets the network message.
   if (e instanceof SSLException) {
    errorMsg = "You are not permitted to connect to this server.";
   }
   else
   {
    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";
   } 
   if(e instanceof SocketException)
   {
    errorMsg = "No network connections available. Please check your wifi/Network connections and try again.";
   }
   else if(e instanceof SocketTimeoutException)
   {
    errorMsg = "Unable to connect to the server.\nPlease try again.";
   }
   else if (e instanceof IllegalArgumentException)
   {
    errorMsg = "Network disconnected, while waiting for server response.\nPlease try again.";
   }else if (e instanceof ConnectException) {      
    errorMsg = "Unable to connect to the server.\nPlease try again.";    
   }     
   e.printStackTrace();
   // GET failures always report code "0" with no modifiers.
   responseListener.onError(errorMsg, "0", null);
   return;
  } finally {
   if (is != null) {
    try {
     is.close();
    } catch (IOException ioE) {
     Logger.log("PARSER_CONNECTION ERROR: " + ioE + " while closing InputStreamReader " + HttpRequestSender.class + ".placeGetRequest()");
    }
   }
  }
  if (responseData.length() > 0) {
   // Unlike POST, the raw text is passed with a null parser. An empty body produces no callback.
   responseListener.onSnapshot(responseData, null);
  }
 }
}
