/*
 * Sends one form-encoded HTTP request, GET or POST, to a script URL and returns the reply as a
 * JSONObject. makeHttpsRequest encodes the parameters with buildQueryString, reads a 200 reply
 * line by line, strips any text before the first brace with removeEchoComments, and parses the
 * rest. A non-200 status, an I/O error or an unknown method becomes a small JSON text with success
 * 0, and a timeout becomes one with success 2, so callers can branch on success in every case
 * except an unparsable reply. lastJson, responseText and logTag are static, so all instances share
 * them, and logTag is only set once a constructor has run.
 */
package com.teldavel.yatzy.sql_connection;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link HttpRequestClient HttpRequestClient.java}
 * Handles the actual connection to the online SQL database
 */
class HttpRequestClient {

    /**
     * Result of the most recent call; being static, it is shared by all instances, and
     * makeHttpsRequest returns this same reference.
     */
    private static JSONObject lastJson;
    /**
     * Raw reply text for the current call: reset to empty before each request, then replaced by
     * the server body or by a synthetic JSON text.
     */
    private static String responseText = "";
    private static String logTag;
    
    public HttpRequestClient() {
        // The static tag is reassigned on every construction, but the value is the same each time.
        logTag = HttpRequestClient.class.getSimpleName();
    }

    /**
     * {@link #makeHttpsRequest(String, String, HashMap) makeHttpsRequest}
     * Call for either GET or POST methods, returning for code 200/OK
     * the JSON output
     *
     * @param url    Web address interaction with script
     * @param method Determine how the params are used
     * @param params Dictionary with the parameters to send
     * @return {@code lastJson}
     */
    public JSONObject makeHttpsRequest(String url, String method, HashMap<String, String> params) {
        Log.d(logTag, "makeHttpsRequest");

        if (params != null) {
            // Making HTTP request
            lastJson = new JSONObject();
            responseText = "";

            try {
                URL urlHelper = new URL(url);
                HttpURLConnection urlConnection;
                BufferedReader reader;

                // A switch on a String compares with equals, so only the exact, case-sensitive
                // texts "POST" and "GET" send anything.
                switch (method) {
                    case "POST":
                        // request method is POST
                        Log.d(logTag, "POST");
                        urlConnection = (HttpURLConnection) urlHelper.openConnection();
                        try {
                            urlConnection.setRequestMethod("POST");
                            // The same waits as for GET: 20 s to connect, 15 s for each read.
                            urlConnection.setConnectTimeout(20000); // millisec.
                            urlConnection.setReadTimeout(15000);
                            urlConnection.setDoOutput(true);

                            // Streams the body in chunks of the default size instead of buffering
                            // it all to compute a Content-Length.
                            urlConnection.setChunkedStreamingMode(0); // 0 = default chunk size

                            OutputStream outStream = urlConnection.getOutputStream();
                            BufferedWriter writer = new BufferedWriter(
                                    new OutputStreamWriter(outStream, StandardCharsets.UTF_8));

                            // For POST the parameters go in the body, form-encoded as key=value
                            // pairs joined by &.
                            String query = buildQueryString(params);

                            writer.write(query);
                            writer.flush();
                            writer.close();
                            outStream.close();

                            // Blocks until the server sends a status or the 15 s read timeout
                            // passes; a timeout raises SocketTimeoutException, which is handled
                            // below.
                            int responseCode = urlConnection.getResponseCode();
                            Log.d(logTag, "responseCode OK=" + (responseCode == HttpURLConnection.HTTP_OK));

                            // We have to check response code
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                // This reader decodes with the platform default charset, while the
                                // body was written as UTF-8.
                                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                                // Reading response
                                StringBuilder result = new StringBuilder();
                                String line;

                                // readLine drops line terminators, so each line gets a \n back;
                                // the trailing newline is whitespace and does not disturb JSON
                                // parsing.
                                while ((line = reader.readLine()) != null) {
                                    // Appending all data
                                    result.append(line).append("\n");
                                }

                                reader.close();
                                responseText = result.toString();
                                Log.i(logTag, "Done reading inputStream");
                                Log.i(logTag, "response = " + responseText);
                                // Removes any text the script printed before the JSON object.
                                responseText = removeEchoComments(responseText);

                                Log.i(logTag, "new response = " + responseText);
                            } else {
                                Log.e(logTag, "HttpURLConnection responseCode not OK");
                                Log.e(logTag, "json = " + responseText);
                                // A synthetic reply, so the caller still finds success 0 in the
                                // parsed object.
                                responseText = "{\"success\":0, \"message\":\"responseCode not OK\"}";
                            }
                        } finally {
                            // Runs even when reading throws, so the connection is released on
                            // every path out of this branch.
                            urlConnection.disconnect();
                        }
                        break;
                    case "GET":
                        // request method is GET
                        Log.d(logTag, "GET");
                        // For GET the same encoding is appended to the URL. For example,
                        // {player=Ann} gives url?player=Ann, and an empty map leaves the URL
                        // unchanged.
                        String s = buildQueryString(params);
                        if (s.length() > 0) {
                            Log.i(logTag, "Adding parameters");
                            urlHelper = new URL(url + "?" + s);
                        }

                        urlConnection = (HttpURLConnection) urlHelper.openConnection();
                        try {
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setConnectTimeout(20000); // millisec.
                            urlConnection.setReadTimeout(15000);
                            urlConnection.setDoInput(true);
                            // A GET request sends no body.
                            urlConnection.setDoOutput(false);

                            int responseCode = urlConnection.getResponseCode();
                            Log.i(logTag, "responseCode: " + responseCode + ", responseCode=" + (responseCode == HttpURLConnection.HTTP_OK));

                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                                // data in input stream
                                StringBuilder result = new StringBuilder();
                                String line;

                                while ((line = reader.readLine()) != null) {
                                    // Appending all data
                                    result.append(line).append("\n");
                                }

                                reader.close();
                                Log.i(logTag, "Done reading inputStream");
                                responseText = result.toString();
                                responseText = removeEchoComments(responseText);
                            } else {
                                Log.e(logTag, "HttpURLConnection responseCode not OK");
                                Log.e(logTag, "json = " + responseText);
                                responseText = "{\"success\":0, \"message\":\"responseCode not OK\"}";
                            }
                        } finally {
                            urlConnection.disconnect();
                        }
                        break;
                    default:
                        // Any other method text, such as "PUT" or "post", sends nothing and yields
                        // success 0.
                        responseText = "{\"success\":0, \"message\":\"Required field(s) is missing\"}";
                        Log.e(logTag, "no matching mode");
                        break;
                }
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught first;
                // success 2 lets callers tell a timeout apart from other failures.
                responseText = "{\"success\":2, \"message\":\"Connection time out\"}";
                Log.e(logTag, "Timeout e: " + e);
            } catch (IOException e) {
                // Any other I/O failure, including a malformed URL or a refused connection, is
                // reported the same way as a non-200 status.
                responseText = "{\"success\":0, \"message\":\"responseCode not OK\"}";
                Log.e(logTag, "IOException e: " + e);
            }
        }

        try {
            // If the reply text is not valid JSON, the JSONException is only logged, and lastJson
            // stays the empty object created at the start of the call.
            lastJson = new JSONObject(responseText);
        } catch (JSONException e) {
            Log.e(logTag, "Error parsing data " + e.toString());
        }

        Log.d(logTag, "jObj=" + lastJson);
        return lastJson;
    }

    /**
     * Remove echo comments, pasted between server and JSON objects
     */
    private String removeEchoComments(String s) {
        String trimText;
        Log.d(logTag, "removeEchoComments");

        // Only a brace after position 0 triggers trimming. With the JSON at the start (0) or no
        // brace at all (-1), the text comes back unchanged. Example: "ok\n{"success":1}" has its
        // brace at 3, so "ok\n" is removed.
        int position = s.indexOf("{");

        if (position > 0) {
            Log.i(logTag, "old: " + s);
            trimText = s.substring(0, position);
            Log.i(logTag, "remove: " + trimText);
            s = s.substring(position);
            Log.i(logTag, "new: " + s);
        }

        return s;
    }

    /**
     * {@link #buildQueryString(HashMap) buildQueryString}
     * Build GET/POST query string
     */
    private String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        // first suppresses the & before the first pair; an empty map yields an empty string.
        boolean first = true;
        // Pairs follow HashMap iteration order, so the parameter order is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            // values are not logged, they include the secret
            Log.d(logTag, "Params: " + URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // URLEncoder applies form encoding to keys and values alike; for example, the value "a
            // b&c" becomes a+b%26c.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
