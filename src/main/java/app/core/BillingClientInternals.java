package app.core;

/**
 * Play Billing client internals cut from BillingHelper (README "Left out of the build"): the
 * client's own purchase flow that launchBillingFlow inlined, and the consume and acknowledge
 * requests that processPurchases inlined. BillingHelper now hands these to the client.
 */
abstract class BillingClientInternals {

    public static void launchBillingFlow(Activity activity, ProductInfo productDetails) {
        ArrayList paramsBuffer = new ArrayList();
        EventLogger paramsBuilder = new EventLogger();
        paramsBuilder.productDetails = productDetails;
        // The one-time offer token is set first; a subscription offer list replaces it with the
        // token of its first entry.
        if (productDetails.getOneTimeOffer() != null) {
            productDetails.getOneTimeOffer().getClass();
            paramsBuilder.offerToken = productDetails.getOneTimeOffer().offerToken;
        }
        List offerDetails = productDetails.subscriptionOffers;
        if (offerDetails != null && offerDetails.size() >= 1) {
            paramsBuilder.offerToken = ((ProductOffer) offerDetails.get(0)).offerToken;
        }
        // Both checks throw when the product or the offer token is missing, before any request is
        // built.
        zzm.zzc((ProductInfo) paramsBuilder.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
        zzm.zzc((String) paramsBuilder.offerToken, "offerToken is required for constructing ProductDetailsParams.");
        paramsBuffer.add(new ProductParams(paramsBuilder));
        ArrayList params = new ArrayList(paramsBuffer);
        boolean containsNonEmptyProduct = !params.isEmpty();
        if (!containsNonEmptyProduct) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        ProductParams mainParams = (ProductParams) params.get(0);
        for (int i = 0; i < params.size(); i++) {
            ProductParams params2 = (ProductParams) params.get(i);
            if (params2 == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (i != 0) {
                ProductInfo productDetails2 = params2.details;
                // Every product after the first must match the first product's type, except
                // play_pass_subs items, which may be mixed in.
                if (!productDetails2.productType.equals(mainParams.details.productType) && !productDetails2.productType.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
        }
        String mainPackageName = mainParams.details.json.optString("packageName");
        Iterator it = params.iterator();
        while (it.hasNext()) {
            ProductParams params3 = (ProductParams) it.next();
            // Package names must match unless either product is play_pass_subs. A missing name
            // reads as an empty string, so two products without one pass.
            if (!mainParams.details.productType.equals("play_pass_subs") && !params3.details.productType.equals("play_pass_subs") && !mainPackageName.equals(params3.details.json.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        BuyParams buyParams = new BuyParams();
        buyParams.hasPackageName = containsNonEmptyProduct && !((ProductParams) params.get(0)).details.json.optString("packageName").isEmpty();
        buyParams.accountId = null;
        buyParams.profileId = null;
        // Old SKU data and external transaction ids are always null here, so this check never
        // throws. The same holds for the other null-argument checks below.
        boolean containsNonEmptyOldSku = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
        boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (containsNonEmptyOldSku && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        OldPurchaseParams paramsBuilder2 = new OldPurchaseParams();
        paramsBuilder2.oldPurchaseToken = null;
        paramsBuilder2.prorationMode = 0;
        paramsBuilder2.replacementMode = 0;
        paramsBuilder2.externalTransactionId = null;
        buyParams.updateParams = paramsBuilder2;
        buyParams.skuDetailsList = new ArrayList();
        buyParams.offerPersonalized = false;
        buyParams.productParamsList = zzu.zzj(params);
        BillingConnection client = billingClient;
        // When the client is not connected the flow stops here and the failure goes through
        // notifyResult instead of an exception.
        if (!client.isReady()) {
            EventLogger eventLogger = client.logger;
            ResponseInfo responseInfo = BillingResults.serviceDisconnected;
            eventLogger.logEvent(DrawableUtils.createLogEntry(2, 2, responseInfo));
            client.notifyResult(responseInfo);
            return;
        }
        ArrayList subDetails = new ArrayList();
        subDetails.addAll(buyParams.skuDetailsList);
        List productParamsList = buyParams.productParamsList;
        StringUtils.checkNotNull(zzz.zza(subDetails, null));
        ProductParams mainParams2 = (ProductParams) zzz.zza(productParamsList, null);
        ProductInfo mainDetails = mainParams2.details;
        String sku = mainDetails.productId;
        String productType = mainDetails.productType;
        if (productType.equals("subs") && !client.subscriptionsSupported) {
            zzb.zzj("BillingClient", "Current client doesn't support subscriptions.");
            EventLogger eventLogger2 = client.logger;
            ResponseInfo responseInfo2 = BillingResults.subscriptionsUnsupported;
            eventLogger2.logEvent(DrawableUtils.createLogEntry(9, 2, responseInfo2));
            client.notifyResult(responseInfo2);
            return;
        }
        OldPurchaseParams paramsBuilder3 = buyParams.updateParams;
        // hasPackageName alone is enough to need extra-param support, so products that carry a
        // package name fail on older clients.
        if ((buyParams.accountId != null || buyParams.profileId != null || paramsBuilder3.externalTransactionId != null || paramsBuilder3.prorationMode != 0 || paramsBuilder3.replacementMode != 0 || buyParams.hasPackageName || buyParams.offerPersonalized) && !client.extraParamsSupported) {
            zzb.zzj("BillingClient", "Current client doesn't support extra params for buy intent.");
            EventLogger eventLogger3 = client.logger;
            ResponseInfo responseInfo3 = BillingResults.extraParamsUnsupported;
            eventLogger3.logEvent(DrawableUtils.createLogEntry(18, 2, responseInfo3));
            client.notifyResult(responseInfo3);
            return;
        }
        if (subDetails.size() > 1 && !client.multiItemSupported) {
            zzb.zzj("BillingClient", "Current client doesn't support multi-item purchases.");
            EventLogger eventLogger4 = client.logger;
            ResponseInfo responseInfo4 = BillingResults.multiItemUnsupported;
            eventLogger4.logEvent(DrawableUtils.createLogEntry(19, 2, responseInfo4));
            client.notifyResult(responseInfo4);
        } else if (productParamsList.isEmpty() || client.productDetailsSupported) {
            boolean extraParamsSupported = client.extraParamsSupported;
            Handler handler = client.handler;
            Future future;
            if (extraParamsSupported) {
                boolean pendingPurchases = client.pendingPurchasesSupported;
                boolean alternativeBilling = client.alternativeBillingEnabled;
                Bundle extraParams = new Bundle();
                extraParams.putString("playBillingLibraryVersion", client.libraryVersion);
                OldPurchaseParams updateParams = buyParams.updateParams;
                int replacementMode = updateParams.replacementMode;
                // A nonzero replacement mode takes precedence over a proration mode; both are sent
                // under the same "prorationMode" key.
                if (replacementMode != 0) {
                    extraParams.putInt("prorationMode", replacementMode);
                } else {
                    int prorationMode = updateParams.prorationMode;
                    if (prorationMode != 0) {
                        extraParams.putInt("prorationMode", prorationMode);
                    }
                }
                if (!TextUtils.isEmpty(buyParams.accountId)) {
                    extraParams.putString("accountId", buyParams.accountId);
                }
                if (!TextUtils.isEmpty(buyParams.profileId)) {
                    extraParams.putString("obfuscatedProfileId", buyParams.profileId);
                }
                if (buyParams.offerPersonalized) {
                    extraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                }
                if (!TextUtils.isEmpty(buyParams.updateParams.oldPurchaseToken)) {
                    extraParams.putString("oldSkuPurchaseToken", buyParams.updateParams.oldPurchaseToken);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("oldSkuPurchaseId", null);
                }
                if (!TextUtils.isEmpty(buyParams.updateParams.externalTransactionId)) {
                    extraParams.putString("originalExternalTransactionId", buyParams.updateParams.externalTransactionId);
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("paymentsPurchaseParams", null);
                }
                if (pendingPurchases) {
                    extraParams.putBoolean("enablePendingPurchases", true);
                }
                if (alternativeBilling) {
                    extraParams.putBoolean("enableAlternativeBilling", true);
                }
                if (!subDetails.isEmpty()) {
                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                    new ArrayList();
                    new ArrayList();
                    new ArrayList();
                    new ArrayList();
                    Iterator iterator = subDetails.iterator();
                    // skuDetailsList is always created empty, so subDetails is empty and this
                    // branch, which ends in throw null, is never reached.
                    if (iterator.hasNext()) {
                        StringUtils.checkNotNull(iterator.next());
                        throw null;
                    }
                    if (!skuDetailsTokens.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                    }
                    if (subDetails.size() > 1) {
                        ArrayList<String> productIds = new ArrayList<>(subDetails.size() - 1);
                        ArrayList<String> types = new ArrayList<>(subDetails.size() - 1);
                        if (1 < subDetails.size()) {
                            StringUtils.checkNotNull(subDetails.get(1));
                            throw null;
                        }
                        extraParams.putStringArrayList("additionalSkus", productIds);
                        extraParams.putStringArrayList("additionalSkuTypes", types);
                    }
                } else {
                    ArrayList<String> skusList = new ArrayList<>(productParamsList.size() - 1);
                    ArrayList<String> typesList = new ArrayList<>(productParamsList.size() - 1);
                    ArrayList<String> skuDetailsTokens2 = new ArrayList<>();
                    ArrayList<String> productOffers = new ArrayList<>();
                    ArrayList<String> serializedDocids = new ArrayList<>();
                    int productParamIndex = 0;
                    // Offer tokens are added for every product, including the first. Only products
                    // after the first go into the additional SKU lists.
                    while (productParamIndex < productParamsList.size()) {
                        ProductParams params4 = (ProductParams) productParamsList.get(productParamIndex);
                        ProductInfo details = params4.details;
                        if (!details.detailsToken.isEmpty()) {
                            skuDetailsTokens2.add(details.detailsToken);
                        }
                        productOffers.add(params4.offerToken);
                        String serializedDocid = details.serializedDocId;
                        if (!TextUtils.isEmpty(serializedDocid)) {
                            serializedDocids.add(serializedDocid);
                        }
                        if (productParamIndex > 0) {
                            skusList.add(((ProductParams) productParamsList.get(productParamIndex)).details.productId);
                            typesList.add(((ProductParams) productParamsList.get(productParamIndex)).details.productType);
                        }
                        productParamIndex++;
                    }
                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", productOffers);
                    if (!skuDetailsTokens2.isEmpty()) {
                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens2);
                    }
                    if (!serializedDocids.isEmpty()) {
                        extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
                    }
                    if (!skusList.isEmpty()) {
                        extraParams.putStringArrayList("additionalSkus", skusList);
                        extraParams.putStringArrayList("additionalSkuTypes", typesList);
                    }
                }
                // A request with offer tokens is refused when the client does not support them,
                // after all keys have been built.
                if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.offerIdTokenSupported) {
                    EventLogger eventLogger5 = client.logger;
                    ResponseInfo responseInfo5 = BillingResults.offerIdTokenUnsupported;
                    eventLogger5.logEvent(DrawableUtils.createLogEntry(21, 2, responseInfo5));
                    client.notifyResult(responseInfo5);
                    return;
                }
                ProductInfo mainDetails2 = mainParams2.details;
                boolean hasSkuPackageName = !TextUtils.isEmpty(mainDetails2.json.optString("packageName"));
                if (hasSkuPackageName) {
                    extraParams.putString("skuPackageName", mainDetails2.json.optString("packageName"));
                }
                if (!TextUtils.isEmpty(null)) {
                    extraParams.putString("accountName", null);
                }
                Intent intent = activity.getIntent();
                // Proxy package details come from the launching activity's intent. An unknown
                // package is still sent with a placeholder version.
                if (intent == null) {
                    zzb.zzj("BillingClient", "Activity's intent is null.");
                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                    extraParams.putString("proxyPackage", proxyPackage);
                    try {
                        extraParams.putString("proxyPackageVersion", client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        extraParams.putString("proxyPackageVersion", "package not found");
                    }
                }
                // The request version is chosen by capability: 17 for product details, then 15
                // with a package name, 9 with pending purchases, and 6 otherwise.
                BuyIntentTask runnable = new BuyIntentTask(client, (client.productDetailsSupported && !productParamsList.isEmpty()) ? 17 : client.skuPackageNameSupported && hasSkuPackageName ? 15 : client.pendingPurchasesSupported ? 9 : 6, sku, productType, buyParams, extraParams);
                future = client.submit(runnable, 5000L, null, handler);
            } else {
                future = client.submit(new BillingTask(client, sku, productType, 3), 5000L, null, handler);
            }
            try {
                // Waits at most 5000 ms on the calling thread. A timeout or cancellation is
                // reported as a service timeout; any other error is reported as a disconnect.
                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                int responseCode = zzb.zzb(bundle, "BillingClient");
                String debugMessage = zzb.zzf(bundle, "BillingClient");
                // A nonzero response code is turned into a result with its debug message, and no
                // purchase screen is started.
                if (responseCode != 0) {
                    zzb.zzj("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                    BillingResultBuilder builder = ResponseInfo.create();
                    builder.responseCode = responseCode;
                    builder.debugMessage = debugMessage;
                    ResponseInfo billingResult = builder.build();
                    client.logger.logEvent(DrawableUtils.createLogEntry(3, 2, billingResult));
                    client.notifyResult(billingResult);
                    return;
                }
                Intent intent2 = new Intent(activity, ProxyBillingActivity.class);
                // The PendingIntent is handed to ProxyBillingActivity, which runs the purchase
                // screen.
                intent2.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                activity.startActivity(intent2);
                ResponseInfo okResult = BillingResults.ok;
            } catch (TimeoutException | CancellationException e2) {
                zzb.zzk("BillingClient", "Time out while launching billing flow. Try to reconnect", e2);
                EventLogger eventLogger7 = client.logger;
                ResponseInfo responseInfo7 = BillingResults.serviceTimeout;
                eventLogger7.logEvent(DrawableUtils.createLogEntry(4, 2, responseInfo7));
                client.notifyResult(responseInfo7);
            } catch (Exception e3) {
                zzb.zzk("BillingClient", "Exception while launching billing flow. Try to reconnect", e3);
                EventLogger eventLogger8 = client.logger;
                ResponseInfo responseInfo8 = BillingResults.serviceDisconnected;
                eventLogger8.logEvent(DrawableUtils.createLogEntry(5, 2, responseInfo8));
                client.notifyResult(responseInfo8);
            }
        } else {
            zzb.zzj("BillingClient", "Current client doesn't support purchases with ProductDetails.");
            EventLogger eventLogger6 = client.logger;
            ResponseInfo responseInfo6 = BillingResults.productDetailsUnsupported;
            eventLogger6.logEvent(DrawableUtils.createLogEntry(20, 2, responseInfo6));
            client.notifyResult(responseInfo6);
        }
    }

    static void consumePurchase(BillingConnection billingClient, String sku, String token) {
                    TokenParams consumePurchaseParams = new TokenParams(3);
                    consumePurchaseParams.token = token;
                    BillingConnection billingClient2 = billingClient;
                    PurchaseResponder listener = new PurchaseResponder(sku);
                    if (!billingClient2.isReady()) {
                        EventLogger eventLogger = billingClient2.logger;
                        ResponseInfo responseInfo = BillingResults.serviceDisconnected;
                        eventLogger.logEvent(DrawableUtils.createLogEntry(2, 4, responseInfo));
                        listener.respondWithToken(responseInfo, consumePurchaseParams.getPurchaseToken());
                    } else if (billingClient2.submit(new BillingTask(billingClient2, consumePurchaseParams, listener, 1), 30000L, new ConsumeFallback(billingClient2, listener, consumePurchaseParams, 0), billingClient2.getHandler()) == null) {
                        ResponseInfo billingResult = billingClient2.createDisconnectedResult();
                        billingClient2.logger.logEvent(DrawableUtils.createLogEntry(25, 4, billingResult));
                        listener.respondWithToken(billingResult, consumePurchaseParams.getPurchaseToken());
                    }
    }

    static void acknowledgePurchase(BillingConnection billingClient, String sku, String token2) {
                    TokenParams acknowledgePurchaseParams = new TokenParams(1);
                    acknowledgePurchaseParams.token = token2;
                    // Acknowledging is skipped when there is no client, yet the feature is still
                    // enabled below.
                    if (billingClient != null) {
                        BillingConnection client = billingClient;
                        PurchaseResponder listener2 = new PurchaseResponder(sku);
                        if (!client.isReady()) {
                            EventLogger eventLogger2 = client.logger;
                            ResponseInfo responseInfo2 = BillingResults.serviceDisconnected;
                            eventLogger2.logEvent(DrawableUtils.createLogEntry(2, 3, responseInfo2));
                            listener2.respondFailure(responseInfo2);
                        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.getPurchaseToken())) {
                            zzb.zzj("BillingClient", "Please provide a valid purchase token.");
                            EventLogger eventLogger3 = client.logger;
                            ResponseInfo responseInfo3 = BillingResults.invalidPurchaseToken;
                            eventLogger3.logEvent(DrawableUtils.createLogEntry(26, 3, responseInfo3));
                            listener2.respondFailure(responseInfo3);
                        } else if (!client.pendingPurchasesSupported) {
                            EventLogger eventLogger4 = client.logger;
                            ResponseInfo responseInfo4 = BillingResults.pendingPurchasesUnsupported;
                            eventLogger4.logEvent(DrawableUtils.createLogEntry(27, 3, responseInfo4));
                            listener2.respondFailure(responseInfo4);
                        } else if (client.submit(new BillingTask(client, acknowledgePurchaseParams, listener2, 2), 30000L, new TaskRunnable(2, client, listener2), client.getHandler()) == null) {
                            ResponseInfo billingResult2 = client.createDisconnectedResult();
                            client.logger.logEvent(DrawableUtils.createLogEntry(25, 3, billingResult2));
                            listener2.respondFailure(billingResult2);
                        }
                    }
                }
    }

    /** LicenseCallback mode 1: the client's own purchases query, inlined. */
    static void queryInAppPurchases(BillingConnection client, PermissionCallback consentCallback) {
                        QueryListener cb = new ConsentFailureListener(consentCallback);
                        if (!client.isReady()) {
                            BillingStatus status = BillingStatuses.notReady;
                            client.logger.log(BillingEvents.create(2, 11, status));
                            cb.onQueryResult(status, null);
                        } else if (client.runAsync(new QueryTask(client, "inapp", cb, 5), 30000L, new TimeoutTask(1, client, cb), client.handler()) == null) {
                            BillingStatus status = client.currentStatus();
                            client.logger.log(BillingEvents.create(25, 11, status));
                            cb.onQueryResult(status, null);
                        }
    }
}
