package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Look-at-me bid levels from the lookatme reply (min_bid, max_bid and the first-place bids of the
 * city, country and world), the first bidders' picture urls, and the ad timing AdConfigManager sets.
 */
public class LookAtMeStats {
	private int minBid;
	private int maxBid;
	private int cityFirstPlace;
	private int countryFirstPlace;
	private int worldFirstPlace;
	private final List<String> pictureUrls = new ArrayList<String>();
	private int minDelay;
	private int maxDelay;
	private int refreshInterval;
	private int timeout;
	private int maxCount;

	public int getMinBid() {
		return minBid;
	}

	public void setMinBid(int minBid) {
		this.minBid = minBid;
	}

	public void setMaxBid(int maxBid) {
		this.maxBid = maxBid;
	}

	/** The bid that takes first place nearby (the city). */
	public int getNearBid() {
		return cityFirstPlace;
	}

	public void setCityFirstPlace(int cityFirstPlace) {
		this.cityFirstPlace = cityFirstPlace;
	}

	public int getCountryBid() {
		return countryFirstPlace;
	}

	public void setCountryFirstPlace(int countryFirstPlace) {
		this.countryFirstPlace = countryFirstPlace;
	}

	public int getWorldBid() {
		return worldFirstPlace;
	}

	public void setWorldFirstPlace(int worldFirstPlace) {
		this.worldFirstPlace = worldFirstPlace;
	}

	public List<String> getPictureUrls() {
		return pictureUrls;
	}

	public void addPictureUrl(String url) {
		pictureUrls.add(url);
	}

	public void setMinDelay(int minDelay) {
		this.minDelay = minDelay;
	}

	public void setMaxDelay(int maxDelay) {
		this.maxDelay = maxDelay;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
}
