package com.belravel.nba.mobile.home.cards;

/**
 * One cell of a card: the card's media item at carouselPosition, with the card's style and analytics names.
 */
public class ShadowCard {
    public final Card card;
    public final CardStyle style;
    public final String contentType;
    public final String analyticsId;
    public final int carouselPosition;
    public final Card.CardType cardType;

    public ShadowCard(Card card, int carouselPosition) {
        this.card = card;
        this.style = card.style;
        this.contentType = card.contentType;
        this.analyticsId = card.analyticsId;
        this.carouselPosition = carouselPosition;
        this.cardType = card.cardType;
    }
}
