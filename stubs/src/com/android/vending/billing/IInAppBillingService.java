/*
 * Stand-in for the app store's in-app billing service (version 3 of its interface), which the
 * store app serves on a device and which can't be had here. It answers as a store where nothing
 * is bought: billing is supported, nothing is owned, and every purchase ends unpaid (response 1,
 * the buyer cancelled; nothing is charged). setPaid is for tests only: no app code or setting
 * calls it. While paid, a purchase is paid and owned until consumed, and its buy intent carries
 * the result the store's purchase screen returns, with an empty signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IInAppBillingService {

	private static IInAppBillingService store;
	private static boolean paid;

	private final Context context;
	/** Purchase data of the owned items, as the store sends it, by purchase token. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private int orders;

	private IInAppBillingService(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The connection to the store's service. */
	public static synchronized IInAppBillingService bind(Context context) {
		if (store == null) {
			store = new IInAppBillingService(context);
		}
		return store;
	}

	/** Tests only: purchases are paid while true. */
	public static void setPaid(boolean paid) {
		IInAppBillingService.paid = paid;
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
		return 0;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException {
		Bundle bundle = new Bundle();
		if (!paid) {
			bundle.putInt("RESPONSE_CODE", 1);
			return bundle;
		}
		orders++;
		String data;
		try {
			data = new JSONObject().put("orderId", "order." + orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", "token." + orders).toString();
		} catch (JSONException e) {
			throw new RemoteException(e.getMessage());
		}
		owned.put("token." + orders, data);
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "");
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, orders, result, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		return bundle;
	}

	/** 0 when the item was owned, 8 (not owned) otherwise. */
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
