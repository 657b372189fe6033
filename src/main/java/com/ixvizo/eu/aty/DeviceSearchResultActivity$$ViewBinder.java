/*
 * Connects DeviceSearchResultActivity to its layout: bind looks up each view by id in source,
 * casts it into the matching field of target and, for clickable views, installs a listener that
 * forwards to target.onViewClicked. unbind later clears the same fields. bind must run after the
 * layout is set, because every lookup is required and fails when the id is absent.
 */
package com.ixvizo.eu.aty;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixvizo.eu.R;
import com.renvinix.znlib.widget.TitleView;

/**
 * Typed to any DeviceSearchResultActivity subtype so one binder serves them all; it writes the
 * activity's fields directly, so those fields cannot be private.
 */
public class DeviceSearchResultActivity$$ViewBinder<T extends DeviceSearchResultActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Walks the ids in a fixed order, reusing one local view variable. findRequiredView raises an
	 * error quoting the description string when the id is missing, and castView does the same when
	 * the view is not of the field's type.
	 */
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title, "field 'title'");
		target.title = (TitleView) finder.castView(view, R.id.title, "field 'title'");
		view = finder.findRequiredView(source, R.id.checkbox_all, "field 'checkboxAll' and method 'onViewClicked'");
		target.checkboxAll = (CheckBox) finder.castView(view, R.id.checkbox_all, "field 'checkboxAll'");
		// Every click listener forwards to the single onViewClicked method, which dispatches on
		// view id. The debouncing base class drops a further click that arrives before the first
		// one has been handled on the main thread.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_finish, "field 'btnFinish' and method 'onViewClicked'");
		target.btnFinish = (Button) finder.castView(view, R.id.btn_finish, "field 'btnFinish'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ll_include, "field 'llInclude'");
		target.llInclude = (LinearLayout) finder.castView(view, R.id.ll_include, "field 'llInclude'");
		view = finder.findRequiredView(source, R.id.search_result_count_txt, "field 'searchResultCountTxt'");
		target.searchResultCountTxt = (TextView) finder.castView(view, R.id.search_result_count_txt, "field 'searchResultCountTxt'");
		view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerview'");
		target.recyclerview = (RecyclerView) finder.castView(view, R.id.recyclerview, "field 'recyclerview'");
		view = finder.findRequiredView(source, R.id.swiperefreshlayout, "field 'swiperefreshlayout'");
		target.swiperefreshlayout = (SwipeRefreshLayout) finder.castView(view, R.id.swiperefreshlayout, "field 'swiperefreshlayout'");
		view = finder.findRequiredView(source, R.id.recyclerview_no_data_txt, "field 'recyclerviewNoDataTxt'");
		target.recyclerviewNoDataTxt = (TextView) finder.castView(view, R.id.recyclerview_no_data_txt, "field 'recyclerviewNoDataTxt'");
		view = finder.findRequiredView(source, R.id.search_result_add_all_btn, "field 'searchResultAddAllBtn' and method 'onViewClicked'");
		target.searchResultAddAllBtn = (Button) finder.castView(view, R.id.search_result_add_all_btn, "field 'searchResultAddAllBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.search_result_done_btn, "field 'searchResultDoneBtn' and method 'onViewClicked'");
		target.searchResultDoneBtn = (Button) finder.castView(view, R.id.search_result_done_btn, "field 'searchResultDoneBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_delete, "field 'btndelete' and method 'onViewClicked'");
		target.btndelete = (Button) finder.castView(view, R.id.btn_delete, "field 'btndelete'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.btn_lable, "field 'btnlable' and method 'onViewClicked'");
		target.btnlable = (Button) finder.castView(view, R.id.btn_lable, "field 'btnlable'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.rl_device, "field 'rldevice'");
		target.rldevice = (RelativeLayout) finder.castView(view, R.id.rl_device, "field 'rldevice'");
		// The RSSI checkbox is bound like the buttons, and its clicks also reach onViewClicked,
		// where they start or stop signal refresh.
		view = finder.findRequiredView(source, R.id.checkbox_showstate_rssi, "field 'checkboxshowstaterssi' and method 'onViewClicked'");
		target.checkboxshowstaterssi = (CheckBox) finder.castView(view, R.id.checkbox_showstate_rssi, "field 'checkboxshowstaterssi'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.check_refresh, "field 'checkrefresh' and method 'onViewClicked'");
		target.checkrefresh = (CheckBox) finder.castView(view, R.id.check_refresh, "field 'checkrefresh'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.search_result_add_btn, "field 'searchResultAddBtn' and method 'onViewClicked'");
		target.searchResultAddBtn = (Button) finder.castView(view, R.id.search_result_add_btn, "field 'searchResultAddBtn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		// tv_all gets only a click handler and no field, so unbind has nothing to clear for it.
		view = finder.findRequiredView(source, R.id.tv_all, "method 'onViewClicked'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
	}

	/**
	 * Clears every field that bind set so the activity no longer holds its views; the click
	 * listeners stay attached to the views themselves and are not removed here.
	 */
	@Override
	public void unbind(T target) {
		target.title = null;
		target.checkboxAll = null;
		target.btnFinish = null;
		target.llInclude = null;
		target.searchResultCountTxt = null;
		target.recyclerview = null;
		target.swiperefreshlayout = null;
		target.recyclerviewNoDataTxt = null;
		target.searchResultAddAllBtn = null;
		target.searchResultDoneBtn = null;
		target.btndelete = null;
		target.btnlable = null;
		target.rldevice = null;
		target.checkboxshowstaterssi = null;
		target.checkrefresh = null;
		target.searchResultAddBtn = null;
	}
}
