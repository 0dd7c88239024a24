/*
 * AccountManager authenticator that passes requests on to the real authenticator for the account
 * type, which it gets from AuthenticatorManager. Each forwarding method restores the account or
 * bundle through AccountUtils, looks up the authenticator, and calls the method of the same name
 * on it by reflection. It passes along the inner response object read from the wrapper's
 * mAccountAuthenticatorResponse field, so the real authenticator replies straight to the caller.
 * If no authenticator is found, nothing is sent on the response.
 */
package com.talvalia.cmsandbox.stub;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.talvalia.helper.AccountUtils;
import com.talvalia.helper.Logger;
import com.talvalia.sandbox.reflect.FieldUtils;
import com.talvalia.sandbox.reflect.MethodUtils;

@SuppressLint("NewApi")
public class StubAuthenticator extends AbstractAccountAuthenticator {
	private final Context context;
	/**
	 * One manager is shared by every instance. It is fetched when this class is initialized.
	 */
	private static AuthenticatorManager authenticatorManager = AuthenticatorManager
			.getInstance();
	private String logTag = StubAuthenticator.class.getSimpleName();

	public StubAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) throws NetworkErrorException {
		Logger.log(logTag, "addAccount: " + accountType + " authTokenType: "
				+ authTokenType);
		// Both the account type and the token type are parsed out of authTokenType. The
		// accountType argument is overwritten, so only authTokenType decides which authenticator
		// is used.
		accountType = AccountUtils.parseAccountType(authTokenType);
		authTokenType = AccountUtils.parseAuthTokenType(authTokenType);
		AccountUtils.restoreBundle(options);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, accountType);
			if (authenticator != null) {
				// This inner response is what the real authenticator replies through. Its runtime
				// class is given as the parameter type for the reflective lookup.
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(
						authenticator,
						"addAccount",
						new Object[] { innerResponse, accountType, authTokenType,
								requiredFeatures, options },
						new Class[] { innerResponse.getClass(), String.class, String.class,
								String[].class, Bundle.class });
			}
		} catch (Exception e) {
			// Failures are logged, together with a stack trace of this call site, and answered as
			// an error so that the caller does not wait for a reply that never comes.
			Logger.logException(logTag, "add account: " + e, new RuntimeException("here")
					.fillInStackTrace(), new Object[0]);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		// Always returns null. The forwarded authenticator answers through the response object it
		// was given, and this stub itself replies only with the error above.
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Logger.log(logTag, "getAuthToken: " + account);
		// The account is restored before account.type is read. A null account makes the lookup
		// throw, and that exception is caught below and answered as an error.
		account = AccountUtils.restoreAccount(account);
		AccountUtils.restoreBundle(options);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(
						authenticator,
						"getAuthToken",
						new Object[] { innerResponse, account, authTokenType,
								options },
						new Class[] { innerResponse.getClass(), Account.class, String.class,
								Bundle.class });
			}
		} catch (Exception e) {
			// Unlike addAccount, this handler logs only the message, with no stack trace.
			Logger.log(logTag, "getAuthToken: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Logger.log(logTag, "getAuthTokenLabel authTokenType: " + authTokenType);
		// The label comes from the token type alone: "mail" gives "mail(plugin)", and a null type
		// gives "null(plugin)".
		return authTokenType + "(plugin)";
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		// Only the account is restored here. The features array is passed on unchanged.
		Logger.log(logTag, "hasFeatures: " + account);
		account = AccountUtils.restoreAccount(account);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(
						authenticator,
						"hasFeatures",
						new Object[] { innerResponse, account, features },
						new Class[] { innerResponse.getClass(), Account.class,
								String[].class });
			}
		} catch (Exception e) {
			Logger.log(logTag, "hasFeatures: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		// Not forwarded: the request is logged, null is returned, and the response is left
		// untouched.
		Logger.log(logTag, "editProperties: " + accountType);
		return null;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		Logger.log(logTag, "confirmCredentials: " + account);
		// Uses the same sequence as getAuthToken: restore the account and options, look up by the
		// restored account.type, and forward with the inner response.
		account = AccountUtils.restoreAccount(account);
		AccountUtils.restoreBundle(options);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(authenticator, "confirmCredentials",
						new Object[] { innerResponse, account, options },
						new Class[] { innerResponse.getClass(), Account.class, Bundle.class });
			}
		} catch (Exception e) {
			Logger.log(logTag, "confirmCredentials: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Logger.log(logTag, "updateCredentials: " + account);
		account = AccountUtils.restoreAccount(account);
		AccountUtils.restoreBundle(options);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			// The lookup result is logged even when it is null, so a missing authenticator shows
			// up in the log.
			Logger.log(logTag, "authenticator: " + authenticator);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(authenticator, "updateCredentials",
						new Object[] { innerResponse, account, authTokenType, options },
						new Class[] {  innerResponse.getClass(), Account.class, String.class,
								Bundle.class });
			}
		} catch (Exception e) {
			Logger.log(logTag, "updateCredentials: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}

	@Override
	public Bundle getAccountCredentialsForCloning(
			AccountAuthenticatorResponse response, Account account)
			throws NetworkErrorException {
		Logger.log(logTag, "getAccountCredentialsForCloning: " + account);
		// Only the account is forwarded. The cloned credentials reach the caller through the inner
		// response, not through this method's return value.
		account = AccountUtils.restoreAccount(account);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils
						.invokeWithTypes(authenticator,
								"getAccountCredentialsForCloning",
								new Object[] { innerResponse, account },
								new Class[] {  innerResponse.getClass(), Account.class });
			}
		} catch (Exception e) {
			Logger.log(logTag, "getAccountCredentialsForCloning: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}

	@Override
	public Bundle addAccountFromCredentials(
			AccountAuthenticatorResponse response, Account account,
			Bundle accountCredentials) throws NetworkErrorException {
		Logger.log(logTag, "addAccountFromCredentials: " + account);
		account = AccountUtils.restoreAccount(account);
		// The credentials bundle is restored the same way options are in the other methods before
		// it is forwarded.
		AccountUtils.restoreBundle(accountCredentials);
		try {
			Object authenticator = authenticatorManager.getAuthenticator(
					context, account.type);
			if (authenticator != null) {
				Object innerResponse = FieldUtils.readField(response, "mAccountAuthenticatorResponse");
				MethodUtils.invokeWithTypes(authenticator, "addAccountFromCredentials",
						new Object[] { innerResponse, account, accountCredentials },
						new Class[] { innerResponse.getClass(), Account.class,
								Bundle.class });
			}
		} catch (Exception e) {
			Logger.log(logTag, "addAccountFromCredentials: " + e);
			response.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
		}
		return null;
	}
}
