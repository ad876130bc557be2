/*
 * Intercepts each RestTemplate request to log its URL, attach the session access token as an
 * Auth-Token header when one exists, run it and inspect the response. A 403 status makes the last
 * active activity force a logout instead of logging the code; the response is returned to the
 * caller in both cases.
 */
package com.mm.neopanicguard.neopg.api;

import android.util.Log;

import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.L;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class APILoggingInterceptor implements ClientHttpRequestInterceptor {

    private final String TAG = APILoggingInterceptor.class.getSimpleName();

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        logRequest(request);

        // set replaces any Auth-Token value already present; with no token the request goes out
        // without the header.
        if (Session.ACCESS_TOKEN != null) {
            request.getHeaders().set("Auth-Token", Session.ACCESS_TOKEN);
        }

        ClientHttpResponse response = execution.execute(request, body);
        logResponse(response);
        return response;
    }

    private void logRequest(HttpRequest request) {
        Log.d(TAG, "REQUEST_URL: " + request.getURI());
    }

    private void logResponse(ClientHttpResponse response) {
        try {
            // BaseActivity.lastActiveActivity is dereferenced here, so it must be non-null
            // whenever a 403 arrives.
            if(response.getStatusCode().value() == 403){
                BaseActivity.lastActiveActivity.forcedLogout();
                return;
            }

            Log.d(TAG, "RESPONSE_CODE: " + response.getStatusCode());
        } catch (IOException e) {
            L.e(e.getMessage(), e);
        }
    }
}
