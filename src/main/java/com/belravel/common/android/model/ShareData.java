package com.belravel.common.android.model;

/**
 * What a share action needs from an item.
 */
public interface ShareData {
    String getImageUrl();

    SocialShareData getSocial();

    String getHeadline();

    String getId();
}
