/*
 * Hosts the common server-settings screen for this app, supplying the server repository from a
 * view model and turning imported files and scanned QR codes into Server entries. A connection
 * test sends a GET to the server's ION gateway base URL through NetworkAdapter with this activity
 * as listener; the caller's callback is parked in mFunction, and each network callback answers it
 * with null for success or an error text. The list is reloaded from the database on creation, on
 * fetchServers and after any returned activity result.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.ViewModelProvider;

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousHandle;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult;
import com.branerix.android.commonui.serversettings.CUIServerSettingsActivity;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.ManageConfigurations;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.sharedpreferences.SharedPrefs;

import java.security.cert.X509Certificate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingsActivity
		extends CUIServerSettingsActivity
		implements OnNetworkResponseCallbacks, ManageConfigurations.OnFetchServer {

	/**
	 * Created in onCreate; fetchServers checks it for null while toggleAddButtonVisibility does
	 * not, so the latter needs onCreate to have run.
	 */
	private ServerSettingsViewModel mServerSettingsViewModel;
	/**
	 * Callback of the latest connection test; a second test started before the first answers
	 * overwrites it, so both responses go to the newer callback.
	 */
	private Function1<? super String, Unit> mFunction;
	private SharedPrefs                     mSharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPrefs = SharedPrefs.getInstance(this);
		Utils.trackLogThread(" ServerSettings Activity Created");
		// Taken from ViewModelProvider so the same view model survives the recreate calls in
		// onConfigurationChanged; the database fetch still runs on every creation.
		mServerSettingsViewModel = new ViewModelProvider(this).get(ServerSettingsViewModel.class);
		mServerSettingsViewModel.fetchServersFromDB();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes the screen, and the item still goes on to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public CUIIServerSettingsRepository getServerRepository() {
		return mServerSettingsViewModel.getServerSettingsRepository();
	    }

	public CUIAsynchronousHandle testConnectionOfServerWithModifications(final CUIIServer server,
	                                                              final CUIServerData             data,
	                                                              Function1<? super String, Unit> callback) {
		// A null server is answered at once with the server error text and no request is sent.
		// Otherwise the server must be a Server, since the cast reads its baseUrlIonGateway as the
		// test URL.
		if (server != null) {
			mFunction = callback;
			NetworkAdapter adapter = new NetworkAdapter(this);
			BDERequest request = getTestConnectionRequest(((Server) server).baseUrlIonGateway);
			adapter.apiRequest(request, this);
		} else {
			callback.invoke(getString(R.string.serverError));
		}

		return new CUIAsynchronousHandle() {
			@Override
			public void cancel() {

			}
		};

	}

	public BDERequest getTestConnectionRequest(String requestUrl) {
		BDERequest request = new BDERequest();
		request.requestType = "test_connection_request";
		request.requestURL = requestUrl;
		request.requestMethod = "GET";
		Utils.trackLogThread("multiple servers test connection request    ");
		return request;
	}

	/**
	 * Success is judged by the body holding "versionNumber". getString throws when it is missing,
	 * so that case reaches the catch and the callback gets a server error.
	 */
	@Override
	public void onSuccess(BDERequest request, BDEResponse response) {
		if (response != null) {
			Utils.trackLogThread("test connection response " );
			try {
				JSONObject jsonBody = new JSONObject(response.response);
				String version = jsonBody.getString("versionNumber");
				if (mFunction != null) {
					if (version != null) {
						mFunction.invoke(null);
					} else {
						mFunction.invoke(getString(R.string.serverError));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mFunction != null)
					mFunction.invoke(getString(R.string.serverError));
			}

		}
	}

	@Override
	public void onCertAllow(BDERequest request, BDEResponse response, X509Certificate cert) {

	}

	@Override
	public void onServerNotTrusted(BDERequest request, BDEResponse response, X509Certificate cert) {
		if (mFunction != null)
			mFunction.invoke(getString(R.string.serverError));

	}

	@Override
	public void onNullResponse(BDERequest request, BDEResponse response) {
		if (mFunction != null)
			mFunction.invoke(getString(R.string.serverNotFound));

	}

	@Override
	public void onAuthorizationFailed(BDERequest request, BDEResponse response) {
		if (mFunction != null)
			mFunction.invoke(getString(R.string.serverError));

	}

	@Override
	public void onErrorCallback(BDERequest request, BDEResponse response, String errorMessage) {
		if (mFunction != null) {
			// Without network the connection error text is reported; with network, a null
			// errorMessage leaves the callback uninvoked.
			if (!Utils.isNetworkAvailable(this)) {
				mFunction.invoke(getString(R.string.networkConnectionError));
			} else if ((errorMessage != null)) {
				mFunction.invoke(errorMessage);
			}
		}

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Masking uiMode keeps only the night bits, so a switch to light or dark recreates the
		// screen with the matching theme, while an undefined night value leaves it as is.
		int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				// Night mode is not active, we're using the light theme
				recreate();
				break;
			case Configuration.UI_MODE_NIGHT_YES:
				// Night mode is active, we're using dark theme
				recreate();
				break;
		}
	}
	
	@Override
	public void fetchServers() {
		if(mServerSettingsViewModel != null){
			mServerSettingsViewModel.resetServersData();
			mServerSettingsViewModel.fetchServersFromDB();
		}
	}
	
	@Override
	public void toggleAddButtonVisibility() {
		mServerSettingsViewModel.toggleAllowAddingServers(mSharedPrefs.isAllowCustomServerList());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returned activity triggers a reload, whatever its request or result code.
		fetchServers();
	}

	@Override
	public void continueSignInProcess() {
		// RESULT_OK tells the calling activity to go on with sign-in once this screen closes.
		this.setResult(RESULT_OK);
		finish();
	}

	@Override
	public CUIAsynchronousResult<CUIIServer> createServerFromFile(final String content) {
		// File content that does not parse to a Server yields the invalid QR error; a parsed one
		// is accepted only if validateServer finds no problem with its clientName, otherwise that
		// error text is returned instead.
		final Server server = SettingsUtil.parseJSONServerData(content);

		if (server != null) {
			final String error = SettingsUtil.validateServer(this, server.clientName);
			if (error != null) {
				return CUIAsynchronousResult.createErrorResult(error);
			} else {
				return CUIAsynchronousResult.createSuccessfulResult(server);
			}
		}

		return CUIAsynchronousResult.createErrorResult(getString(R.string.invalid_qr));

	}

	@Override
	public void clearData(CUIIServer server) {
	}

	@Override
	public CUIIServer createServerFromQRCode(CUIBarcodeDecodingResult result, Intent data) {
		// Takes the text of the first detected barcode with no client-name check here; the scan
		// screen named in getServerSettingsConfiguration runs validateServer on that same first
		// barcode.
		return SettingsUtil.parseJSONServerData(result.component1()[0].getText());
	}

	@Override
	public CUIServerSettingsConfiguration getServerSettingsConfiguration() {
		// Registers ServerSettingsScanQRCodeActivity as the QR scan screen.
		return new CUIServerSettingsConfiguration(
				ServerSettingsScanQRCodeActivity.class, new String[] {"ionapi"}, 100000, false, false, false, true);
	}
}
