/*
 * Holds one server entry's connection and OAuth settings as a mutable record that the common
 * server-settings screens read through the CUIIServer getters. Identity rests on serverId alone: a
 * new Server gets a random UUID, the copy constructor keeps the source's id, and equals and
 * hashCode use only that id, so a copy and its source match in sets and maps. compareWithServer is
 * the separate check for whether the settings themselves differ, and isEditable locks servers
 * flagged as coming from device management.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.ln.nonconformancereporting.R;

import java.util.UUID;

public final class Server
		implements CUIIServer {

	public boolean selected;
	public String scopes;
	public String serverId;
	public String serverName;
	public String serverURL;
	public String oAuthURL;
	public boolean mdmServer;
	public String environmentVariable;
	public String clientID;
	public String clientSecret;
	public String tenantId;
	public String baseUrlIonGateway;
	public String baseUrlAuthorization;
	public String authorizationPath;
	public String tokenPath;
	public String revokePath;
	public String callbackUrl;
	public String qrAppAuthVersion;
	public String qrCodeString;
	public String clientName;

	@Override
	public boolean supportsClearingData() {
		return false;
	}

	/**
	 * Each new entry gets a random UUID string as its id, so two servers built this way never
	 * compare equal even when every other field matches.
	 */
	public Server() {
		this.serverId = UUID.randomUUID().toString();
	}

	/**
	 * Copies every field, including serverId and selected, so the copy equals the source under
	 * equals and can be edited and then checked against it with compareWithServer.
	 */
	public Server(Server server) {
		this.scopes = server.scopes;
		this.serverId = server.serverId;
		this.serverName = server.serverName;
		this.serverURL = server.serverURL;
		this.oAuthURL = server.oAuthURL;
		this.mdmServer = server.mdmServer;
		this.selected = server.selected;
		this.environmentVariable = server.environmentVariable;
		this.clientID = server.clientID;
		this.clientSecret = server.clientSecret;
		this.baseUrlIonGateway = server.baseUrlIonGateway;
		this.baseUrlAuthorization = server.baseUrlAuthorization;
		this.authorizationPath = server.authorizationPath;
		this.tokenPath = server.tokenPath;
		this.revokePath = server.revokePath;
		this.callbackUrl = server.callbackUrl;
		this.tenantId = server.tenantId;
		this.qrAppAuthVersion = server.qrAppAuthVersion;
		this.qrCodeString = server.qrCodeString;
		this.clientName = server.clientName;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String URL) {
		serverURL = URL;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String getID() {
		return serverId;
	}

	@Override
	public String getName() {
		return serverName;
	}

	@Override
	public String getOAuthURL() {
		return oAuthURL;
	}

	@Override
	public String getQRCodeString() {
		return qrCodeString;
	}

	@Override
	public String getTenant() {
		return tenantId;
	}

	@Override
	public String getURL() {
		return serverURL;
	}

	@Override
	public boolean isMDMServer() {
		return mdmServer;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only serverId decides equality; hashCode uses the same field, which keeps the two consistent
	 * for hash-based collections.
	 */
	@Override
	public boolean equals(Object e) {
		if (!(e instanceof Server)) {
			return false;
		}
		return this.serverId.equals(((Server) e).serverId);
	}

	/**
	 * Compares settings field by field but leaves out serverId, oAuthURL, qrCodeString, clientName
	 * and selected, so two entries with different ids can still count as the same configuration.
	 * Each equals is called on this object's field, so a null field here throws
	 * NullPointerException, while a null field only on s yields false.
	 */
	public boolean compareWithServer(Server s) {
		return (this.scopes.equals(s.scopes)) &&
		       (this.clientID.equals(s.clientID)) &&
		       (this.clientSecret.equals(s.clientSecret)) &&
		       (this.baseUrlIonGateway.equals(s.baseUrlIonGateway)) &&
		       (this.baseUrlAuthorization.equals(s.baseUrlAuthorization))
		       && (this.authorizationPath.equals(s.authorizationPath)) && (this.tokenPath.equals(s.tokenPath))
		       && (this.revokePath.equals(s.revokePath))
		       && (this.callbackUrl.equals(s.callbackUrl)) && (this.tenantId.equals(s.tenantId))
		       && (this.qrAppAuthVersion.equals(s.qrAppAuthVersion)) && (this.serverName.equals(s.serverName))
		       && (this.serverURL.equals(s.serverURL)) && (this.mdmServer == s.mdmServer)
		       && (this.environmentVariable.equals(s.environmentVariable));
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	@Override
	public int hashCode() {
		return this.serverId.hashCode();
	}

	@Override
	public boolean canBeReordered() {
		return false;
	}

	/**
	 * Servers flagged mdmServer are read-only; all others can be edited.
	 */
	@Override
	public boolean isEditable() {
		return !isMDMServer();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {
		@Override
		public Server createFromParcel(Parcel in) {
			return new Server(in);
		}

		@Override
		public Server[] newArray(int size) {
			return new Server[size];
		}
	};

	public Server(Parcel in) {

	}

	@Override
	public String getClearDataConfirmationMessage(Context context) {
		return context.getString(R.string.cui_servers_clear_data_confirmation_message);
	}
}
