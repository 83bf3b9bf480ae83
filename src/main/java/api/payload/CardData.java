package api.payload;

import annotation.FieldName;

public class CardData {
    /**
     * This value is carried under the key "card_uri".
     */
    @FieldName("card_uri")
    public String cardUri;
}
