/*
 * Creates one static AsyncHttpClient when the class loads, and the class shares it.
 */
package com.dradetro.school.app.api;

import com.loopj.android.http.AsyncHttpClient;

public class SchoolRestClient {


	private static AsyncHttpClient client = new AsyncHttpClient();
	

}
