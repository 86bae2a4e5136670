/*
 * Checks the Play plug-in end to end through HostActivity against the stub store, ads and sign-in.
 * Each test launches a fresh host, drives the plug-in only by method name and JSON params, and
 * reads the JSON strings it calls back. The store stub's static switches let a test choose a paid
 * purchase or an unsupported feature, and resetStore puts them back after every test because they
 * outlive the host.
 */
package com.meltalix.googleiosservice.googlePlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.meltalix.googleiosservice.example.HostActivity;
import com.meltalix.googleiosservice.example.HostExample;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    private static final String OK = "{\"success\":true}";
    /**
     * Its keys are the extras that HostExample.answerSignIn puts on the sign-in answer; the login
     * test checks that each value comes back under the plug-in's own key, such as id as userId and
     * photoUrl as head.
     */
    private static final String ACCOUNT = "{\"email\":\"ann@example.com\",\"id\":\"42\",\"displayName\":\"Ann\","
            + "\"idToken\":\"tok\",\"photoUrl\":\"https://example.com/ann.png\"}";
    private HostActivity host;

    @Before
    public void startHost() throws Exception {
        host = HostExample.launch();
    }

    /**
     * These switches are static, so without this reset a test that turns off product details or
     * forces no fill would change the tests that run after it.
     */
    @After
    public void resetStore() {
        BillingClient.setFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS, true);
        RewardedAd.setNoFill(false);
    }

    private String invoke(String method, String params) throws Exception {
        return host.plugin.invoke(method, new JSONObject(params));
    }

    private List<String> messages() throws Exception {
        List<String> messages = new ArrayList<>();
        for (String callback : host.callbacks) {
            messages.add(new JSONObject(callback).getString("msg"));
        }
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when no callback was made, so use it only after a call that
     * must report.
     */
    private JSONObject lastCallback() throws Exception {
        return new JSONObject(host.callbacks.get(host.callbacks.size() - 1));
    }

    /**
     * payNextFlow makes the stub answer this one flow as paid; the receipt is read from the
     * plug-in's success callback.
     */
    private String buy(String productId) throws Exception {
        BillingClient.payNextFlow();
        invoke("doPay", "{\"productId\":\"" + productId + "\"}");
        return lastCallback().getString("receipt");
    }

    private JSONArray unused() throws Exception {
        host.callbacks.clear();
        invoke("queryUnUsed", "{}");
        // The plug-in makes no callback when nothing is owned, and that case is returned here as
        // an empty array.
        return host.callbacks.isEmpty() ? new JSONArray() : lastCallback().getJSONArray("purchaseInfos");
    }

    @Test
    public void initPreparesSignInReviewAndOneAd() throws Exception {
        assertNotNull(host.plugin.mGoogleSignInClient);
        assertTrue(host.plugin.isReviewSupported());
        // The ad loaded during init is ready, and init itself left no callback in the list.
        assertEquals(OK, invoke("loadVideoIsReady", "{}"));
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void doLoginReportsTheChosenAccount() throws Exception {
        invoke("doLogin", "{}");
        // Sign-in is started for a result with request code 9001; the answer below goes back
        // through HostActivity.onActivityResult.
        assertEquals(9001, shadowOf(host).peekNextStartedActivityForResult().requestCode);
        HostExample.answerSignIn(host, ACCOUNT);
        JSONObject login = lastCallback();
        assertEquals("googlePlayLoginSuccess", login.getString("msg"));
        assertEquals("ann@example.com", login.getString("email"));
        assertEquals("tok", login.getString("token"));
        assertEquals("42", login.getString("userId"));
        assertEquals("Ann", login.getString("nickName"));
        assertEquals("https://example.com/ann.png", login.getString("head"));
    }

    @Test
    public void cancelledSignInFailsAndLogoutStillSignsOut() throws Exception {
        invoke("doLogin", "{}");
        HostExample.answerSignIn(host, null);
        // A cancel gives exactly one callback, the login failure.
        assertEquals(List.of("googlePlayLoginFaild"), messages());
        assertEquals(OK, invoke("doLogout", "{}"));
    }

    @Test
    public void paidPayIsAcknowledgedAndReportsItsReceipt() throws Exception {
        String receipt = buy("gold_100");
        JSONObject paid = lastCallback();
        assertEquals("googlePlayBuySuccess", paid.getString("msg"));
        assertEquals("gold_100", paid.getString("productId"));
        JSONObject purchase = new JSONObject(paid.getString("purchase"));
        assertEquals(receipt, purchase.getString("purchaseToken"));
        // The receipt is the purchase token, and the purchase JSON shows it was already
        // acknowledged when the success was reported.
        assertTrue(purchase.getBoolean("acknowledged"));
    }

    @Test
    public void unpaidPayReportsItsErrorCodeAndAnUnlistedProductNothing() throws Exception {
        // There is no payNextFlow here, so the stub cancels the flow and the plug-in passes the
        // store's response code on as errorCode.
        invoke("doPay", "{\"productId\":\"gold_500\"}");
        assertEquals("googlePlayPayFaild", lastCallback().getString("msg"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, lastCallback().getInt("errorCode"));
        host.callbacks.clear();
        // A product missing from products.properties gets no details from the stub, so no flow
        // starts and no callback comes.
        invoke("doPay", "{\"productId\":\"unlisted\"}");
        assertTrue(host.callbacks.isEmpty());
    }

    @Test
    public void payTakesTheSkuFlowWithoutProductDetails() throws Exception {
        // With product details turned off, the plug-in must take the SKU path; the buy still
        // reaches the same success message.
        BillingClient.setFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS, false);
        buy("no_ads");
        assertEquals(List.of("googlePlayBuySuccess"), messages());
    }

    @Test
    public void queryUnUsedListsOwnedPurchasesAndIsSilentWithNone() throws Exception {
        assertEquals(0, unused().length());
        String receipt = buy("gold_100");
        JSONObject info = unused().getJSONObject(0);
        assertEquals("googlePlayQueryPurchaseSuccess", lastCallback().getString("msg"));
        assertEquals("gold_100", info.getString("productId"));
        // The token in the listing is the same purchase token that doPay reported as its receipt.
        assertEquals(receipt, info.getString("token"));
        assertEquals(host.getPackageName(), info.getString("packageId"));
        assertEquals("0000", info.getString("amount"));
    }

    @Test
    public void onPayResultConsumesOnlyTheConfirmedProduct() throws Exception {
        buy("gold_100");
        buy("gold_500");
        // success 0 leaves both purchases owned; success 1 consumes only the owned purchase of the
        // named product.
        invoke("onPayResult", "{\"success\":0,\"productId\":\"gold_100\"}");
        assertEquals(2, unused().length());
        invoke("onPayResult", "{\"success\":1,\"productId\":\"gold_100\"}");
        JSONArray left = unused();
        assertEquals(1, left.length());
        assertEquals("gold_500", left.getJSONObject(0).getString("productId"));
    }

    @Test
    public void openGooglePlayOpensTheStoreApp() throws Exception {
        invoke("openGooglePlay", "{}");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("market://details?id=" + host.getPackageName(), started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void openGooglePlayFallsBackToTheWebPage() throws Exception {
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + host.getPackageName()));
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(web,
                ShadowResolveInfo.newResolveInfo("Browser", "org.example.browser", "Browser"));
        // checkActivities(true) makes startActivity throw when no activity resolves an intent.
        // Only the web page has a resolver, so the market intent fails and the plug-in falls back
        // to the web page.
        shadowOf(host.getApplication()).checkActivities(true);
        invoke("openGooglePlay", "{}");
        assertEquals(web.getData(), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void showGoogleReviewLaunchesAndPreparesAgainFiveSecondsLater() throws Exception {
        invoke("showGoogleReview", "{}");
        assertFalse(host.plugin.isReviewSupported());
        // The review flow is prepared again 5000 ms after a show: at 4999 ms it is still missing,
        // and one more ms brings it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertFalse(host.plugin.isReviewSupported());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(host.plugin.isReviewSupported());
        invoke("showGoogleReview", "{}");
        // refreshReviewFlow prepares the flow at once, without waiting for the delay.
        host.plugin.refreshReviewFlow();
        assertTrue(host.plugin.isReviewSupported());
    }

    @Test
    public void showGoogleReviewBeforeItIsPreparedShowsTheToast() throws Exception {
        invoke("showGoogleReview", "{}");
        invoke("showGoogleReview", "{}");
        assertEquals("Preparing review...", ShadowToast.getTextOfLatestToast());
        // The call that showed the toast also prepared the flow again, without the five-second
        // wait.
        assertTrue(host.plugin.isReviewSupported());
    }

    @Test
    public void showVideoRewardsAndLoadsTheNextAd() throws Exception {
        invoke("showVideo", "{}");
        // A show reports the display, then the reward success, then the load of the next ad, in
        // that order.
        assertEquals(List.of("RewardAdAdDisplayed", "RewardAdShowSuccess", "RewardAdLoadSuccess"), messages());
        assertEquals(OK, invoke("loadVideoIsReady", "{}"));
    }

    @Test
    public void noFillReportsLoadFailedUntilALoadFills() throws Exception {
        RewardedAd.setNoFill(true);
        invoke("showVideo", "{}");
        assertEquals("RewardAdLoadFailed", lastCallback().getString("msg"));
        // A failed load leaves no ad, so readiness answers false until a later load fills.
        assertEquals("{\"success\":false}", invoke("loadVideoIsReady", "{}"));
        RewardedAd.setNoFill(false);
        invoke("loadVideo", "{}");
        assertEquals("RewardAdLoadSuccess", lastCallback().getString("msg"));
    }

    @Test
    public void callTestAnswersTrueAndAnUnknownNameFalse() throws Exception {
        assertEquals(OK, invoke("GooglePlayCallTest", "{}"));
        // An unknown method name is not an error; invoke answers with success false.
        assertEquals("{\"success\":false}", invoke("noSuchMethod", "{}"));
    }
}
