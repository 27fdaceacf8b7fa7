/*
 * Maps an inflated layout to its generated binding object for the data binding framework. A layout
 * resource id is first turned into a small local constant through a static table. A switch on that
 * constant then checks the root view's tag and constructs the matching binding class. The table is
 * filled once in the static initializer and only read afterwards, so the constants, the table
 * entries and the switch cases must be kept in step. Layouts missing from the table yield null and
 * are left to other mappers, such as the one collectDependencies supplies.
 */
package com.evdetix.tego.androidtv;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evdetix.tego.androidtv.binding.ActivityHomeBindingImpl;
import com.evdetix.tego.androidtv.binding.ActivityLiveEventBindingImpl;
import com.evdetix.tego.androidtv.binding.AlertAppUpdateBinding;
import com.evdetix.tego.androidtv.binding.AlertForceLogoutBinding;
import com.evdetix.tego.androidtv.binding.BackToLoginBindingImpl;
import com.evdetix.tego.androidtv.binding.DialogMessageBindingImpl;
import com.evdetix.tego.androidtv.binding.EpisodeBinding;
import com.evdetix.tego.androidtv.binding.LoginBindingImpl;
import com.evdetix.tego.androidtv.binding.MatchDetailBindingImpl;
import com.evdetix.tego.androidtv.binding.MatchDetailBinding;
import com.evdetix.tego.androidtv.binding.MovieDetailBinding;
import com.evdetix.tego.androidtv.binding.MovieInfoBinding;
import com.evdetix.tego.androidtv.binding.LiveTvBindingImpl;
import com.evdetix.tego.androidtv.binding.EventDetailBindingImpl;
import com.evdetix.tego.androidtv.binding.SeriesBinding;
import com.evdetix.tego.androidtv.binding.StaticPageBindingImpl;
import com.evdetix.tego.androidtv.binding.BannerVideoBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 and are distinct because SparseIntArray.get returns 0 for an absent key,
   * so 0 has to mean "not one of these layouts" in getDataBinder. Adding a layout needs a new
   * unused value here, a table entry below and a switch case.
   */
  private static final int LAYOUT_ACTIVITYHOME = 1;

  private static final int LAYOUT_ACTIVITYLIVEEVENT = 2;

  private static final int LAYOUT_ACTIVITYLIVEEVENTDETAIL = 3;

  private static final int LAYOUT_ACTIVITYLIVETV = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYRADIO = 6;

  private static final int LAYOUT_ACTIVITYREGISTRATION = 7;

  private static final int LAYOUT_ACTIVITYSPORTSEVENT = 8;

  private static final int LAYOUT_ACTIVITYSPORTSEVENTDETAIL = 9;

  private static final int LAYOUT_ACTIVITYVODCATEGORY = 10;

  private static final int LAYOUT_ACTIVITYVODEPISODE = 11;

  private static final int LAYOUT_ACTIVITYVODMOVIEDETAIL = 12;

  private static final int LAYOUT_ACTIVITYVODSERIES = 13;

  private static final int LAYOUT_ALERTAPPUPDATE = 14;

  private static final int LAYOUT_ALERTFORCELOGOUT = 15;

  private static final int LAYOUT_ALERTPACKAGEEXPIRED = 16;

  private static final int LAYOUT_ALERTSTATICPAGE = 17;

  /**
   * Maps each R.layout id to one of the local constants above. The initial capacity of 17 matches
   * the seventeen puts in the static block; the array still grows if more are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_live_event, LAYOUT_ACTIVITYLIVEEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_live_event_detail, LAYOUT_ACTIVITYLIVEEVENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_live_tv, LAYOUT_ACTIVITYLIVETV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_radio, LAYOUT_ACTIVITYRADIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration, LAYOUT_ACTIVITYREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sports_event, LAYOUT_ACTIVITYSPORTSEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sports_event_detail, LAYOUT_ACTIVITYSPORTSEVENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_category, LAYOUT_ACTIVITYVODCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_episode, LAYOUT_ACTIVITYVODEPISODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_movie_detail, LAYOUT_ACTIVITYVODMOVIEDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_series, LAYOUT_ACTIVITYVODSERIES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_app_update, LAYOUT_ALERTAPPUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_force_logout, LAYOUT_ALERTFORCELOGOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_package_expired, LAYOUT_ALERTPACKAGEEXPIRED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.alert_static_page, LAYOUT_ALERTSTATICPAGE);
  }

  /**
   * Adds the data binding base adapters library's mapper as the only dependency, so bindings this
   * class does not know can still be resolved there.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single-root layout. For an id outside the table the lookup gives 0,
   * and the method returns null without reading the tag. For a known id the root view must carry a
   * tag equal to "layout/<layout name>_0", otherwise an exception is thrown. Example:
   * R.layout.activity_home maps to 1, the tag "layout/activity_home_0" matches, and
   * ActivityHomeBindingImpl is created from the component and the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts. A missing tag is a RuntimeException because the
      // binding cannot be matched without it.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYHOME: {
          // The literal is the receiver of equals, so a tag of another type simply fails the match
          // and reaches the throw below.
          if ("layout/activity_home_0".equals(tag)) {
            return new com.evdetix.tego.androidtv.binding.ActivityHomeBindingImpl(mapper, view);
          }
          // A known layout with an unexpected tag is an error rather than a fall-through to null.
          // The message names the layout and echoes the received tag.
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIVEEVENT: {
          if ("layout/activity_live_event_0".equals(tag)) {
            return new com.evdetix.tego.androidtv.binding.ActivityLiveEventBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_event is invalid. Received: " + tag);
        }
        // Binding class names do not follow layout names; this one uses EventDetailBindingImpl.
        // Check each case's class against its layout before renaming either.
        case  LAYOUT_ACTIVITYLIVEEVENTDETAIL: {
          if ("layout/activity_live_event_detail_0".equals(tag)) {
            return new EventDetailBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_event_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIVETV: {
          if ("layout/activity_live_tv_0".equals(tag)) {
            return new LiveTvBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_tv is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new LoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRADIO: {
          if ("layout/activity_radio_0".equals(tag)) {
            return new BannerVideoBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_radio is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTRATION: {
          if ("layout/activity_registration_0".equals(tag)) {
            return new BackToLoginBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPORTSEVENT: {
          if ("layout/activity_sports_event_0".equals(tag)) {
            return new MatchDetailBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_sports_event is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSPORTSEVENTDETAIL: {
          if ("layout/activity_sports_event_detail_0".equals(tag)) {
            return new MatchDetailBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_sports_event_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODCATEGORY: {
          if ("layout/activity_vod_category_0".equals(tag)) {
            return new MovieDetailBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODEPISODE: {
          if ("layout/activity_vod_episode_0".equals(tag)) {
            return new EpisodeBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_episode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODMOVIEDETAIL: {
          if ("layout/activity_vod_movie_detail_0".equals(tag)) {
            return new MovieInfoBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_movie_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODSERIES: {
          if ("layout/activity_vod_series_0".equals(tag)) {
            return new SeriesBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_series is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTAPPUPDATE: {
          if ("layout/alert_app_update_0".equals(tag)) {
            return new AlertAppUpdateBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for alert_app_update is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTFORCELOGOUT: {
          if ("layout/alert_force_logout_0".equals(tag)) {
            return new AlertForceLogoutBinding(mapper, view);
          }
          throw new IllegalArgumentException("The tag for alert_force_logout is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTPACKAGEEXPIRED: {
          if ("layout/alert_package_expired_0".equals(tag)) {
            return new DialogMessageBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for alert_package_expired is invalid. Received: " + tag);
        }
        case  LAYOUT_ALERTSTATICPAGE: {
          if ("layout/alert_static_page_0".equals(tag)) {
            return new StaticPageBindingImpl(mapper, view);
          }
          throw new IllegalArgumentException("The tag for alert_static_page is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from the table, since every case above either
    // returns a binding or throws.
    return null;
  }

  /**
   * Variant for layouts inflated with several root views. A null or empty array returns null at
   * once. Otherwise, for a known layout id, the first view must carry a tag or a RuntimeException
   * is thrown.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * None of the app's code binds a view by its tag alone, so no tag is looked up here.
   */
  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  /**
   * The app's layouts declare no binding variables, so there are no BR ids to name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
