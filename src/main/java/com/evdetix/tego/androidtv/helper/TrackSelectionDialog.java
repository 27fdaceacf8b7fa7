/*
 * Shows a tabbed dialog for choosing ExoPlayer audio, video and text tracks and writes the choice
 * back to a DefaultTrackSelector. newInstance reads the selector's mapped track info and
 * parameters, and setupTracks creates one TrackSelectionFragment per supported renderer, keyed by
 * renderer index, recording each renderer's type in the same order for the tab titles. Each
 * fragment tracks the disabled flag and the overrides its TrackSelectionView reports. Pressing OK
 * runs the listener built in newInstance, which reads those values back and sets new selector
 * parameters; OK and cancel both dismiss, which then calls the dismiss listener.
 */
package com.evdetix.tego.androidtv.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.tabs.TabLayout;
import com.evdetix.tego.androidtv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Dialog to select tracks. */
public final class TrackSelectionDialog extends DialogFragment {

  /** Returns whether there is a selectable track for a {@link DefaultTrackSelector}. */
  public static boolean hasSupportedTracks(DefaultTrackSelector trackSelector) {
    // Mapped track info is null until the selector has mapped tracks, and that case counts as no
    // selectable track.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    return mappedTrackInfo != null && hasSupportedTracks(mappedTrackInfo);
  }

