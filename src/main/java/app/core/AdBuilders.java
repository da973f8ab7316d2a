/*
 * gathers static factories, each returning a new builder for one Android ad services Protected
 * Audience type: ad data, custom audience, join and leave requests, and trusted bidding data.
 */
package app.core;

import android.adservices.common.AdData;
import android.adservices.customaudience.CustomAudience;
import android.adservices.customaudience.JoinCustomAudienceRequest;
import android.adservices.customaudience.LeaveCustomAudienceRequest;
import android.adservices.customaudience.TrustedBiddingData;

/**
 * every call makes a fresh builder, so nothing set through one builder carries into another.
 */
public abstract class AdBuilders {
	public static AdData.Builder newAdDataBuilder() { return new AdData.Builder(); }

	public static CustomAudience.Builder newCustomAudienceBuilder() { return new CustomAudience.Builder(); }

	public static JoinCustomAudienceRequest.Builder newJoinRequestBuilder() { return new JoinCustomAudienceRequest.Builder(); }

   public static LeaveCustomAudienceRequest.Builder newLeaveRequestBuilder() { return new LeaveCustomAudienceRequest.Builder(); }

	public static TrustedBiddingData.Builder newTrustedBiddingDataBuilder() { return new TrustedBiddingData.Builder(); }
}
