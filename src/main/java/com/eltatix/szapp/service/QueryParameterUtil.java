/*
 * Serializes any object to JSON through one shared static Gson instance.
 */
package com.eltatix.szapp.service;

import com.google.gson.Gson;

public class QueryParameterUtil {
	
	    final static Gson gson = new Gson();
	    
	    public final static String toJson(Object args){
	    	return gson.toJson(args);
	    }

}
