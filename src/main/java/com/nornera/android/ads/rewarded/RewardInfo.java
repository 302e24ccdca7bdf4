package com.nornera.android.ads.rewarded;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.serialization.json.JsonableModel;

import org.json.JSONObject;

/**
 * Reward details parsed from JSON; all three fields are required by the mapping.
 */
@SuppressWarnings("unused")
public class RewardInfo extends JsonableModel {

	// Callback URL requested when the reward is granted
	@JsonField(key = "reward_url", required = true)
	private String rewardUrl;

	// The name of this reward
	@JsonField(key = "item", required = true)
	private String item;

	// How many rewarded units are granted
	@JsonField(key = "amount", required = true)
	private int amount;

	/**
	 * Throws InvalidMappingException when a required key is missing or cannot be mapped.
	 */
	public RewardInfo(JSONObject json) throws InvalidMappingException {
		parseFromJSON(json);
	}

	public String getItem() {
		return item;
	}

	public int getAmount() {
		return amount;
	}

	public String getRewardUrl() {
		return rewardUrl;
	}

}
