/*
 * Connects NavigationFragment to its header layout: the constructor finds each required view by
 * id, assigns it to the matching fragment field, and attaches click listeners that call the
 * fragment's handlers. unbind() reverses this by clearing the fields and detaching the listeners,
 * and it may run only once per instance.
 */
package com.oblatec.gw2.wvw.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.oblatec.gw2.wvw.R;
import com.oblatec.gw2.wvw.widgets.WorldNameBadge;

public class NavigationFragment_ViewBinding implements Unbinder {
  private NavigationFragment target;

  private View worldsContainerView;
  private View headerContainerView;

  @UiThread
  public NavigationFragment_ViewBinding(final NavigationFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing or has
    // the wrong type, so the layout must contain all six views.
    target.mCurrentWorldName = Utils.findRequiredViewAsType(source, R.id.current_world, "field 'mCurrentWorldName'", TextView.class);
    target.mOtherWorld1Name = Utils.findRequiredViewAsType(source, R.id.other_world1, "field 'mOtherWorld1Name'", TextView.class);
    target.mOtherWorld2Name = Utils.findRequiredViewAsType(source, R.id.other_world2, "field 'mOtherWorld2Name'", TextView.class);
    target.mCurrentWorldBadge = Utils.findRequiredViewAsType(source, R.id.current_world_badge, "field 'mCurrentWorldBadge'", WorldNameBadge.class);
    target.mOtherWorld1Badge = Utils.findRequiredViewAsType(source, R.id.other_world1_badge, "field 'mOtherWorld1Badge'", WorldNameBadge.class);
    target.mOtherWorld2Badge = Utils.findRequiredViewAsType(source, R.id.other_world2_badge, "field 'mOtherWorld2Badge'", WorldNameBadge.class);
    View view;
    view = Utils.findRequiredView(source, R.id.worlds_container, "method 'onWorldsContainerClicked'");
    worldsContainerView = view;
    // Debouncing listeners ignore clicks that arrive before the main thread has handled a previous
    // one, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorldsContainerClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.header_container, "method 'onHeaderContainerClicked'");
    headerContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderContainerClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently repeating the
    // teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentWorldName = null;
    target.mOtherWorld1Name = null;
    target.mOtherWorld2Name = null;
    target.mCurrentWorldBadge = null;
    target.mOtherWorld1Badge = null;
    target.mOtherWorld2Badge = null;

    // Removing the listeners drops their references to the fragment, which the anonymous listener
    // classes hold through target.
    worldsContainerView.setOnClickListener(null);
    worldsContainerView = null;
    headerContainerView.setOnClickListener(null);
    headerContainerView = null;
  }
}
