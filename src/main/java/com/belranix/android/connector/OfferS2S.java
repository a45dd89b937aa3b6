package com.belranix.android.connector;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.AppOffer;
import unnamed.StringUtils;

/**
 * Adds an id, a description and a remaining item count to the AppOffer parsed from the same JSON.
 * It then strips a trailing "-rw" from icon URLs that contain ".ggpht.com/", so an icon path
 * ending in abc-rw becomes abc.
 */
public class OfferS2S extends AppOffer implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id = "", description = "";
	/**
	 * -1 marks a missing items_left, because optInt falls back to -1.
	 */
	private int itemsLeft = -1;
	
	public OfferS2S (JSONObject jOffer) {
		super(jOffer);
		try {
			id = jOffer.optString("id");
			description = jOffer.optString("description");

			itemsLeft = jOffer.optInt("items_left", -1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if ((!StringUtils.isEmpty(getAppIconUrl())) && 
				(getAppIconUrl().contains(".ggpht.com/")) && 
				(getAppIconUrl().endsWith("-rw"))) {
			setAppIconUrl(getAppIconUrl().substring(0, getAppIconUrl().length() - 3));
		}
    }
	
	public int getItemsLeft() {
        return itemsLeft;
    }

    public void setItemsLeft(int itemsLeft) {
        this.itemsLeft = itemsLeft;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


}
