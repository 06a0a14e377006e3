/*
 * Serializable stored payment method. The identifier and card details are read-only, while the
 * nickname and the default flag have setters, so a caller can change them on this object before it
 * is sent.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;

/**
 * A stored payment method of the user; sent whole as the body of an update (rename, default).
 */
public class PaymentMethod implements Serializable {
    private String identifier;
    private String nickname;
    private String cardType;
    private String lastFour;
    private String expiration;
    private boolean isDefault;

    public String getIdentifier() {
        return identifier;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The parameter has the same name as the field, hence this.isDefault. The change stays on this
     * object until it is sent.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
