/*
 * Builds an article model from an XML node. The constructor copies named child texts into public
 * fields, turns the story and social links into URL objects, rewrites date and time from the ISO
 * 8601 Timestamp, and fills the link map from the node. The class is Serializable so a whole
 * instance can travel in a Bundle, as NewsNavigationFragment does. createLinkMapFromMediaItem can
 * later replace that map from a MediaItem's neighbours, and the getters expose the fields
 * ShareData needs.
 */
package com.belravel.nba.mobile.media.news;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.model.ShareData;
import com.belravel.common.android.model.SocialShareData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewsData implements Serializable, ShareData {
    private static final String NODE_AUTH = "Author";
    private static final String NODE_DATE = "Date";
    private static final String NODE_SOCIAL_URL = "SocialUrl";
    private static final String NODE_SOCIAL = "Social";
    private static final String NODE_IMG = "ImageUrl";
    private static final String NODE_URL = "Url";
    private static final String NODE_HEAD = "Headline";
    private static final String NODE_DESCRIPTION = "Description";
    private static final String NODE_STORY = "Story";
    private static final String NODE_STORY_HTML = "StoryHtml";
    private static final String NODE_DISCLAIMER = "Disclaimer";
    private static final String NODE_ID = "Id";
    
    /**
     * Fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -5238252246546280856L;

    public String id;
    public String author;
    public String date;
    public String time;
    public String socialUrl;
    public SocialShareData social;
    public String imageUrl;
    public String authorImageUrl;
    public String storyUrl;
    public String headline;

    public URL chartbeatStoryUrl;
    public URL chartbeatSocialUrl;
    public String subtitles;
    public String story;
    public String storyHtml;
    public String disclaimer;
    /**
     * createLinkMapFromMediaItem fills this map under the keys "Previous" and "Next", which
     * NewsNavigationFragment reads.
     */
    public Map<String, Link> linkMap = new HashMap<>();
    public String timestamp;
    public String readTime;
    /**
     * Keeps the raw Date text; unlike date, it is not reformatted below.
     */
    public String date_formatted;
    public MediaItem nextMedia;
    public MediaItem prevMedia;
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();

    public String baseUrl;
    public NewsData(Node data) {
        id = data.getTextForChild(NODE_ID);
        socialUrl = data.getTextForChild(NODE_SOCIAL_URL);
        social = new SocialShareData(data.getChildWithName(NODE_SOCIAL));
        date = data.getTextForChild(NODE_DATE);
        author = data.getTextForChild(NODE_AUTH);
        authorImageUrl = data.getChildWithName(NODE_AUTH).getAttributeWithName(NODE_IMG);
        imageUrl = data.getTextForChild(NODE_IMG);
        storyUrl = data.getTextForChild(NODE_URL);
        headline = data.getTextForChild(NODE_HEAD);
        subtitles = data.getTextForChild(NODE_DESCRIPTION);
        story = data.getTextForChild(NODE_STORY);
        storyHtml = data.getTextForChild(NODE_STORY_HTML);
        baseUrl = data.getTextForChild("BaseUrl");
        disclaimer = data.getTextForChild(NODE_DISCLAIMER);
        timestamp = data.getTextForChild("Timestamp");
        readTime = data.getTextForChild("EstimatedReadTime");

        date_formatted = date;

        // Both URLs are built in one try, so a malformed story URL leaves both null, while a
        // malformed social URL leaves only chartbeatSocialUrl null; the constructor carries on
        // either way.
        try {
            chartbeatStoryUrl = new URL(storyUrl);
            chartbeatSocialUrl = new URL(socialUrl);
        } catch (MalformedURLException malformedURLException) {
            malformedURLException.printStackTrace();
        }

        Date d;

        // date and time are overwritten from Timestamp, and the app flavour picks between two
        // short day-of-week formats without the year. If the timestamp fails to parse, both become
        // empty strings while date_formatted keeps the raw text.
        try{
            d = DateFormatter.parseIso8601(timestamp);
            time = DateFormatter.formatTime(d, false);
            if(Config.isAFLApp() || Config.isAllBlacksApp()){
                date = DateFormatter.formatDate(d, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR_AUS);
            }
            else{
                date = DateFormatter.formatDate(d, DateFormatter.DATE_FORMATTER_DOW_SHORT_NO_YEAR);
            }
        }catch(ParseException p){
            date = "";
            time = "";
        }

        // Overwrites the empty map created at field initialisation.
        linkMap = Link.parseLinkMap(data);
    }

    /**
     * Reparses timestamp with a pattern that expects a literal trailing Z and renders it as
     * abbreviated month, day, comma and four-digit year. Formatters are created per call, so no
     * formatter state is shared. On a parse failure the error is logged and an empty string is
     * returned.
     */
    public String getShortDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d',' yyyy");
        try {
            Date d = sdf.parse(timestamp);
            return sdf2.format(d);
        } catch (ParseException pe) {
            DLog.e("Could not format timestamp", pe);
        }
        return "";
    }

    /**
     * Discards the current map and rebuilds it from the item's neighbours. Each non-null prevItem
     * or nextItem becomes one Link under "Previous" or "Next", so the map holds zero, one or two
     * entries, and a null item leaves it empty.
     */
    public void createLinkMapFromMediaItem(MediaItem item) {
        linkMap = new HashMap<>();

        if (item != null) {
            if (item.prevItem != null) {
                Link prevLink = new Link();
                prevLink.type = "Previous";
                prevLink.id = item.prevItem.id;
                prevLink.title = item.prevItem.title;
                prevLink.timestamp = item.prevItem.dateObject;
                prevLink.imageUrl = item.prevItem.getImageUrl();
                linkMap.put("Previous", prevLink);
            }

            if (item.nextItem != null) {
                Link nextLink = new Link();
                nextLink.type = "Next";
                nextLink.id = item.nextItem.id;
                nextLink.title = item.nextItem.title;
                nextLink.timestamp = item.nextItem.dateObject;
                nextLink.imageUrl = item.nextItem.getImageUrl();
                linkMap.put("Next", nextLink);
            }
        }
    }

    /**
     * The ShareData accessors return the parsed fields as stored.
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public SocialShareData getSocial() {
        return social;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getId() {
        return id;
    }
}
