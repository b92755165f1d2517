/*
 * Drives login and selection against the REST service from a parent frame. It holds one client
 * session, prompts for credentials when none exists, and offers modal pickers for a study, tag,
 * deployment or individual before starting a download. The client field is the shared login state:
 * it is set once a REST client is built, cleared again if fetching the studies fails, and checked
 * by each later method. Remembered credentials are kept through CredentialsStorage as an
 * encrypted, serialized CredentialsModel.
 */
package org.galretix.skunkworks.accelerationviewer.rest;

import java.awt.Frame;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;
import org.galretix.client.rest.GalretixRestClient;
import org.galretix.skunkworks.accelerationviewer.DataId;
import org.galretix.skunkworks.accelerationviewer.DownloadProgressDialog;
import org.galretix.skunkworks.accelerationviewer.GuiTools_old;
import org.galretix.skunkworks.accelerationviewer.IDownloadProgressDialog;
import org.galretix.skunkworks.accelerationviewer.salsa20.Salsa20;

public class Context {

	/**
	 * Key for both encrypting and decrypting the stored blob; a blob written under one key cannot
	 * be read back under another.
	 */
	byte[] credentialsKey = new byte[32];
	/**
	 * Static, so every encrypt and decrypt call shares this nonce.
	 */
	static byte[] salsaNonce = new byte[16];

	final Frame m_parent;
	private GalretixRestClient m_client;
	private List<Study> m_availableStudies;
	private StudiesPanelModel studiesModel;
	final CredentialsStorage credentialsService;

	public Context(Frame parent, CredentialsStorage credentialsService) {
		m_parent = parent;
		this.credentialsService = credentialsService;
	}

	public Context(Frame parent) {
		m_parent = parent;
		credentialsService = new CredentialsStorageImpl(null);
	}

