/*
 * Carries a list of places with a success flag and a message, and converts itself to and from JSON
 * with Gson.
 */
package it.ixdavia.doghealth.object;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PlaceResponse {

	private ArrayList<Place> placeList;
	private final boolean success;
	private String message;
	
	public PlaceResponse(ArrayList<Place> placeList, boolean success, String message){
		super();
		this.placeList = placeList;
		this.success = success;
		this.message = message;
		
		// Replaces a null list with an empty one, so objects built through this constructor never
		// return null from getPlaceList.
		if(placeList == null){
			this.placeList = new ArrayList<Place>();
		}
	}

	public ArrayList<Place> getPlaceList() {
		return placeList;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}
	
	public String toJson(){
    	return new Gson().toJson(this);
    }
    
	public static PlaceResponse constructFromJson(String jsonFormat){
    	return new Gson().fromJson(jsonFormat, PlaceResponse.class);
    }
	
}
