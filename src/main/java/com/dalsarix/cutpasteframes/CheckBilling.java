/*
 * Reads Google Play in-app billing data for one ad-removal product and two premium subscriptions,
 * and caches what it learns in the default SharedPreferences. onCreate must be called first: it
 * builds the IabHelper and starts its asynchronous setup, and a successful setup starts an
 * inventory query. mGotInventoryListener receives that query's result. It stores price, title and
 * description strings for each product that has details, then writes one combined "isAdsDisabled"
 * flag. onDestroy disposes the helper and sets mHelper to null, and both listeners check for null
 * before doing any work.
 */
package com.dalsarix.cutpasteframes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsarix.cutpasteframes.util.IabHelper;
import com.dalsarix.cutpasteframes.util.IabResult;
import com.dalsarix.cutpasteframes.util.Inventory;
import com.dalsarix.cutpasteframes.util.Purchase;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBilling {
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;

	IabHelper mHelper;

	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	String payload = "ANY_PAYLOAD_STRING";

	String SKU_REMOVE_ADS = "com.dalsarix.cutpasteframes.premium";
	String SKU_PREMIUM_MONTHLY_SUBS = "com.dalsarix.cutpasteframes_premium_monthlysubs";
	String SKU_PREMIUM_YEARLY_SUBS = "com.dalsarix.cutpasteframes_premium_yearlysubs";

	public void onCreate(Context ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// editor and prefs both point at the named file "MY_PREFS_NAME". That is a different store
		// from the default preferences, which the inventory listener writes to.
		editor = ctx.getSharedPreferences("MY_PREFS_NAME", ctx.MODE_PRIVATE).edit();
		prefs = ctx.getSharedPreferences("MY_PREFS_NAME", ctx.MODE_PRIVATE);

		mHelper = new IabHelper(ctx, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// Runs once the asynchronous setup finishes; only a successful setup, with the helper not
		// yet disposed, goes on to query the inventory.
		IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Setup failed.
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;
				try {
					String[] removeSkuList = {SKU_REMOVE_ADS};
					String[] subsSkuList = {SKU_PREMIUM_MONTHLY_SUBS, SKU_PREMIUM_YEARLY_SUBS};

					// Passing true asks for SKU details as well as owned purchases; the first list
					// is queried as in-app items and the second as subscriptions.
					mHelper.queryInventoryAsync(true, Arrays.asList(removeSkuList)
							, Arrays.asList(subsSkuList), mGotInventoryListener);

				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					CrashlyticsTracker.report(e, "Exception");
				}
			}
		};
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(mSetupFinishedListener);
	}

	/**
	 * Built when the object is constructed, so it already exists when the setup listener in
	 * onCreate hands it to the query.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,

		                                     Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}
			Log.e("result", "" + result.toString());
			Log.e("inventory", "" + inventory.toString());
			Log.e("inventory detail", "" + inventory.hasDetails(SKU_REMOVE_ADS));
			// The one-time product's details go under unprefixed keys such as "price". When
			// details are missing, the earlier stored values are left as they were.
			if (inventory.hasDetails(SKU_REMOVE_ADS)) {
				Log.e("inventory type", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getType());
				Log.e("inventory price", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPrice());
				Log.e("inventory CurrencyCode", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceCurrencyCode());
				Log.e("inventory Micros", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceAmountMicros());
				Log.e("inventory title", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getTitle());
				Log.e("inventory description", "" + inventory.getSkuDetails(SKU_REMOVE_ADS).getDescription());

				SharedPreferences.Editor edit = preferences.edit();
				edit.putString("price", inventory.getSkuDetails(SKU_REMOVE_ADS).getPrice());
				edit.putString("currencycode", inventory.getSkuDetails(SKU_REMOVE_ADS).getPriceCurrencyCode());
				edit.putString("title", inventory.getSkuDetails(SKU_REMOVE_ADS).getTitle());
				edit.putString("description", inventory.getSkuDetails(SKU_REMOVE_ADS).getDescription());
				edit.commit();
			}

			// subscription checking

			checkSubsPurchases(inventory, SKU_PREMIUM_MONTHLY_SUBS, "PMS");

			checkSubsPurchases(inventory, SKU_PREMIUM_YEARLY_SUBS, "PYS");

			// This local editor hides the field of the same name and writes to the default
			// preferences, not to "MY_PREFS_NAME".
			SharedPreferences.Editor editor = preferences.edit();

			Purchase premium_monthly_purchase = inventory.getPurchase(SKU_PREMIUM_MONTHLY_SUBS);
			// A product counts as owned only when the inventory holds a purchase for it and
			// verifyDeveloperPayload accepts that purchase.
			Boolean isPMSPurchased = premium_monthly_purchase != null && verifyDeveloperPayload(premium_monthly_purchase);
			Log.e("isPMSPurchased", isPMSPurchased + "");

			Purchase premium_yearly_purchase = inventory.getPurchase(SKU_PREMIUM_YEARLY_SUBS);
			Boolean isPYSPurchased = premium_yearly_purchase != null && verifyDeveloperPayload(premium_yearly_purchase);
			Log.e("isPYSPurchased", isPYSPurchased + "");

			Purchase remove_ads_purchase = inventory.getPurchase(SKU_REMOVE_ADS);
			Boolean isAdsDisabled = remove_ads_purchase != null && verifyDeveloperPayload(remove_ads_purchase);

			Log.e("isAdsDisabled", isAdsDisabled + "");

			// Any one owned product is enough. For example, owning only the yearly subscription
			// gives false, true, false, and the flag is stored as true. When none is found, false
			// is written, so the flag is cleared on the next query.
			if (isPMSPurchased || isPYSPurchased || isAdsDisabled) {
				editor.putBoolean("isAdsDisabled", true);
			} else {
				editor.putBoolean("isAdsDisabled", false);
			}

			editor.commit();

		}
	};

	/**
	 * Logs and caches the details of one subscription, using key as the prefix for every
	 * preference name; nothing is written when the inventory has no details for product_id.
	 */
	public void checkSubsPurchases(Inventory inventory, String product_id, String key) {
		Log.e(key + " detail", "" + inventory.hasDetails(product_id));
		if (inventory.hasDetails(product_id)) {
			Log.e(key + " type", "" + inventory.getSkuDetails(product_id).getType());
			Log.e(key + " price", "" + inventory.getSkuDetails(product_id).getPrice());
			Log.e(key + " CurrencyCode", "" + inventory.getSkuDetails(product_id).getPriceCurrencyCode());
			Log.e(key + " Micros", "" + inventory.getSkuDetails(product_id).getPriceAmountMicros());
			Log.e(key + " title", "" + inventory.getSkuDetails(product_id).getTitle());
			Log.e(key + " description", "" + inventory.getSkuDetails(product_id).getDescription());

			// The "$4.99" default survives only if the JSON fails to parse. optString returns an
			// empty string when "introductoryPrice" is absent, so a product without one stores "".
			String introPrice = "$4.99";
			try {
				JSONObject object = new JSONObject(inventory.getSkuDetails(product_id).getJsonString());
				introPrice = object.optString("introductoryPrice");
			} catch (JSONException e) {
				e.printStackTrace();
				CrashlyticsTracker.report(e, "Exception");
			}

			Log.e(key + " introPrice", introPrice);
			Log.e(key + " Detail", inventory.getSkuDetails(product_id).toString());

			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(key + "_price", inventory.getSkuDetails(product_id).getPrice());
			edit.putString(key + "_introprice", introPrice);
			edit.putString(key + "_currencycode", inventory.getSkuDetails(product_id).getPriceCurrencyCode());
			edit.putString(key + "_title", inventory.getSkuDetails(product_id).getTitle());
			edit.putString(key + "_description", inventory.getSkuDetails(product_id).getDescription());
			edit.commit();
		}
	}

	/**
	 * The developer payload is read but not checked; every purchase is accepted.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}

	/**
	 * The exceptions are reported here rather than passed to the caller. If dispose throws,
	 * mHelper is not set to null.
	 */
	public void onDestroy() throws IabHelper.IabAsyncInProgressException {
		try {
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
			CrashlyticsTracker.report(e, "Exception");
		} catch (IllegalArgumentException ex) {
			CrashlyticsTracker.report(ex, "Exception");
		} catch (Exception ex) {
			CrashlyticsTracker.report(ex, "Exception");
		}
	}
}