	/**
	 * Returns at once while a session exists, so repeated calls prompt only until a login
	 * succeeds.
	 */
	public void showLoginDialog() throws IOException {
		if (m_client != null)
			return;

		LoginPanel.LoginPanelModel model = new LoginPanel.LoginPanelModel();
		// Prefills the dialog by decrypting the blob and deserializing a CredentialsModel. If the
		// blob is unreadable or corrupt, the error is only printed and the fields keep the model's
		// defaults, so the user can still type them in.
		if (credentialsService.hasCredentialsBlob()) {
			try {
				byte[] checkCredentials = credentialsService
						.getCredentialsBlob();
				byte[] credentialsFromFile = decrypt(checkCredentials,
						credentialsKey);
				CredentialsModel savedCredentials = (CredentialsModel) SerializationUtils
						.deserialize(credentialsFromFile);
				model.login = savedCredentials.m_login;
				model.password = savedCredentials.m_password;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		model.rememberCredentials = credentialsService
				.getRememberCredentials();

		model = LoginPanel.showDialog(m_parent, model);

		if (model == null)
			return;

		// An empty login or password ends the attempt silently and leaves no client.
		if (model.login.isEmpty() || model.password.isEmpty())
			return;

		try {
			m_client = RestUtil.getRestClient(model.login, model.password,
					m_parent);
		} catch (Exception e) {
			GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
			return;
		}

		// Fetching the studies is the first real request, so wrong credentials surface here. The
		// remember flag and blob are written only after it succeeds.
		try {
			m_availableStudies = RestUtil.getAvailableStudies(m_client);

			credentialsService.setRemeberCredentials(model.rememberCredentials);

			if (model.rememberCredentials) {
				try {
					CredentialsModel updateCredentials = new CredentialsModel(
							model.login, model.password);

					byte[] encryptedCredentials = encrypt(
							SerializationUtils.serialize(updateCredentials),
							credentialsKey);

					credentialsService.setCredentialsBlob(encryptedCredentials);
				} catch (Exception e) {
					// ignore save error
					e.printStackTrace();
				}
			} else {
				credentialsService.deleteCredentialsBlob();
			}

		} catch (Exception e) {
			// HTTP 403 is reported as bad credentials; other HTTP codes and other exceptions get
			// generic error dialogs.
			if (e instanceof GalretixRestClient.HttpException) {
				int code = ((GalretixRestClient.HttpException) e)
						.getResponseCode();
				if (code == 403) {
					GuiTools_old.showErrorDialog(m_parent,
							"Login failed. Maybe your username or password was wrong.");
				} else {
					GuiTools_old.showErrorDialog(m_parent, "An error connection error occured: " + e);
				}

			} else {
				GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
			}

			// Clearing the client makes the next picker call prompt for login again.
			m_client = null;
		}
	}

	/**
	 * Encrypt and decrypt differ only in name: both build a fresh Salsa20 from the shared nonce
	 * and the given key and call crypt.
	 */
	public static byte[] encrypt(byte[] plainText, byte[] encryptionKey)
			throws Exception {
		Salsa20 salsa20 = new Salsa20(salsaNonce, encryptionKey);
		return salsa20.crypt(plainText);
	}

	public static byte[] decrypt(byte[] cipherText, byte[] encryptionKey)
			throws Exception {
		Salsa20 salsa20 = new Salsa20(salsaNonce, encryptionKey);
		return salsa20.crypt(cipherText);
	}

	/**
	 * Logs in first if needed. Returns null when login is cancelled or fails, when no study list
	 * exists, when the picker is cancelled, or when the sensor check throws. Otherwise it reopens
	 * the picker after each study without acceleration data until a suitable one is chosen.
	 */
	public Study showSelectStudyDialog() throws IOException {
		if (m_client == null)
			showLoginDialog();

		if (m_client == null)
			return null;

		if (m_availableStudies == null) {
			GuiTools_old.showInfoDialog(m_parent, "No Studies",
					"There are no studies available");
			return null;
		}

		while (true) {
			if (studiesModel == null) {
				studiesModel = new StudiesPanelModel();
			}
			studiesModel.setAvailableStudies(m_availableStudies);
			// The field keeps whatever the dialog returns, so the next call reuses it; a cancel
			// nulls it, and the next call then starts a fresh model.
			studiesModel = StudiesPanel.showDialog(m_parent, studiesModel);

			if (studiesModel == null)
				return null;

			Study study = studiesModel.getSelectedStudy();

			try {
				if (!RestUtil.checkStudyForAccSensor(m_client, study.getId()
						.toString())) {
					GuiTools_old.showInfoDialog(m_parent, "Missing Acceleration Data",
							"Sorry. The selected study does not support Acceleration data. Please choose an other study.");
				} else {
					return study;
				}
			} catch (Exception e) {
				GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
				return null;
			}
		}
	}

	/**
	 * Unlike the study picker, this picker and the deployment and individual pickers throw instead
	 * of prompting when no session exists. Each returns null after a fetch error or a cancel, and
	 * otherwise returns the dialog's selection.
	 */
	public Tag showSelectTagDialog(Study study) {
		if (m_client == null)
			throw new RuntimeException("need to login first");

		List<Tag> tags = null;
		try {
			tags = RestUtil.getAvailableTags(m_client, study.getId());
		} catch (Exception e) {
			GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
			return null;
		}

		TagsPanelModel model = new TagsPanelModel();
		model.setAvailableTags(tags);
		model = TagsPanel.showDialog(m_parent, model);

		if (model != null) {
			return model.getSelectedTag();
		}

		return null;
	}

	public Deployment showSelectDeploymentDialog(Study study) {
		if (m_client == null)
			throw new RuntimeException("need to login first");

		List<Deployment> deployments = null;
		try {
			deployments = RestUtil.getAvailableDeployments(m_client,
					study.getId());
		} catch (Exception e) {
			GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
			return null;
		}

		DeploymentsPanelModel model = new DeploymentsPanelModel();
		model.setAvailableDeployments(deployments);
		model = DeploymentsPanel.showDialog(m_parent, model);

		if (model != null) {
			return model.getSelectedDeployment();
		}

		return null;
	}

	public Individual showSelectIndividualDialog(Study study) {
		if (m_client == null)
			throw new RuntimeException("need to login first");

		List<Individual> individuals = null;
		try {
			individuals = RestUtil.getAvailableIndividuals(m_client,
					study.getId());
		} catch (Exception e) {
			GuiTools_old.showErrorDialog(m_parent, GuiTools_old.printException(e));
			return null;
		}

		IndividualsPanelModel model = new IndividualsPanelModel();
		model.setAvailableIndividuals(individuals);
		model = IndividualsPanel.showDialog(m_parent, model);

		if (model != null) {
			return model.getSelectedIndividual();
		}

		return null;
	}

	/**
	 * Targets acc.csv and gps.csv in the given directory. The date range may carry null ends, as
	 * DateRangePanel returns for Download All or blank fields. The progress dialog is attached
	 * before execute is called.
	 */
	public void download(DataId dataId,
			IDownloadDirectory downloadDirectory,
			IDownloadFinished downloadFinished,DateRange dateRange) {
		if (m_client == null)
			throw new RuntimeException("need to login first");

		DownloadedFiles downloadedFiles = new DownloadedFiles();
		downloadedFiles.dataId = dataId;
		downloadedFiles.accFile = downloadDirectory.getFile("acc.csv");
		downloadedFiles.gpsFile = downloadDirectory.getFile("gps.csv");
		DownloadTask task = new DownloadTask(m_client, downloadedFiles,
				downloadFinished, dateRange);
		IDownloadProgressDialog progress = new DownloadProgressDialog(m_parent,
				true);
		task.setDownloadProgressDialog(progress);
		task.execute();
	}
}
