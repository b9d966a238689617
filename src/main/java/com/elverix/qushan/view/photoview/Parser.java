/*
 * Reads a JSON response's code: "200" gives "TRUE"; any other code or unparseable input gives
 * "FALSE", unless the data field holds a JSON object whose error string is then returned.
 */
package com.elverix.qushan.view.photoview;

import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	public static<T> T xmlToBean(Class <T> orther, String t) {
		return null;
	}
	
	public static String getCode(String t) {
		JSONObject job = new JSONObject();
		String code = null;
		try {
			job = new JSONObject(t);
			code = job.getString("code");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if ("200".equals(code)) {
			code = "TRUE";
		}else {
			code = "FALSE";
			try {
				String data = job.getString("data");
				code = new JSONObject(data).getString("error").toString();
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	    return code;
	}

}
