/*
 * Wires an article screen's views to its ArticleFragment. The constructor finds each required view
 * in the given root, stores it in the fragment's fields, and attaches click listeners that forward
 * to the fragment's handlers. Views that receive listeners are also kept here so that unbind can
 * detach them. unbind clears every bound field and listener and may run once per binding; a second
 * call throws.
 */
package com.belravel.nba.mobile.media.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class ArticleFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private ArticleFragment target;

  /**
   * Held only so that unbind can remove the web button's click listener.
   */
  private View webButtonView;

  private View textSmallerButtonView;

  private View textLargerButtonView;

  private View shareButtonView;

  public ArticleFragment_ViewBinding(final ArticleFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view is not of the requested
    // type; the quoted text names the field in that error.
    target.mNewsDate = Utils.findRequiredViewAsType(source, R.id.news_date, "field 'mNewsDate'", TextView.class);
    target.mNewsTime = Utils.findRequiredViewAsType(source, R.id.news_time, "field 'mNewsTime'", TextView.class);
    target.mNewsAuthor = Utils.findRequiredViewAsType(source, R.id.news_author, "field 'mNewsAuthor'", TextView.class);
    target.mNewsTitle = Utils.findRequiredViewAsType(source, R.id.news_title, "field 'mNewsTitle'", TextView.class);
    target.mNewsSubTitle = Utils.findRequiredViewAsType(source, R.id.news_subtitle, "field 'mNewsSubTitle'", TextView.class);
    target.mNewsContentHtml = Utils.findRequiredViewAsType(source, R.id.news_content_html, "field 'mNewsContentHtml'", ScrollingCallbackWebView.class);
    target.mNewsContent = Utils.findRequiredViewAsType(source, R.id.news_content, "field 'mNewsContent'", TextView.class);
    target.mNewsContentScroll = Utils.findRequiredViewAsType(source, R.id.news_content_scrollview, "field 'mNewsContentScroll'", ScrollView.class);
    target.mDisclaimer = Utils.findRequiredViewAsType(source, R.id.news_disclaimer, "field 'mDisclaimer'", TextView.class);
    target.mNewsImage = Utils.findRequiredViewAsType(source, R.id.news_image, "field 'mNewsImage'", ImageView.class);
    // One view serves as both a fragment field and a click source, so it is stored in both places.
    view = Utils.findRequiredView(source, R.id.news_web_button, "field 'mWebButton' and method 'webButtonOnClick'");
    target.mWebButton = view;
    webButtonView = view;
    // The debouncing listener suppresses a second click delivered in quick succession, so a double
    // tap runs webButtonOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler calls through the captured constructor argument, not the field that unbind
        // nulls.
        target.webButtonOnClick();
      }
    });
    // The container of everything except the web view is bound without any click handling.
    target.allButWebview = Utils.findRequiredView(source, R.id.news_all_but_webview, "field 'allButWebview'");
    view = Utils.findRequiredView(source, R.id.news_article_text_smaller, "field 'textSmallerButton' and method 'makeTextSmaller'");
    target.textSmallerButton = view;
    textSmallerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.makeTextSmaller();
      }
    });
    view = Utils.findRequiredView(source, R.id.news_article_text_larger, "field 'textLargerButton' and method 'makeTextLarger'");
    target.textLargerButton = view;
    textLargerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.makeTextLarger();
      }
    });
    target.header = Utils.findRequiredView(source, R.id.news_header, "field 'header'");
    target.nextStoryHeading = Utils.findRequiredViewAsType(source, R.id.next_story_heading, "field 'nextStoryHeading'", TextView.class);
    target.prevStoryHeading = Utils.findRequiredViewAsType(source, R.id.prev_story_heading, "field 'prevStoryHeading'", TextView.class);
    target.prevStoryDate = Utils.findRequiredViewAsType(source, R.id.prev_story_date, "field 'prevStoryDate'", TextView.class);
    target.nextStoryDate = Utils.findRequiredViewAsType(source, R.id.next_story_date, "field 'nextStoryDate'", TextView.class);
    target.prevLayout = Utils.findRequiredViewAsType(source, R.id.prev_layout, "field 'prevLayout'", LinearLayout.class);
    target.nextLayout = Utils.findRequiredViewAsType(source, R.id.next_layout, "field 'nextLayout'", LinearLayout.class);
    target.prevnextLayout = Utils.findRequiredViewAsType(source, R.id.prevnextlayout, "field 'prevnextLayout'", LinearLayout.class);
    // The share button is only wired for clicks; the fragment keeps no field for it.
    view = Utils.findRequiredView(source, R.id.news_share_button, "method 'onClickShare'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShare();
      }
    });
  }

  @Override
  public void unbind() {
    ArticleFragment target = this.target;
    // Checked before anything is cleared, so a repeated unbind fails here instead of reaching the
    // already-nulled listener views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsDate = null;
    target.mNewsTime = null;
    target.mNewsAuthor = null;
    target.mNewsTitle = null;
    target.mNewsSubTitle = null;
    target.mNewsContentHtml = null;
    target.mNewsContent = null;
    target.mNewsContentScroll = null;
    target.mDisclaimer = null;
    target.mNewsImage = null;
    target.mWebButton = null;
    target.allButWebview = null;
    target.textSmallerButton = null;
    target.textLargerButton = null;
    target.header = null;
    target.nextStoryHeading = null;
    target.prevStoryHeading = null;
    target.prevStoryDate = null;
    target.nextStoryDate = null;
    target.prevLayout = null;
    target.nextLayout = null;
    target.prevnextLayout = null;

    // Listeners are removed so the views stop holding handlers that reference the fragment after
    // unbinding.
    webButtonView.setOnClickListener(null);
    webButtonView = null;
    textSmallerButtonView.setOnClickListener(null);
    textSmallerButtonView = null;
    textLargerButtonView.setOnClickListener(null);
    textLargerButtonView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
  }
}
