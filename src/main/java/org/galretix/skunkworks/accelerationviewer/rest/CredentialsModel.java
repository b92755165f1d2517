/*
 * Serializable login and password pair that Context serializes, encrypts and stores as the
 * remembered credentials blob.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.Serializable;

public class CredentialsModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	boolean remember;
	String m_login;
	String m_password;
	
	public CredentialsModel(String login, String password) {
		m_login = login;
		m_password = password;
	}
}