  /**
   * Returns whether there is a selectable track in a {@link
   * com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo}.
   */
  public static boolean hasSupportedTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    // Returns on the first renderer that has track groups of a supported type.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isRendererSupported(mappedTrackInfo, i)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates a dialog for a given {@link DefaultTrackSelector}, whose parameters will be
   * automatically updated when tracks are selected.
   */
  public static TrackSelectionDialog newInstance(
      DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    // Throws when the selector has no mapped track info, so callers should check
    // hasSupportedTracks first.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
        Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
    TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
    DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
    // Adaptive selections are allowed and multiple overrides are not; the click listener below is
    // what applies the result.
    trackSelectionDialog.setupTracks(
        R.string.track_selection_title,
        mappedTrackInfo,
        parameters,
        /* allowAdaptiveSelections= */ true,
        /* allowMultipleOverrides= */ false,
        (dialog, which) -> {
          // Builds on the parameters captured when the dialog was created, so any changes made to
          // the selector while the dialog was open are replaced.
          DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
          // Covers every renderer, including ones without a fragment; for those renderers
          // isRendererDisabled is false and the override list is empty, so their overrides are
          // cleared and the renderer is enabled.
          for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            builder
                .clearSelectionOverrides(rendererIndex)
                .setRendererDisabled(
                    rendererIndex, trackSelectionDialog.isRendererDisabled(rendererIndex));
            List<DefaultTrackSelector.SelectionOverride> overrides =
                trackSelectionDialog.getSelectionOverrides(rendererIndex);
            // Only the first override in the list is applied.
            if (!overrides.isEmpty()) {
              builder.setSelectionOverride(
                  rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), overrides.get(0));
            }
          }
          trackSelector.setParameters(builder);
        },
        onDismissListener);
    return trackSelectionDialog;
  }

  /**
   * Throws for any other type; setupTracks keeps only audio, video and text renderers, so tab
   * titles never reach the default.
   */
  private static String getTrackTypeString(Resources resources, int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
        return resources.getString(R.string.exo_track_selection_title_audio);
      case C.TRACK_TYPE_VIDEO:
        return resources.getString(R.string.exo_track_selection_title_video);
      case C.TRACK_TYPE_TEXT:
        return resources.getString(R.string.exo_track_selection_title_text);
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Keys are renderer indexes and may skip numbers, while rendererTypes is dense; both are filled
   * in ascending index order, so pager positions line up. With video at 0, audio at 1, an
   * unsupported renderer at 2 and text at 3, the keys are 0, 1 and 3, and position 2 gives
   * valueAt(2), the text fragment, titled by rendererTypes.get(2).
   */
  private final SparseArray<TrackSelectionFragment> fragments;
  private final ArrayList<Integer> rendererTypes;

  /**
   * Set by setupTracks, which newInstance calls right after construction.
   */
  private int titleId;
  private DialogInterface.OnClickListener onClickListener;
  private DialogInterface.OnDismissListener onDismissListener;

  public TrackSelectionDialog() {
    fragments = new SparseArray<>();
    rendererTypes = new ArrayList<>();
    // Retain instance across activity re-creation to prevent losing access to init data.
    setRetainInstance(true);
  }

  private void setupTracks(
      int titleId,
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
      DefaultTrackSelector.Parameters parameters,
      boolean allowAdaptiveSelections,
      boolean allowMultipleOverrides,
      DialogInterface.OnClickListener onClickListener,
      DialogInterface.OnDismissListener onDismissListener) {
    this.titleId = titleId;
    this.onClickListener = onClickListener;
    this.onDismissListener = onDismissListener;
    // Unsupported renderers get no fragment and no tab.
    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
      if (isRendererSupported(mappedTrackInfo, i)) {
        int rendererType = mappedTrackInfo.getRendererType(i);
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
        TrackSelectionFragment trackSelectionFragment = new TrackSelectionFragment();
        // Each tab starts from the selector's current disabled flag and override for that
        // renderer.
        trackSelectionFragment.init(
            mappedTrackInfo,
            i,
            parameters.getRendererDisabled(i),
            parameters.getSelectionOverride(i, trackGroups),
            allowAdaptiveSelections,
            allowMultipleOverrides);
        fragments.put(i, trackSelectionFragment);
        rendererTypes.add(rendererType);
      }
    }
  }

  public boolean isRendererDisabled(int rendererIndex) {
    TrackSelectionFragment fragment = fragments.get(rendererIndex);
    // Indexes with no fragment count as enabled.
    return fragment != null && fragment.isDisabled;
  }

  public List<DefaultTrackSelector.SelectionOverride> getSelectionOverrides(int rendererIndex) {
    TrackSelectionFragment fragment = fragments.get(rendererIndex);
    // Returns the fragment's list as last set by init or by the view, without copying it.
    return fragment == null ? Collections.emptyList() : fragment.overrides;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog is themed with the track selection overlay and titled with the resource id stored
    // by setupTracks.
    Dialog dialog = new androidx.appcompat.app.AppCompatDialog(getActivity(), R.style.TrackSelectionDialogThemeOverlay);
    dialog.setTitle(titleId);
    return dialog;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dialogView = inflater.inflate(R.layout.track_selection_dialog, container, false);
    TabLayout tabLayout =
        dialogView.findViewById(R.id.track_selection_dialog_tab_layout);
    ViewPager viewPager = dialogView.findViewById(R.id.track_selection_dialog_view_pager);
    Button cancelButton = dialogView.findViewById(R.id.track_selection_dialog_cancel_button);
    Button okButton = dialogView.findViewById(R.id.track_selection_dialog_ok_button);
    // Uses the child fragment manager so the tab fragments belong to this dialog.
    viewPager.setAdapter(new TrackPagerAdapter(getChildFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
    // Tabs are hidden when only one renderer can be chosen.
    tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
    cancelButton.setOnClickListener(v -> onCancelClicked(v));
    okButton.setOnClickListener(v -> onOkClicked(v));
    return dialogView;
  }
  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    // Runs on every dismissal, whether from OK, cancel or closing the dialog.
    onDismissListener.onDismiss(dialogInterface);
  }

  private void onCancelClicked(View v) {
    dismiss();
  }

  private void onOkClicked(View v) {
    // Applies the selection before dismissing, so the dismiss listener sees the selector's new
    // parameters; the listener from newInstance ignores which button is passed.
    onClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    dismiss();
  }

  private static boolean isRendererSupported(
      MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int rendererIndex) {
    // A renderer with no track groups is unsupported, whatever its type.
    if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
      return false;
    }
    int trackType = mappedTrackInfo.getRendererType(rendererIndex);
    return isSupportedRendererType(trackType);
  }

  private static boolean isSupportedRendererType(int trackType) {
    switch (trackType) {
      case C.TRACK_TYPE_AUDIO:
      case C.TRACK_TYPE_VIDEO:
      case C.TRACK_TYPE_TEXT:
        return true;
      default:
        return false;
    }
  }

  /** Fragment to show a track selection in tab of the track selection dialog. */
  public static final class TrackSelectionFragment extends Fragment
      implements TrackSelectionView.TrackSelectionListener {

    /**
     * These fields come from init, which the dialog calls right after creating the fragment and
     * before any view is built.
     */
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private int rendererIndex;

    /* package */ boolean isDisabled;
    /* package */ List<DefaultTrackSelector.SelectionOverride> overrides;
    private boolean allowAdaptiveSelections;
    private boolean allowMultipleOverrides;

    public TrackSelectionFragment() {
      // Retain instance across activity re-creation to prevent losing access to init data.
      setRetainInstance(true);
    }

    public void init(
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
        int rendererIndex,
        boolean initialIsDisabled,
        DefaultTrackSelector.SelectionOverride initialOverride,
        boolean allowAdaptiveSelections,
        boolean allowMultipleOverrides) {
      this.mappedTrackInfo = mappedTrackInfo;
      this.rendererIndex = rendererIndex;
      this.isDisabled = initialIsDisabled;
      // A single initial override becomes a one-item list and no override becomes an empty list,
      // the form that TrackSelectionView and the dialog's getters use.
      this.overrides =
          initialOverride == null
              ? Collections.emptyList()
              : Collections.singletonList(initialOverride);
      this.allowAdaptiveSelections = allowAdaptiveSelections;
      this.allowMultipleOverrides = allowMultipleOverrides;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.exo_track_selection_dialog, container, false);
      TrackSelectionView trackSelectionView = rootView.findViewById(R.id.exo_track_selection_view);
      // The view offers a disable option, whose state comes back through onTrackSelectionChanged
      // as isDisabled.
      trackSelectionView.setShowDisableOption(true);
      trackSelectionView.setAllowMultipleOverrides(allowMultipleOverrides);
      trackSelectionView.setAllowAdaptiveSelections(allowAdaptiveSelections);
      // This fragment is registered as the listener, so each change in the view updates isDisabled
      // and overrides.
      trackSelectionView.init(
          mappedTrackInfo, rendererIndex, isDisabled, overrides, /* trackFormatComparator= */ null,
          /* listener= */ this);
      return rootView;
    }

    @Override
    public void onTrackSelectionChanged(
        boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
      this.isDisabled = isDisabled;
      // Stores the view's list as given; the dialog reads it only when OK is pressed.
      this.overrides = overrides;
    }
  }

  private final class TrackPagerAdapter extends FragmentPagerAdapter {

    public TrackPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // One page per supported renderer.
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // The position indexes rendererTypes directly, which matches the fragment order described at
      // the fields.
      return getTrackTypeString(getResources(), rendererTypes.get(position));
    }

    @Override
    public Fragment getItem(int position) {
      // valueAt walks the sparse array in ascending key order, so position 0 is the lowest
      // supported renderer index.
      return fragments.valueAt(position);
    }
  }
}
