/*
 * Inflates title_bar into the action bar and keeps its five views in a static array that
 * setViewShow and setViewContent use by index. initActionBar must run first in each activity;
 * after that the array points at the newest activity's bar.
 */
package com.mimefen.repairmanager.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.repairmanager.R;

/**
 * Title bar shown as the ActionBar's custom view. Its five views, in the order the other calls take
 * them: left text, left image, title, right text, right image. Their clicks go to the activity.
 */
public class SetActionBar {

	/**
	 * The array order fixes what each index means: 0 is the left text, 1 the left image, 2 the
	 * title, 3 the right text and 4 the right image.
	 */
	private static View[] views;

	public static void initActionBar(Activity activity) {
		View bar = View.inflate(activity, R.layout.title_bar, null);
		ActionBar actionBar = activity.getActionBar();
		// setDisplayOptions with a single flag replaces all the other options, so only the custom
		// view is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		views = new View[] { bar.findViewById(R.id.tv_left), bar.findViewById(R.id.iv_left),
				bar.findViewById(R.id.tv_title), bar.findViewById(R.id.tv_right),
				bar.findViewById(R.id.iv_right) };
		for (View view : views) {
			// The activity must implement OnClickListener, or this cast throws ClassCastException.
			view.setOnClickListener((OnClickListener) activity);
		}
	}

	// 1 显示, 0 隐藏
	public static void setViewShow(int leftText, int leftImage, int title, int rightText,
			int rightImage) {
		int[] shows = { leftText, leftImage, title, rightText, rightImage };
		for (int i = 0; i < views.length; i++) {
			// Any value other than 1 hides the view; for example, 2 gives GONE. GONE also frees
			// the view's space in the bar.
			views[i].setVisibility(shows[i] == 1 ? View.VISIBLE : View.GONE);
		}
	}

	// null 或 0 不填
	public static void setViewContent(String leftText, int leftImageRes, String title,
			String rightText, int rightImageRes) {
		((TextView) views[0]).setText(leftText);
		((TextView) views[2]).setText(title);
		((TextView) views[3]).setText(rightText);
		((ImageView) views[1]).setImageResource(leftImageRes);
		((ImageView) views[4]).setImageResource(rightImageRes);
	}
}
