// Stand-in for the Facebook SDK (GraphResponse) so that the app runs without the real service.
package com.facebook;

/** The app reads the reply from the JSONObject handed to the callback; nothing from here. */
public class GraphResponse {
    GraphResponse() {
    }
}
