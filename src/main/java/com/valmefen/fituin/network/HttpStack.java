package com.valmefen.fituin.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The app's Volley transport, over HttpURLConnection.
 */
public class HttpStack extends HurlStack {
}
