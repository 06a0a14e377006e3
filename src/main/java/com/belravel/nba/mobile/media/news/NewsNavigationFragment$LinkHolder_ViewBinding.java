/*
 * Binds a LinkHolder to a row view: the constructor looks up four required views by id and assigns
 * them to the holder, and unbind sets them back to null. findRequiredViewAsType fails on a missing
 * view or one of the wrong type, naming the field in its message. Each binding can be unbound only
 * once.
 */
package com.belravel.nba.mobile.media.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/** Assigns a link row's views to its LinkHolder (ButterKnife looks this class up by the holder's name). */
public class NewsNavigationFragment$LinkHolder_ViewBinding implements Unbinder {
  private NewsNavigationFragment.LinkHolder target;

  public NewsNavigationFragment$LinkHolder_ViewBinding(NewsNavigationFragment.LinkHolder target, View source) {
    this.target = target;

    target.mNewsLinkText = Utils.findRequiredViewAsType(source, R.id.news_link_text, "field 'mNewsLinkText'", TextView.class);
    target.mPicture = Utils.findRequiredViewAsType(source, R.id.picture, "field 'mPicture'", ImageView.class);
    target.mStoryDate = Utils.findRequiredViewAsType(source, R.id.story_date, "field 'mStoryDate'", TextView.class);
    target.mStoryTitle = Utils.findRequiredViewAsType(source, R.id.story_title, "field 'mStoryTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    NewsNavigationFragment.LinkHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind hits the check above and throws instead of
    // nulling the fields again.
    this.target = null;

    target.mNewsLinkText = null;
    target.mPicture = null;
    target.mStoryDate = null;
    target.mStoryTitle = null;
  }
}
