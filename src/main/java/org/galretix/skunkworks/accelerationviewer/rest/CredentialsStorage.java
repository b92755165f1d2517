/*
 * Storage for the remember-credentials flag and an encrypted credentials blob, which Context reads
 * before login and rewrites or deletes afterwards.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.IOException;

public interface CredentialsStorage {

	boolean getRememberCredentials();

	void setRemeberCredentials(boolean rememberCredentials);

	boolean hasCredentialsBlob();

	byte[] getCredentialsBlob() throws IOException;

	void setCredentialsBlob(byte[] encryptedCredentials) throws IOException;

	void deleteCredentialsBlob();

}
