/*
 * Help panel that inflates the help1 layout, sets its background from the given drawable resource
 * and connects two buttons to the owning activity. The four-argument constructor shows the go-home
 * image only when index_id is 1 and otherwise removes it from layout. onClick opens a web address
 * through ACTION_VIEW for that image and finishes the activity for the close button. The
 * AttributeSet constructor inflates nothing and registers no listeners.
 */
package com.drabedex.android.poetry.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabedex.android.poetry.R;

public class HelpView extends LinearLayout implements View.OnClickListener {
	private View view;
	private AbsoluteLayout main_help_layout;
	private ImageButton colse_help_btn;

	private ImageView ask_btn;

	private Activity activity;

	public HelpView(Context context, int index_id, int indexResource,
			Activity activity) {
		super(context);
		this.activity = activity;
		// Inflated without a parent; the view is attached to this layout by addView at the end of
		// the constructor.
		view = LayoutInflater.from(context).inflate(R.layout.help1, null);
		main_help_layout = (AbsoluteLayout) view
				.findViewById(R.id.main_help_layout);
		ask_btn = (ImageView) view.findViewById(R.id.go_home_btn);
		colse_help_btn = (ImageButton) view.findViewById(R.id.colse_help_btn);
		main_help_layout.setBackgroundResource(indexResource);
		if (index_id == 1) {
			ask_btn.setVisibility(View.VISIBLE);
		} else {
			ask_btn.setVisibility(View.GONE);
		}
		setListeners();
		addView(view);
	}

	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setListeners() {
		ask_btn.setOnClickListener(this);
		colse_help_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched against the fields set in the constructor.
		if (v.equals(ask_btn)) {
			Uri uri = Uri.parse("http://www.kidsapp.example/");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} else if (v.equals(colse_help_btn)) {
			activity.finish();
		}
	}

}
