/*
 * File-backed storage. The remember flag is the bare existence of a credentials-remember file in
 * the given directory, and the blob is the whole content of a credentials file beside it, read and
 * written through Commons IO.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class CredentialsStorageImpl implements CredentialsStorage {

	private final File credentialFile;
	private final File credentialsRememberFile;

	public CredentialsStorageImpl(String credentiaslDir) {
		credentialFile = new File(credentiaslDir + "/credentials");
		credentialsRememberFile = new File(credentiaslDir
				+ "/credentials-remember");
	}

	@Override
	public boolean getRememberCredentials() {
		return credentialsRememberFile.exists();
	}

	@Override
	public void setRemeberCredentials(boolean remember) {
		if (remember) {
			try {
				// touch creates an empty marker file. A failure is only printed, so the flag may
				// stay off without the caller knowing.
				FileUtils.touch(credentialsRememberFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			credentialsRememberFile.delete();
		}
	}

	@Override
	public byte[] getCredentialsBlob() throws IOException {
		return FileUtils.readFileToByteArray(credentialFile);
	}

	@Override
	public boolean hasCredentialsBlob() {
		return credentialFile.exists();
	}

	@Override
	public void setCredentialsBlob(byte[] blob) throws IOException {
		FileUtils.writeByteArrayToFile(credentialFile, blob);
	}

	@Override
	public void deleteCredentialsBlob() {
		// File.delete returns false instead of throwing when the file is absent, so deleting twice
		// is harmless.
		credentialFile.delete();
	}

}
