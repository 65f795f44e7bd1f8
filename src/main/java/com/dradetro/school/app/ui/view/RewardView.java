/*
 * Inflates view_reward into itself and listens for taps on its two images. Each tap goes as a
 * clickEvent to the listener given by setOnClickItemInterface.
 */
package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;

/**
 * Reward-scheme page (home flipper child 5): two images that open the external (103, 42) and the
 * internal (103, 43) prize lists.
 */
public class RewardView extends LinearLayout implements View.OnClickListener {
	/**
	 * The host sets this through setOnClickItemInterface. onClick calls it with no null check, so
	 * it must be set before the images can be tapped.
	 */
	private OnClickItemInterface clickListener;

	public RewardView(Context context) {
		super(context);
		initView(context);
	}

	public RewardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// attachToRoot true adds the inflated layout as a child of this view, which is what lets
		// the findViewById calls below find the two images.
		LayoutInflater.from(context).inflate(R.layout.view_reward, this, true);
		findViewById(R.id.image_external).setOnClickListener(this);
		findViewById(R.id.image_internal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_internal:
				// The last argument is the list's position between the two: 1 for the internal
				// list, 0 for the external one.
				clickListener.clickEvent(Constants.GRID_REWARD, Constants.GRID_REWARD_INNER_INTERNALLIST, 1);
				break;
			case R.id.image_external:
				clickListener.clickEvent(Constants.GRID_REWARD, Constants.GRID_REWARD_INNER_EXTERNALLIST, 0);
				break;
			default:
				break;
		}
	}

	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
}
