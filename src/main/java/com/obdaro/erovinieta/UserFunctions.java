/*
 * Builds form parameters for each server operation and sends them with JSONParser.getJSONFromUrl
 * to the single apiURL endpoint, returning the parsed JSON reply as is. Each request built here
 * carries a "tag" naming the operation and "device" set to "android". Calls on behalf of a user
 * also carry its "token". newProfile sends a caller-built list unchanged, while initiateVignette
 * appends tag and device to the caller's list. isUserLoggedIn and logoutUser touch only the local
 * database. VehiclesTask calls userVechiles from doInBackground.
 */
package com.obdaro.erovinieta;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	/**
	 * The single endpoint shared by every call below: the apiURL system property, or this address.
	 */
	private static String apiURL = System.getProperty("apiURL", "https://api.vignette-shop.example/mobile/1.0/get");
	
	/**
	 * Values sent as the "tag" parameter; the server picks the operation by this value.
	 */
	private static String login_tag = "login";
	private static String profiles_tag = "profile";
	private static String profiles_delete_tag = "profile_delete";
	private static String orders_tag = "orders";
	private static String orderById = "orderById";
	/**
	 * Sent as "device" by every method that builds its own list, and appended by initiateVignette;
	 * newProfile adds nothing, so its caller must include it.
	 */
	private static String device_tag = "android";
	
	private static final String counties_tag = "counties";
	private static final String countries_tag = "countries";	
	private static final String vehicles_tag = "vehicles";
	private static final String prices_tag = "prices";
	private static final String valabilities_tag = "valabilities";
	private static final String categories_tag = "categories";
	private static final String valute_tag = "exchangeRate";	
	private static final String initiate_tag = "initiate";
	private static final String register_api_tag = "apid_register";

	/**
	 * pid is the profile's server id (the pID column), not the local row id.
	 */
	public JSONObject deleteProfile(String token, String pid)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", profiles_delete_tag));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject getOrderById(String token, String orderID)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", orderById));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("orderID", orderID));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	/**
	 * The reply is returned as received; nothing from it is stored locally here.
	 */
	public JSONObject loginUser(String username, String password)
    {
    	JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		        
    }
	
	public JSONObject userProfiles(String token)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", profiles_tag));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	/**
	 * VehiclesTask reads the "success", "count" and "vehicles" keys of this reply.
	 */
	public JSONObject userVechiles(String token)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", vehicles_tag));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	/**
	 * Uses its own DatabaseAdapter built from the given context and closes it before returning.
	 */
	public boolean isUserLoggedIn(Context context){
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        boolean loggedIn = db.checkLogin();
        db.close();
        
        return loggedIn;
    }
	
	/**
	 * Clears login, profiles, orders and vehicles in that order, calling open before each clear
	 * and close once at the end. The result is always true, so callers learn nothing about
	 * failures from it.
	 */
	public boolean logoutUser(Context context){
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.open();
        db.clearLogin();
        db.open();
        db.clearProfiles();
        db.open();
        db.clearOrders();
        db.open();
        db.clearVehicles();
        db.close();
        
        return true;
    }
	
	/**
	 * The nomenclator requests send no token, only tag and device.
	 */
	public JSONObject nomenclatorCategories()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", categories_tag));
		params.add(new BasicNameValuePair("device", device_tag));
				
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject nomenclatorValute()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", valute_tag));
		params.add(new BasicNameValuePair("device", device_tag));
				
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject nomenclatorValabilities()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", valabilities_tag));
		params.add(new BasicNameValuePair("device", device_tag));
				
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject nomenclatorPrices()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", prices_tag));
		params.add(new BasicNameValuePair("device", device_tag));
				
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}	
	
	/**
	 * The list is posted exactly as given, so the caller must put tag, device and any token in it.
	 */
	public JSONObject newProfile(List<NameValuePair> params)
	{
		JSONParser jsonParser = new JSONParser();
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject nomenclatorCountries()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", countries_tag));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject nomenclatorCounties()
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", counties_tag));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
	public JSONObject userOrders(String token)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", orders_tag));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}	
	
	public JSONObject registerAPID(String uToken, String apid)
	{
		JSONParser jsonParser = new JSONParser();
    	List<NameValuePair> params = new ArrayList<NameValuePair>();
    	
    	params.add(new BasicNameValuePair("tag", register_api_tag));
		params.add(new BasicNameValuePair("token", uToken));
		params.add(new BasicNameValuePair("apid", apid));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}	
	
	/**
	 * Appends to the caller's list rather than a copy. For example, a 3-entry list holds 5 entries
	 * after the call, and passing the same list again adds a second tag and device.
	 */
	public JSONObject initiateVignette(List<NameValuePair> params)
	{
		JSONParser jsonParser = new JSONParser();
		params.add(new BasicNameValuePair("tag", initiate_tag));
		params.add(new BasicNameValuePair("device", device_tag));
		
		JSONObject json = jsonParser.getJSONFromUrl(apiURL, params);
		
		return json;		
	}
	
}
