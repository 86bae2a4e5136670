/*
 * Connects a host's string-named calls to Google Play services: sign-in, in-app billing, the
 * in-app review dialog and rewarded ads. init builds the sign-in client, connects a billing
 * client, requests a first ReviewInfo, and starts the Mobile Ads SDK on a worker thread, which
 * then loads the first rewarded ad. invoke dispatches on the method name and keeps that call's
 * JSON params. Later asynchronous results (sign-in, purchase listener, purchase queries, ad
 * events) add fields to that same object and hand it to _handlerCallback with an event name. A
 * purchase runs doPay, then the listener reports the receipt, then onPayResult consumes the
 * verified purchase.
 */
package com.meltalix.googleiosservice.googlePlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one JSON params object per flow (login, pay, unused query, video). Each is replaced on
 * every matching invoke call, so a second call of the same kind before the first finishes makes
 * both results land in the newer object.
 */
public class Plugins extends com.meltalix.googleiosservice.base.Plugins  {
    private static final String TAG = "googlePlay";
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * getAndSet returns the previous value, so only the first caller sees false and runs the SDK
     * setup; later calls, from any thread, return at once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Static, so every instance and the static openGooglePlay share the context passed to the most
     * recent init.
     */
    private  static Context sContext ;
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    public GoogleSignInClient mGoogleSignInClient;
    public GoogleSignInAccount mSignedInAccount = null;
    /**
     * Set by doLogin; onAccountChanged writes the account fields into this object, so it must be
     * non-null before a sign-in succeeds.
     */
    private JSONObject googlePlayLoginParams = null;
    /**
     * Set by doPay; buyInfoCallback adds receipt data to it and skips the event when it is null.
     */
    private JSONObject googlePlayPayParams = null;
    /**
     * Set by queryUnUsed; unUsedCallback attaches the purchase list to it and skips the event when
     * it is null.
     */
    private JSONObject googlePlayUnUsedParams = null;
    private BillingClient mBillingclient;
    /**
     * True only between a successful billing setup and the next service disconnect.
     */
    private boolean isGoogleInAppPayConnect = false;
    /**
     * Counts consecutive disconnects; reset to 0 whenever setup returns OK, and compared against 3
     * in onBillingServiceDisconnected.
     */
    private int googleInAppPayConnectNum = 0;
    /**
     * Each PURCHASED item delivered to purchasesUpdatedListener is appended here; entries are
     * never removed.
     */
    private final List<Purchase> purchaseInfos = new ArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the plugin; resetReviewFlow uses it for its delayed re-request.
     */
    private final Handler handler = new Handler();
    private final int consumeImmediately = 0;
    private final int consumeDelay = 1;
    /**
     * Replaced by each OK response from queryProductDetailsAsync; getProductDetail searches only
     * the most recent list.
     */
    private List<ProductDetails> mProductDetailsList;

    // Google Play Review API 相关变量
    ReviewManager reviewManager = null;
    ReviewInfo reviewInfo = null;
    /**
     * Becomes true only in the success branch of requestReviewFlow and false on failure or reset;
     * ShowGoogleReview needs it true together with a non-null reviewInfo.
     */
    private boolean isReviewFlowReady = false;
    /**
     * True while a RewardedAd.load request is in flight; both load callbacks clear it.
     */
    private boolean isLoading = false;
    // 激励广告ID - 替换为您的AdMob激励广告ID
    private final String RWD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private  final String RWD_UNIT_ID_Free = "请填写";
    private final String RWD_BANNER_ID = "请填写";
    /**
     * Non-null means a loaded ad that has not been shown yet; cleared when the ad is dismissed or
     * fails to show.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by showVideo and loadVideo; every ad event writes its code and msg into this object
     * before reporting it.
     */
    private JSONObject mVideoParams = null;


