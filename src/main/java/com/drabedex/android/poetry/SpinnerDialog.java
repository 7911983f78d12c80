/*
 * A settings dialog for a sleep duration and an IS3G on/off switch, both stored through
 * MySharedPreferences. The constructor inflates the set_activity layout, looks up its rows and
 * buttons, shows the stored state and attaches listeners, and only then sets the layout as the
 * dialog's content. Each tap in onClick saves the new value at once and updates the check marks or
 * the on/off pair to match, so there is no separate save step. The finish button only dismisses
 * the dialog.
 */
package com.drabedex.android.poetry;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.poetry.DBHelper.MySharedPreferences;
import com.drabedex.android.poetry.util.Tools;

public class SpinnerDialog extends Dialog implements View.OnClickListener {
	private Button finish_btn;
	private LinearLayout two_btn, three_btn, four_five_btn, six_btn;
	private ImageView two_hook, three_hook, four_five_hook, six_hook;
	private ImageButton woff_btn, won_btn;
	private Context mContext;
	private View view;

	/**
	 * The title feature is requested before setContentView because Android requires window
	 * features to be set before any content is added.
	 */
	public SpinnerDialog(Context context) {
		super(context);
		mContext = context;
		// 去掉dialog的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(context).inflate(R.layout.set_activity, null);
		finish_btn = (Button) view.findViewById(R.id.finish_btn);
		two_btn = (LinearLayout) view.findViewById(R.id.two_btn);
		three_btn = (LinearLayout) view.findViewById(R.id.three_btn);
		four_five_btn = (LinearLayout) view.findViewById(R.id.fourtyfive_btn);
		six_btn = (LinearLayout) view.findViewById(R.id.sixty_btn);

		two_hook = (ImageView) view.findViewById(R.id.two_hook);
		three_hook = (ImageView) view.findViewById(R.id.three_hook);
		four_five_hook = (ImageView) view.findViewById(R.id.four_five_hook);
		six_hook = (ImageView) view.findViewById(R.id.six_hook);
		
		woff_btn = (ImageButton) view.findViewById(R.id.woff_btn);
		won_btn = (ImageButton) view.findViewById(R.id.won_btn);
		setViews();
		setListeners();
		setContentView(view);
	}

	/**
	 * Every clickable view routes to this dialog's onClick, which tells them apart by identity.
	 */
	private void setListeners() {
		finish_btn.setOnClickListener(this);
		two_btn.setOnClickListener(this);
		three_btn.setOnClickListener(this);
		four_five_btn.setOnClickListener(this);
		six_btn.setOnClickListener(this);
		woff_btn.setOnClickListener(this);
		won_btn.setOnClickListener(this);
	}

	/**
	 * Shows the hook of the sleep time Tools.distanctSleep gives (30 minutes when none is stored); a
	 * stored value that is none of the four durations leaves every hook in its layout default. The
	 * woff/won buttons show the stored IS3G.
	 */
	private void setViews() {
		int DISTANCT_SLEEP = Tools.distanctSleep(mContext);
		// Durations are stored in seconds, so 20 minutes is 1200 and 45 minutes is 2700.
		if (DISTANCT_SLEEP == 20 * 60) {
			two_hook.setVisibility(View.VISIBLE);
		} else if (DISTANCT_SLEEP == 30 * 60) {
			three_hook.setVisibility(View.VISIBLE);
		} else if (DISTANCT_SLEEP == 45 * 60) {
			four_five_hook.setVisibility(View.VISIBLE);
		} else if (DISTANCT_SLEEP == 60 * 60) {
			six_hook.setVisibility(View.VISIBLE);
		}
		// When IS3G is stored as true, the off button is hidden and the on button shown; otherwise
		// both keep their layout visibility.
		if (Tools.getIS3G(mContext)) {
			woff_btn.setVisibility(View.GONE);
			won_btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(finish_btn)) {
			dismiss();
		} else if (v.equals(two_btn)) {
			// Each duration row saves its value under DISTANCT_SLEEP and then shows only its own
			// hook, hiding the other three so that exactly one mark is visible.
			MySharedPreferences.getInstanc(mContext).saveIntConfig(
					"DISTANCT_SLEEP", 20 * 60);
			two_hook.setVisibility(View.VISIBLE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.GONE);
		} else if (v.equals(three_btn)) {
			MySharedPreferences.getInstanc(mContext).saveIntConfig(
					"DISTANCT_SLEEP", 30 * 60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.VISIBLE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.GONE);
		} else if (v.equals(four_five_btn)) {
			MySharedPreferences.getInstanc(mContext).saveIntConfig(
					"DISTANCT_SLEEP", 45 * 60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.VISIBLE);
			six_hook.setVisibility(View.GONE);
		} else if (v.equals(six_btn)) {
			MySharedPreferences.getInstanc(mContext).saveIntConfig(
					"DISTANCT_SLEEP", 60 * 60);
			two_hook.setVisibility(View.GONE);
			three_hook.setVisibility(View.GONE);
			four_five_hook.setVisibility(View.GONE);
			six_hook.setVisibility(View.VISIBLE);
		}else if (v.equals(woff_btn)) {
			// The visible button reflects the current state: tapping off swaps to on and saves
			// IS3G as true, and tapping on does the reverse.
			woff_btn.setVisibility(View.GONE);
			won_btn.setVisibility(View.VISIBLE);
			MySharedPreferences.getInstanc(mContext).saveBoolConfig(
					"IS3G", true);
		}else if (v.equals(won_btn)) {
			woff_btn.setVisibility(View.VISIBLE);
			won_btn.setVisibility(View.GONE);
			MySharedPreferences.getInstanc(mContext).saveBoolConfig(
					"IS3G", false);
		}

	}

}
