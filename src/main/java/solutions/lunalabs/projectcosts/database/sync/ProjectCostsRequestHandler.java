/*
 * Base for the server sync requests. It serialises the request DTO with Jackson into a JSON body,
 * sends it on Volley's shared OverviewActivity.requestQueue, and parses the response body into the
 * class that getResponseClassTyp returns. Subclasses fix the controller path and the response
 * type; issueRequest takes the HTTP method and path and builds the URL from host, controller and
 * path. Success and error both go to the RequestListener held in the field, so setRequestListener
 * changes where later results are delivered.
 */
package solutions.lunalabs.projectcosts.database.sync;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import solutions.lunalabs.projectcosts.BuildConfig;
import solutions.lunalabs.projectcosts.OverviewActivity;

public abstract class ProjectCostsRequestHandler <REQ,RES> {
    public static final String TAG = "ProjCosts.ReqHandler";

    /**
     * Built once in the constructor and shared by every request this handler issues.
     */
    private Response.Listener<RES> successListener;

    private REQ request;
    private RequestListener<RES> requestListener;
    private String controllerUrl;
    private String parametersUrl;
    private ObjectMapper objectMapper;

    public ProjectCostsRequestHandler(REQ request, RequestListener<RES> requestListener, String controllerUrl) {
        this.request = request;
        objectMapper = new ObjectMapper();
        // Reply fields that the DTO lacks are ignored instead of causing a ParseError.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.controllerUrl = controllerUrl;
        this.requestListener=requestListener;

        successListener = new Response.Listener<RES>() {
            @Override
            public void onResponse(RES response) {
                // Reads the field, as the error path does, so setRequestListener also changes who
                // gets successes.
                if(ProjectCostsRequestHandler.this.requestListener!=null){
                    ProjectCostsRequestHandler.this.requestListener.success(response);
                }
            }
        };
    }

    /**
     * Stores parametersUrl first, because getUrl reads it. Each call builds and queues a new
     * JsonRequest, so one handler can issue several requests.
     */
    public void issueRequest(int method, String parametersUrl){
        this.parametersUrl = parametersUrl;
        Response.ErrorListener errorListener  = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reads the listener field when the error arrives, not when the request was made.
                if (requestListener != null) {
                    requestListener.requestErrorHandled(error);
                }
                Log.e(TAG, "onErrorResponse: Error: "+error.getLocalizedMessage(), error);
            }
        };

        try {
            // Serialising the DTO can throw JsonProcessingException; the catch below reports that
            // to the listener.
            JsonRequest<RES> jsonRequest = new JsonRequest<RES> (method, getUrl(), getJsonRequest(request), successListener, errorListener) {
                @Override
                protected Response<RES> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // The body is decoded as UTF-8 whatever charset the response headers name.
                        String jsonString = new String(response.data, StandardCharsets.UTF_8);
                        RES responseDto = objectMapper.readValue(jsonString, getResponseClassTyp());
                        return Response.success(responseDto, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (IOException e) {
                        Log.e(getClass().getSimpleName(), "parseNetworkResponse: "+e.getLocalizedMessage(), e);
                        // A body that cannot be parsed becomes a ParseError, which Volley delivers
                        // to errorListener.
                        return Response.error(new ParseError(e));
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Copies the default headers into a mutable map, adds Version (the build's
                    // version code) and the JSON Content-Type, and returns the result read-only.
                    Map<String, String> headers = super.getHeaders();
                    Map<String, String> newHeaders = new HashMap<>(headers);

                    newHeaders.put("Version", String.valueOf(BuildConfig.VERSION_CODE));

                    newHeaders.put("Content-Type", "application/json; charset=utf-8");
                    return Collections.unmodifiableMap(newHeaders);
                }
            };

            // Queuing returns at once; the listeners are called when the request completes.
            OverviewActivity.requestQueue.add(jsonRequest);
        } catch (Exception e) {
            Log.e(TAG,e.getLocalizedMessage(), e );
            if (requestListener != null) {
                requestListener.requestErrorHandled(new VolleyError("Error converting to json", e));
            }
        }
    }

    private String getJsonRequest(REQ request) throws JsonProcessingException {
        return objectMapper.writeValueAsString(request);
    }

    /**
     * Inserts a missing slash between host and controller and between controller and path, e.g.
     * controller /expenses and path 5 give host/expenses/5. The fixed values are written back to
     * the fields, so a second call adds nothing.
     */
    protected String getUrl() {
        String host = getHost();
        if(!host.endsWith("/") && !controllerUrl.startsWith("/")){
            controllerUrl = "/"+controllerUrl;
        }
        if(!controllerUrl.endsWith("/") && !parametersUrl.startsWith("/") ){
            parametersUrl = "/"+parametersUrl;
        }
        return host+controllerUrl+parametersUrl;
    }

    /**
     * Replaces the listener for success and error alike, for requests already queued as well as
     * later ones.
     */
    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * issueRequest overwrites this value with its own argument.
     */
    public void setParametersUrl(String parametersUrl) {
        this.parametersUrl = parametersUrl;
    }

    /**
     * The system property projectcosts.host points the app at another server.
     */
    protected String getHost(){
        return System.getProperty("projectcosts.host", "https://projectcosts.example/version_18");
    }


    /**
     * In this class the type parameter is the response type RES, which success receives.
     */
    public interface RequestListener<REQ> {
        void success(REQ response);
        void requestErrorHandled(VolleyError result);
    }

    /**
     * Tells parseNetworkResponse which class Jackson builds from the reply body.
     */
    abstract Class<RES> getResponseClassTyp();

}
