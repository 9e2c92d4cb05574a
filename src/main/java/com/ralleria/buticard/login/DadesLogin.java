/*
 * Holds one user's login data as a serializable bean: email, country, id, provider and name
 * strings, a lat/lon pair, a login status and the last login error type. Accessors are overloaded
 * by field name, so Mail() reads and Mail(s) writes. setStatus and setErrorType keep status and
 * error type consistent with each other.
 */
package com.ralleria.buticard.login;

import java.io.Serializable;

public class DadesLogin implements Serializable{

	private static final long serialVersionUID = 2987346310629674606L;

	public enum LoginErrorType {onBack, onCancel, onError, noError};
	public enum LoginStatus {Logined, NoLogined};
	public enum LoginType {FACEBOOK, GOOGLE, APPLE};

	private String Mail = "",
			  Country = "",
				  Id = "",
		  PROVIDER = "",
				Nom = "";
	
	/**
	 * Both coordinates stay -1 until setLat or setLon is called.
	 */
	private double lat = -1,
				   lon = -1;

	private LoginStatus status = LoginStatus.NoLogined;
	private LoginErrorType loginErrorType  = LoginErrorType.noError;
	
	private boolean PeticioLogin = false;

	public void Country(String s) {
		Country = s;	
	}

	public String Mail() {
		return Mail;
	}

	/**
	 * Builds a short display name from the email's local part, cut to at most 12 characters; e.g.
	 * "abcdefghijklmnop@host" gives "abcdefghijkl". Returns "" when the email is empty, has no
	 * '@', or starts with '@'. Mail must be non-null here.
	 */
	public String MailPerMostrar() {
		String retorn="";
		if (Mail.length() > 0) {
			// indexOf > 0 guarantees that split yields a non-empty first piece, so c[0] always
			// exists.
			if (Mail.indexOf('@') > 0) {
				String []c = Mail.split("@");
				retorn = c[0].substring(0, Math.min(12, c[0].length()));
			}
		}
		return retorn;
	}

	public String Nom() {
		return Nom;
	}

	public String PROVIDER() {
		return PROVIDER;
	}

	public boolean PeticioLogin() {
		return PeticioLogin;
	}

	public LoginErrorType getErrorType() {
		return loginErrorType;
	}

	public double getLat() {
		return lat;
	}

	public boolean getLogat() {
		return status == LoginStatus.Logined;
	}

	public double getLon() {
		return lon;
	}

	public LoginStatus getStatus() {
		return status;
	}

	public String id() {
		return Id;
	}

	public void setErrorType(LoginErrorType errorType) {
		this.loginErrorType = errorType;
		// Only onError forces the not-logged-in state; onBack and onCancel leave the status
		// unchanged.
		if (errorType == LoginErrorType.onError) {
			status = LoginStatus.NoLogined;
		}
	}

	public void setLat(double lat2) {
		this.lat = lat2;
	}

	public void setLon(double lon2) {
		this.lon = lon2;
	}

	public void setStatus(LoginStatus ls) {
		this.status = ls;
		// A successful login clears any earlier error type.
		if (ls == LoginStatus.Logined) {
			loginErrorType = LoginErrorType.noError;
		}
	}

	public String Country() {
		return Country;
	}

	public void Mail(String s) {
		Mail = s;	
	}

	public void Nom(String s) {
		Nom = s;	
	}

	public void PROVIDER(String s) {
		PROVIDER = s;	
	}

	public void PeticioLogin(boolean b) {
		PeticioLogin = b;		
	}

	public void id(String s) {
		Id = s;
	}

}
