/*
 * Carries the outcome of a promo code check, made up of a validity code, a success flag and a
 * message, and converts itself to and from JSON with Gson.
 */
package it.ixdavia.doghealth.object;

import com.google.gson.Gson;

public class PromoResponse {

	/**
	 * Validity codes are INVALID 0, EXPIRED 1 and VALID 2; validity is kept apart from success.
	 */
	public static int EXPIRED = 1;
	public static int VALID = 2;
	public static int INVALID = 0;
	
	private final int validity;
	private final boolean success;
	private String message;
	
	public PromoResponse(int validity, boolean success, String message){
		super();
		this.validity = validity;
		this.success = success;
		this.message = message;
	}

	public int getValidity() {
		return validity;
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
    
	public static PromoResponse constructFromJson(String jsonFormat){
    	return new Gson().fromJson(jsonFormat, PromoResponse.class);
    }
	
}