    public Plugins () {
    }
    /**
     * Always returns -1, whatever has happened before.
     */
    public int getErrorCode() {
        return -1;
    }
    @Override
    public void init(Context context) {
        // The parent class runs first; then sContext is stored before the helpers, because
        // sign-in, review and ads all read it.
        super.init(context);
        sContext = context;
        Log.d(TAG, "call googlePlay.init ================== start ");
        initGooglePlaySigninClient();
        // Builds the billing client with mActivity and starts connecting, so billing calls made
        // right after init may find the client not yet ready.
        initGooglePlayPay();
        // 初始化 Google Play Review API
        initGooglePlayReview();
        initializeMobileAdsSdk();



    }
    /**
     * Creates the review manager and at once asks for a ReviewInfo, so one is usually ready before
     * ShowGoogleReview runs. If create throws, reviewManager stays null and the next
     * ShowGoogleReview call tries this setup again.
     */
    private void initGooglePlayReview() {
        try {
            reviewManager = ReviewManagerFactory.create(sContext);
            Log.d(TAG, "googleplayreview ================== initializing review manager");

            // 发起审核API准备
            requestReviewFlow();

        } catch (Exception e) {
            Log.e(TAG, "googleplayreview ================== initialization failed: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * The first call only: configures the SDK, then initializes it off the main thread.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // An empty builder, so the SDK gets a configuration with no extra request options set.
        RequestConfiguration requestConfiguration =
                new RequestConfiguration.Builder().build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // 初始化 SDK，在后台线程初始化 Google 移动广告 SDK
        new Thread(
                () -> {
                    // After initialize is called, the first ad load is posted to the UI thread,
                    // and only when sContext is an Activity; with any other context no load
                    // happens until a loadVideo call.
                    MobileAds.initialize(sContext, initializationStatus -> {});
                    if (sContext instanceof Activity) {
                        ((Activity) sContext).runOnUiThread(() ->
                        LoadRwardAd()
                        );
                    }
                })
                .start();

    }




    /**
     * Starts at most one load: it returns early while an ad is held or a request is in flight.
     * Both outcomes clear isLoading and report through mVideoParams with code 0 and msg
     * RewardAdLoadSuccess or RewardAdLoadFailed.
     */
    public void LoadRwardAd() {
        Log.d(TAG, "googleplay LoadRwardAd ================== admob 广告聚合");
        if (rewardedAd != null || isLoading) {
            return;
        }
        isLoading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(sContext, RWD_UNIT_ID, adRequest,
            new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    Log.d(TAG, "Ad was loaded.");
                    // Keeping the ad here is what lets ShowRwardAd and loadVideoIsReady treat the
                    // ad as available.
                    rewardedAd = ad;
                    isLoading = false;
                    Log.d(TAG, "googleplay LoadRwardAd ================== admob 加载激励广告成功");
                    
                    // 广告加载成功回调
                    _setVideoCallbackParams(0, "RewardAdLoadSuccess");
                    _handleVideoCallback();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.getMessage());
                    // A failed load leaves no ad and no request in flight, so the next LoadRwardAd
                    // call may try again; nothing here retries on its own.
                    rewardedAd = null;
                    isLoading = false;
                    String errorMsg = "googleplay LoadRwardAd ================== admob 加载激励广告失败 原因:";
                    Log.d(TAG, errorMsg + loadAdError.getMessage());
                    
                    // 广告加载失败回调
                    _setVideoCallbackParams(0, "RewardAdLoadFailed");
                    _handleVideoCallback();
                }
            });
    }


    /**
     * With no loaded ad it only logs and returns; no video event is sent for this call.
     */
    public void ShowRwardAd() {
        if (rewardedAd == null) {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            return;
        }

        // The content callback is attached before show so the display, click and dismissal events
        // of this ad are all caught.
        rewardedAd.setFullScreenContentCallback(
            new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad was dismissed.");
                    // Clearing the used ad before LoadRwardAd matters: the load guard returns
                    // early while rewardedAd is non-null, so the order of these two lines lets the
                    // next ad start loading.
                    rewardedAd = null;
                    LoadRwardAd();
                    Log.d(TAG, "googleplay ShowRwardAd ================== admob onAdDismissedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // Called when ad fails to show.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    Log.d(TAG, "Ad failed to show.");
                    // Clears the ad but starts no new load; a later loadVideo call, or a dismissal
                    // after a good show, fetches the next one.
                    rewardedAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                    
                    // 广告显示成功回调
                    _setVideoCallbackParams(0, "RewardAdAdDisplayed");
                    _handleVideoCallback();
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdClicked() {
                    // Called when ad is clicked.
                    Log.d(TAG, "Ad was clicked.");
                    
                    // 广告点击回调
                    _setVideoCallbackParams(0, "RewardAdAdClicked");
                    _handleVideoCallback();
                }
            });
        // Showing needs mActivity. The reward listener is the only place RewardAdShowSuccess is
        // sent, so that event means the reward was earned, not just that the ad was displayed.
        rewardedAd.show(mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Handle the reward.
                Log.d(TAG, "User earned the reward.");
                
                // 广告关闭后激励回调
                _setVideoCallbackParams(0, "RewardAdShowSuccess");
                _handleVideoCallback();
            }
        });
    }



    /**
     * 检查应用内评分功能是否可用
     */
    public boolean isReviewSupported() {
        // Both conditions must hold: a manager exists and the last requestReviewFlow succeeded and
        // has not been reset since.
        return reviewManager != null && isReviewFlowReady;
    }
    /**
     * 刷新审核功能
     */
    public void refreshReviewFlow() {
        // resetReviewFlow already schedules a request five seconds later, so this call makes one
        // request now and a second after the delay.
        resetReviewFlow();
        requestReviewFlow();
    }
     // === private method ===
    /**
     * 请求审核流程
     */
    private void requestReviewFlow() {
        if (reviewManager == null) {
            Log.e(TAG, "googleplayreview ================== reviewManager is null");
            return;
        }

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "googleplayreview ================== requestReviewFlow isSuccessful");
                    reviewInfo = task.getResult();
                    isReviewFlowReady = true;
                 } else {
                    Log.e(TAG, "googleplayreview ================== requestReviewFlow failed: " + task.getException());
                    isReviewFlowReady = false;

                    Exception exception = task.getException();
                    // Only a ReviewException carries a Play error code to log; any other exception
                    // is logged by its text alone.
                    if (exception instanceof ReviewException) {
                        int errorCode = ((ReviewException) exception).getErrorCode();
                        Log.e(TAG, "googleplayreview ================== error code: " + errorCode);
                     }
                 }
            }
        });
    }

    private void initGooglePlaySigninClient() {
        // Default sign-in options plus the email scope; the client is rebuilt from these same
        // options whenever signIn or signOut finds it null.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(sContext, gso);
        Log.d(TAG, "call googlePlay.init ================== end  clientId = " );

    }

    /**
     * 主动触发显示应用内评分对话框
     */
    public void ShowGoogleReview() {
        // One of three outcomes per call: with no manager it runs setup and returns without a
        // dialog; with no usable ReviewInfo it requests one and shows a toast; otherwise it
        // launches the dialog.
        Log.d(TAG, "googleplayreview ================== attempting to show review dialog");

        if (reviewManager == null) {
            initGooglePlayReview();
            return;
        }

        if (reviewInfo == null || !isReviewFlowReady) {
            Log.e(TAG, "googleplayreview ================== reviewInfo not ready, requesting flow");
            requestReviewFlow();
            // 提示用户稍后再试
            Toast.makeText(sContext, "Preparing review...", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
          // Launching needs mActivity and the current reviewInfo. Exceptions thrown while starting
          // the launch are caught and only logged.
          reviewManager.launchReviewFlow(mActivity, reviewInfo)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                             if (task.isSuccessful()) {
                                Log.d(TAG, "googleplayreview ================== review flow completed successfully");
                                // After a successful flow the used ReviewInfo is dropped and a
                                // fresh request is scheduled, so the next call does not reuse it.
                                resetReviewFlow();
                            } else {
                                Log.e(TAG, "googleplayreview ================== review flow failed: " + task.getException());

                            }
                        }
                    });

        } catch (Exception e) {
            Log.e(TAG, "googleplayreview ================== exception launching review: " + e.getMessage());
        }
    }

    /**
     * 重置审核流程，允许下次重新请求
     */
    private void resetReviewFlow() {
        // Clearing both fields makes ShowGoogleReview take its not-ready branch until the delayed
        // request succeeds.
        reviewInfo = null;
        isReviewFlowReady = false;
        // 延迟后重新请求
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestReviewFlow();
            }
        }, 5000);
    }

    @Override
    public String invoke(String methodName, JSONObject params) {
        // params must be non-null, since this log line calls params.toString() before any case
        // runs.
        Log.d(TAG, " call googlePlay invoide with params==================" + methodName + params.toString());
        JSONObject result = null;
        String strResult = "";
        boolean success = true;
        switch (methodName) {
            case "doLogin"://谷歌登录
                Log.d(TAG, " call googlePlay. 调用登录 1");
                googlePlayLoginParams = params;
                signIn();
                break;
            case "doPay"://谷歌支付
                googlePlayPayParams = params;
                Log.d(TAG, " call googlePlay. 调用支付 33668" + params);
                // optString returns an empty string when productId is missing, and that empty id
                // is still queried.
                queryProductDetail(params.optString("productId"));
                break;
            case "queryUnUsed"://查询未消耗商品
                googlePlayUnUsedParams = params;
                Log.d(TAG, " call googlePlay. 收到 查询未使用商品信息 ");
                // Report-only mode: matching purchases are listed for the server, not consumed.
                queryPurchases(false,"");
                break;
            case "doLogout"://谷歌登出
                Log.d(TAG, " call googlePlay. 调用登出 ");
                signOut();
                break;
            case "openGooglePlay"://打开谷歌商店
                openGooglePlay();
                break;
            case "onPayResult"://服务器验证成功后，进行消耗处理
                Log.d(TAG, " call googlePlay. 收到 PLUGINS_EVENT_PAY_RESULT " + params);
                // optInt yields 0 when success is missing or not numeric, so only a positive
                // value, such as 1, consumes the purchase for productId.
                if (params.optInt("success") > 0) {
                    queryPurchases(true, params.optString("productId"));
                }
                break;
            case "showGoogleReview"://谷歌评价
                Log.d(TAG, " googleReview. 调用googlereview ");
                ShowGoogleReview();
                break;
            case "showVideo"://谷歌广告/激励广告
                mVideoParams = params;
                ((Activity) sContext).runOnUiThread(() -> ShowRwardAd());
                break;
            case "loadVideo"://谷歌加载广告
                mVideoParams = params;
                ((Activity) sContext).runOnUiThread(() -> LoadRwardAd());
                break;
            
            case "loadVideoIsReady"://谷歌广告是否加载完成
                Log.d(TAG, " loadVideoIsReady. 调用loadVideoIsReady ");
                // Readiness is reported only through the success flag of this call's return value;
                // no event is sent.
                boolean isReady = rewardedAd != null;
                if (!isReady) {
                    Log.d(TAG, " loadVideoIsReady. 调用loadVideoIsReady 没有廣告");
                    success = false;
                }
                break;
            case "GooglePlayCallTest": {
                Log.e(TAG, " call GooglePlayCallTest params:" + params );
                break;
            }
            default:
                // 处理未知事件
                success = false;
                break;
        }

        try {
            // Formatting gives {"success":true} or {"success":false}; if parsing ever failed,
            // result would be null and an empty string would be returned.
            String template = "{\"%s\":%s}";
            String strJson = String.format(template, "success", success?"true":"false");
            result = new JSONObject(strJson);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        if (result != null) {
            strResult = result.toString();
        }
        return strResult;
    }

    /**
     * The client is null after a failed sign-in, since onDisconnected clears it, so it is rebuilt
     * here before use. The result comes back in onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Log.d(TAG, " call googlePlay" + " signIn()");
        if (mGoogleSignInClient == null) {
            initGooglePlaySigninClient();
        }
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Rebuilds the client when needed, for the same reason as signIn. Only success is logged; a
     * failed sign-out is not reported.
     */
    public void signOut() {
        Log.d(TAG, " call googlePlay" + " signOut()");
        if (mGoogleSignInClient == null) {
            initGooglePlaySigninClient();
        }
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            Log.d(TAG, " call googlePlay" + " signOut(): success");
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int request, int response, Intent intent) {
        Log.d(TAG, " call googlePlay" + " onActivityResult()....requestCode" + request);
        Log.d(TAG, " call googlePlay" + " onActivityResult()....resultCode"  + response);
        if (request == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when the intent holds no account, such as a
                // cancelled or failed sign-in, which sends the flow into the catch branch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
              } catch (ApiException apiException) {
                Log.d(TAG, " call googlePlay" + " onActivityResult()...ERROR...." + apiException);
                JSONObject result = new JSONObject();
                // The failure event carries a new empty object, not the doLogin params.
                _handlerCallback(result,0,"googlePlayLoginFaild");
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more
                // information.
                onDisconnected();
            }
        }


    }
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, " call googlePlay" + " onConnected(): connected to Google APIs 登录成功" );
        // This is a reference comparison, so the success event is sent only when a different
        // account object arrives than the one already stored.
        if (mSignedInAccount != googleSignInAccount) {
            mSignedInAccount = googleSignInAccount;

            // update the clients
            onAccountChanged(mSignedInAccount);
        }

    }

    private void onDisconnected() {

        // signIn and signOut rebuild the client when this is null, so the next doLogin or doLogout
        // still works.
        mGoogleSignInClient = null;

     }
    /**
     * Writes email, token, userId, nickName and head into the doLogin params and reports them as
     * googlePlayLoginSuccess. Only JSONException is caught, so googlePlayLoginParams must already
     * be set by doLogin.
     */
    private void onAccountChanged(GoogleSignInAccount account) {
        Log.d(TAG, " call googlePlay" + " Sign-in successful! Loading game state from cloud.");
        try {
            googlePlayLoginParams.put("email", account.getEmail());
            googlePlayLoginParams.put("token", account.getIdToken());
            googlePlayLoginParams.put("userId", account.getId());
            googlePlayLoginParams.put("nickName", account.getDisplayName());
            googlePlayLoginParams.put("head", account.getPhotoUrl());
            _handlerCallback(googlePlayLoginParams,0,"googlePlayLoginSuccess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // google play pay start
    private void initGooglePlayPay() {
        // All purchase results, from either launch path, come back through
        // purchasesUpdatedListener registered here.
        mBillingclient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        startConnection();
    }

    /**
     * 客户端和Google play建立连接
     */
    public void startConnection() {
        // Connection is asynchronous; the outcome only sets flags and logs. A failed setup does
        // not retry, only a disconnect does.
        mBillingclient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "call googlePlay billingResult Code="+billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isGoogleInAppPayConnect = true;
                    googleInAppPayConnectNum = 0;
                    Log.i(TAG, "call googlePlay Init success,The BillingClient is ready");
                } else {
                    Log.i(TAG, "call googlePlay Init failed,The BillingClient is not ready," +
                            "code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isGoogleInAppPayConnect = false;
                // The check comes before the increment, so reconnects happen while the counter is
                // 0, 1, 2 and 3. Four disconnects in a row each retry; the fifth does not, until
                // an OK setup resets the counter.
                if (googleInAppPayConnectNum <= 3) {
                    startConnection();
                }
                googleInAppPayConnectNum += 1;
                Log.i(TAG,"call googlePlay Init failed,Billing Service Disconnected,The BillingClient is not ready");
            }
        });
    }

    /**
     * 查询商品信息 订阅&非订阅
     * ProductDetails.zza()可用
     */
    private void queryProductDetail(final String productId) {
        Log.d(TAG, " call googlePlay queryProductDetail  productIds == " + productId );
        //判断是否支持谷歌支付版本 (PRODUCT_DETAILS 特性)
        BillingResult billingResult = mBillingclient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            //低版本GP使用另外一套支付逻辑
            Log.d(TAG, " call googlePlay queryProductDetail  低版本GP使用另外一套支付逻辑 " + productId);
            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType(BillingClient.ProductType.INAPP);
            mBillingclient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                 List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, " call googlePlay queryProductDetail  success. 低版本..skuDetailsList  = " + skuDetailsList);
                    // A null list or a non-OK code ends the query silently, and no pay event is
                    // sent.
                    if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails details :
                                skuDetailsList) {
                            // Launches only for the entry whose SKU equals the requested id.
                            if (productId.equals(details.getSku())) {
                                Log.d(TAG, " call googlePlay queryProductDetail  低版本准备调取支付 " + productId);
                                lowOpenGooglePlay(productId,details);
                            }

                        }
                    }
                }
            });

        } else {
            // A single-product request for an INAPP product with the requested id.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

                    productList.add(product);

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();

            Log.d(TAG, " call googlePlay queryProductDetail  product == " + product);
            Log.d(TAG, " call googlePlay queryProductDetail  queryProductDetailsParams == " + queryProductDetailsParams);

            mBillingclient.queryProductDetailsAsync(
                    queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                                // Cached so onOpenGooglePlay can find the details by id through
                                // getProductDetail.
                                mProductDetailsList = productDetailsList;
                                JSONObject object = new JSONObject();
                                Log.d(TAG, " call googlePlay queryProductDetail  success...productDetailsList = " + productDetailsList.toString());
                                try {
                                    for (ProductDetails details :
                                            mProductDetailsList) {
                                        // The id-to-price map is only logged; the launch below
                                        // does not depend on it. getOneTimePurchaseOfferDetails is
                                        // read for each INAPP product returned.
                                        object.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                    }
                                    Log.d(TAG, " call googlePlay queryProductDetail  success  object 2" + object);

                                    onOpenGooglePlay(productId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
            );
        }

    }

    /**
     * 直接调取支付
     * @param productId
     */
    private void onOpenGooglePlay(String productId) {
        ProductDetails targetProductDetails = getProductDetail(productId);
        Log.d(TAG, "call googlePlay pay onOpenGooglePlay  productDetails..." + targetProductDetails);
        if (targetProductDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(targetProductDetails)
                            .setOfferToken(
                            targetProductDetails.getOneTimePurchaseOfferDetails().zza())
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setIsOfferPersonalized(true)
                    .build();
            // The purchase result arrives later in purchasesUpdatedListener, not here.
            mBillingclient.launchBillingFlow(mActivity, billingFlowParams);

        } else {
            Log.d(TAG, "call googlePlay pay   onOpenGooglePlay...productDetails 为空");
        }
    }

    /**
     * 先查询再调起支付 此方法为低版本GP使用另外一套支付逻辑
     * @param productId
     * @param details
     */
    private void lowOpenGooglePlay(String productId,SkuDetails details) {
        Log.d(TAG, "call googlePlay pay   lowOpenGooglePlay... 开始拉起低版本支付");
        mBillingclient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                                  .setSkuDetails(details)
                         .setObfuscatedAccountId(productId)
                                 .build());
    }


    /*支付回调*/
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (purchases == null || purchases.size() <= 0) {
             //error response code, user can check error message
            Log.d(TAG, "call googlePlay onPurchasesUpdated.....error" + billingResult.getResponseCode());
            JSONObject object = new JSONObject();
            try {
                object.put("errorCode", billingResult.getResponseCode() );
            } catch (JSONException e) {
                // A JSON failure here is rethrown as an unchecked exception, not logged.
                throw new RuntimeException(e);
            }
            _handlerCallback(object,0,"googlePlayPayFaild");
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "call googlePlay onPurchasesUpdated.....success 支付成功回调" + billingResult.getResponseCode());
                    Log.d(TAG, "call googlePlay onPurchasesUpdated.....success 支付成功回调 purchases" + purchases);
                    // Acknowledges only purchases not yet acknowledged, so a purchase delivered
                    // again is not acknowledged twice.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    //支付订单信息加入list
                    purchaseInfos.add(purchase);
                    //订单信息通知服务器
                    buyInfoCallback(purchase);
                }
            }
        }
    };

    /**
     * purchase是购买单元结构体
     * 执行消耗步骤
     */
    private void handlePurchase(Purchase purchase) {

        Log.i(TAG,"call googlePlay onConsumeResponse 进行第6步 消费道具======" + purchase.toString());
        Log.i(TAG,"call googlePlay onConsumeResponse 进行第6步 消费道具====== getPurchaseToken = " + purchase.getPurchaseToken());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                Log.d(TAG, "call googlePlay onConsumeResponse 消耗道具返回======" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "call googlePlay onConsumeResponse 商品购买成功,下发道具======" + purchaseToken);
                }
            }
        };

        mBillingclient.consumeAsync(consumeParams, listener);
    }

    /**
     * 回传给服务器 进行验证
     * @param purchase
     */
    private void buyInfoCallback(Purchase purchase) {
        String receipt = purchase.getPurchaseToken();
        Log.d(TAG, "call googlePlay buyInfoCallback 商品购买成功,通知服务器======" + receipt);
        Log.d(TAG, "call googlePlay buyInfoCallback 商品购买成功,通知服务器======purchase.toString():" + purchase.toString());
        try {
            if (googlePlayPayParams != null) {
                googlePlayPayParams.put("receipt", receipt);
                googlePlayPayParams.put("purchase", purchase.toString());
                _handlerCallback(googlePlayPayParams,0,"googlePlayBuySuccess");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
     }

    /**
     * 查询未消耗商品
     * @param serviceVerify 是否开启了服务器验证
     * @param productId 客户端主动发起验证时需要
     */
    public void queryPurchases(boolean serviceVerify,String productId) {

        // A client that is not ready is only logged; the query is still sent below.
        if (!mBillingclient.isReady()) {
             Log.i(TAG, "call googlePlay queryPurchases: BillingClient is not ready");
        }
        Log.i(TAG, "call googlePlay queryPurchases: INAPP 开始查询已购买未消耗商品");
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    Log.d(TAG, "call googlePlay processPurchases: " + list.size() + " purchasesResult(s)");
                    List<JSONObject> objectList = new ArrayList<>();
                      for (Purchase purchase:list
                        ) {

                        if (purchase != null
                                && purchase.getPurchaseState() ==
                                Purchase.PurchaseState.PURCHASED) {
                                    if (serviceVerify) {

                                        Log.i(TAG,"call googlePlay queryPurchases: INAPP 开始消耗已购买 未消费商品" + purchase);
                                        // Objects.equals compares the requested id with the
                                        // purchase's first product only.
                                        if (Objects.equals(productId, purchase.getProducts().get(0))) {
                                            handlePurchase(purchase);
                                        }

                                    } else {
                                        //添加订单信息到列表
                                        try {
                                            JSONObject object = new JSONObject();
                                            object.put("productId",purchase.getProducts().get(0));
                                            object.put("token", purchase.getPurchaseToken());
                                            object.put("orderId", purchase.getOrderId());
                                            object.put("packageId", purchase.getPackageName());
                                            // Device time in milliseconds at the moment of the
                                            // query.
                                            object.put("clientTime", System.currentTimeMillis());
                                            object.put("purchase",purchase.toString());
                                            object.put("amount","0000");
                                            objectList.add(object);

                                          } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                        }
                    }

                    //将查询到的所有未消耗token汇总一起上传给服务器
                    if (!serviceVerify) {
                        unUsedCallback(objectList);
                    }
                }
            }
        };

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        mBillingclient.queryPurchasesAsync(params, listener);

    }

    /**
     * Sends nothing for an empty list or when queryUnUsed has not stored params, so a user with no
     * unconsumed purchases gets no event.
     */
    private void unUsedCallback(List<JSONObject> json) {
        Log.d(TAG, "call googlePlay unUsedCallback 将未消耗商品token回传给服务器======" + json);
        try {
            if (googlePlayUnUsedParams != null && json.size() > 0) {
                 googlePlayUnUsedParams.put("purchaseInfos", new JSONArray(json));
                _handlerCallback(googlePlayUnUsedParams,0,"googlePlayQueryPurchaseSuccess");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * A linear search of the last cached details; it returns null when no query has succeeded yet
     * or no id matches.
     */
    private ProductDetails getProductDetail(String productId) {
        if (mProductDetailsList != null) {
            for (ProductDetails item : mProductDetailsList) {
                Log.d(TAG, "call googlePlay getProductDetail..." + item.getProductId() + "   " + productId);

                if (item.getProductId().equals(productId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 消费结果通知
     * @param purchaseToken
     */
    public void acknowledgePurchase(String purchaseToken) {
        // Called from the purchase listener for unacknowledged purchases; the response is only
        // logged.
        Log.d(TAG, "call googlePlay acknowledgePurchase");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        mBillingclient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.d(TAG, "call googlePlay acknowledgePurchase: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            }
        });
    }


    /**
     * Opens the app's store page with a market URI limited to the Play Store package. If starting
     * that activity throws, for example when the store app is missing, the catch opens the web URL
     * with no package set.
     */
    public static void openGooglePlay() {
        Log.d(TAG, "call googlePlay openGooglePlay:   打开play商店" + sContext.getPackageName());
            try {
                if (sContext.getPackageName() != null) {
                    Uri uri = Uri.parse("market://details?id=" + sContext.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    // NEW_TASK is needed because sContext may be a non-Activity context, which
                    // cannot start an activity without it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sContext.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + sContext.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(intent);
            }

    }

    private void _setVideoCallbackParams(int code, String msg)
    {
        // Without params from an earlier showVideo or loadVideo call the ad events have nowhere
        // to go and are dropped.
        if (mVideoParams == null) {
            return;
        }

        try {
            // Overwrites code and msg in the shared object on each event, so the host sees only
            // the latest event's values; a null msg keeps the previous msg.
            mVideoParams.put("code", code);
            if (msg != null)
                mVideoParams.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void _handleVideoCallback()
    {
        if (mVideoParams == null) {
            return;
        }
        // Reports the stored object with its code; the fallback 3000 applies only when code is
        // missing, and every caller here stores 0 first.
        _handlerCallback(mVideoParams, mVideoParams.optInt("code", 3000), mVideoParams.optString("msg"));
    }

    private void initPlugin(String name) {}


}
