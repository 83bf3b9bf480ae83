/*
 * Holds the endpoint URL, the stream host and port, and a release-mode label, and saves them
 * through PersistenceHelper. The values live in static fields, so every instance, including one
 * loaded from storage, reads and writes the same values. The setters mark the data dirty, and
 * persist writes it only then and clears the flag. setConnectionVariabes picks the release-mode
 * label from AppConfig.environment before storing the endpoint.
 */
package com.brivibex.connection;

import android.content.Context;

import com.brivibex.app.PersistenceHelper;

import java.io.Serializable;

import config.AppConfig;
import log.Logger;
import app.net.RequestManager;

public class ConnectionSettings implements Serializable {
	// Host
	private static String url;

	// Network
	private static String streamHost;

	private static int streamPort;

	private static String releaseMode;

	// ******* Singleton *********
	private static ConnectionSettings instance;

	private static Context context;

	// Flag which indicates when the data will need to be persist.
	boolean hasDirtyData = false;

	private ConnectionSettings() {
	}

	private void useBeta(String url, String streamHost, int streamPort) {
		ConnectionSettings.releaseMode = "BETA";
		storeEndpoint(url, streamHost, streamPort);
	}

	private void useDevelopment(String url, String streamHost, int streamPort) {
		ConnectionSettings.releaseMode = "development";
		storeEndpoint(url, streamHost, streamPort);
	}

	private void useMock(String url, String streamHost, int streamPort) {
		ConnectionSettings.releaseMode = "MOCK";
		storeEndpoint(url, streamHost, streamPort);
	}

	/**
	 * All the use* methods share this step, and only the release-mode label differs between them.
	 */
	private void storeEndpoint(String url, String streamHost, int streamPort) {
		ConnectionSettings.url = url;

		ConnectionSettings.streamHost = streamHost;
		ConnectionSettings.streamPort = streamPort;
	}

	private void useProduction(String url, String streamHost, int streamPort) {
		ConnectionSettings.releaseMode = "production";
		storeEndpoint(url, streamHost, streamPort);
	}

	public static ConnectionSettings getInstance(Context ctx) {
		// The context is refreshed on every call, even when the singleton already exists, so
		// persist saves through the latest one given.
		context = ctx == null ? null : ctx.getApplicationContext();
		if (instance == null) {
			Logger.log("Accounts Created");
			instance = new ConnectionSettings();
			// When load returns a stored copy, it replaces the new instance.
			ConnectionSettings connConfig = (ConnectionSettings) PersistenceHelper.load(ctx, "ConnectionSettings");
			if (connConfig != null) {
				instance = connConfig;
			}
		}
		return instance;
	}

	public String getReleaseMode() {
		return releaseMode;
	}

	public String getStreamHost() {
		return streamHost;
	}

	public int getStreamPort() {
		return streamPort;
	}

	public String getUrl() {
		return url;
	}

	public boolean isStreamingAlive() {
		return RequestManager.getInstance().isConnected();
	}

	public void persist() {
		if (hasDirtyData) {
			// Saves the singleton rather than this object, under the same key that getInstance
			// loads.
			PersistenceHelper.save(context, "ConnectionSettings", instance);
			Logger.log("Persist==== ConnectionSettings saved!.");
			hasDirtyData = false;
		} else {
			Logger.log("Persist==== ConnectionSettings does not hold any dirty data...");
		}
	}

	public void setConnectionVariabes(String url, String streamHost, int streamPort) {
		// Environment codes 1 to 4 map to development, production, beta and mock. Any other code
		// stores nothing but still marks the data dirty.
		switch (AppConfig.environment) {
			case 4 :
				useMock(url, streamHost, streamPort);
				break;
			case 1 :
				useDevelopment(url, streamHost, streamPort);
				break;
			case 2 :
				useProduction(url, streamHost, streamPort);
				break;
			case 3 :
				useBeta(url, streamHost, streamPort);
				break;
		}
		hasDirtyData = true;
	}

	public void setReleaseMode(String releaseMode) {
		ConnectionSettings.releaseMode = releaseMode;
		hasDirtyData = true;
	}

	public void setStreamHost(String streamHost) {
		ConnectionSettings.streamHost = streamHost;
		hasDirtyData = true;
	}

	public void setStreamingPort(int port) {
		ConnectionSettings.streamPort = port;
		hasDirtyData = true;
	}

	public void setUrl(String url) {
		ConnectionSettings.url = url;
		hasDirtyData = true;
	}
}
