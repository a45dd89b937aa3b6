package unnamed;

import org.json.JSONObject;

/**
 * A gift store category, read from an element of giftstore/categories: id, name, image_url and the
 * optional free_gifts (2 marks a category hidden while the user's icebreaker is busy).
 */
public class GiftItem {
    private final int id;
    private final String name;
    private final String imageUrl;
    private final int freeGifts;

    public GiftItem(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        imageUrl = json.optString("image_url");
        freeGifts = json.optInt("free_gifts");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getFreeGifts() {
        return freeGifts;
    }
}
