/*
 * Turns call arguments into the JSON array text that toString hands to Retrofit as the "args"
 * value. Serialization happens once, in the constructor.
 */
package com.eltatix.szapp.service;

import com.google.gson.Gson;

import java.util.List;

public class QueryParameter {
	 final Gson gson = new Gson();
	 private String json;
	 // Serializes the values as a JSON array; non-empty lists become nested arrays.
	 public QueryParameter(Object... values){
		 if(values != null){
			 int length = values.length;
			 json = "[";
			 for(int i = 0; i < length; i++)
			 {
				 if(i > 0)
				 {
					 json += ",";
				 }
				 // For example, the arguments 7, "a" and a list of 1 and 2 give [7,"a",[1,2]]. An
				 // empty list falls through to Gson and gives [].
				 if(values[i] instanceof List){
					 List<?> lst = (List<?>)values[i];
					 if(lst != null && lst.size() > 0){
						 json += "[";
						 boolean first = true;
						 for(Object obj : lst){
							 if(!first){
								 json += ",";
							 }
							 first = false;
							 json += gson.toJson(obj);
						 }
						 json += "]";
					 }else{
						 json += gson.toJson(values[i]);
					 }
				 }else{
					 json += gson.toJson(values[i]);
				 }
				 
			 }
			 json += "]";
		 }else{
			 // A null array yields [null], while calling with no arguments yields [].
			 json = "[null]";
		 }
	 }
	 
	 @Override
	 public String toString() {
		  return   json;
	 }

}
