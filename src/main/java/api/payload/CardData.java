/*
 * Gson-mapped holder for one card URI, read from the JSON key card_uri.
 */
package api.payload;

import com.google.gson.annotations.SerializedName;

public class CardData {
    @SerializedName("card_uri")
    public String cardUri;
}
