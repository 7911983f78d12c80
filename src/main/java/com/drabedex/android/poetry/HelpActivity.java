/*
 * Shows a three-page help slideshow in a ViewFlipper, with a row of dot indicators and a close
 * button. onCreate builds the page list first, then looks up the views and wires the listeners,
 * and only then fills the flipper and the dots, because setImageView needs both the list and the
 * views. Page turns come from the left and right buttons or from a horizontal fling. Both go
 * through turnPage, which moves currentPage and the flipper's shown child together and redraws the
 * dots.
 */
package com.drabedex.android.poetry;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.drabedex.android.poetry.control.HelpView;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AbsCommonActivity implements View.OnClickListener,GestureDetector.OnGestureListener {

	private ImageButton del_btn,lbtn,rbtn;
	private ViewFlipper help_rc;
	private GestureDetector detector;
	/**
	 * currentPage is the index of the shown flipper child and starts at 0. PageCount is set from
	 * the list size in setImageView and stays 0 when the list is empty.
	 */
	private int currentPage, PageCount;
	private LinearLayout page_src_bottom;
	private ImageView imgCur;
	private List<HelpEntity> list=new ArrayList<HelpEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		detector = new GestureDetector(this); 
		init();
		findViews();
		setViews();
		setListeners();
		setImageView();
	}

	@Override
	protected void findViews() {
		del_btn=(ImageButton) findViewById(R.id.colse_help_btn);
		help_rc=(ViewFlipper) findViewById(R.id.help_layout);
		lbtn=(ImageButton) findViewById(R.id.help_left_btn);
		rbtn=(ImageButton) findViewById(R.id.help_right_btn);
		
		page_src_bottom=(LinearLayout) findViewById(R.id.img_src_layout);
	}
	/**
	 * Each entry pairs a page id with its drawable, and list order is flipper order, so the first
	 * entry added is the first page shown.
	 */
	private void init(){
		HelpEntity help1=new HelpEntity();
		help1.setId(1);
		help1.setmResource(R.drawable.help1);
		list.add(help1);
		HelpEntity help2=new HelpEntity();
		help2.setId(2);
		help2.setmResource(R.drawable.help2);
		list.add(help2);
		HelpEntity help3=new HelpEntity();
		help3.setId(3);
		help3.setmResource(R.drawable.help3);
		list.add(help3);
	}
	@Override
	protected void setViews() {
		
	}

	@Override
	protected void setListeners() {
		lbtn.setOnClickListener(this);
		rbtn.setOnClickListener(this);
		del_btn.setOnClickListener(this);
	}
	/**
	 * Rebuilds the dot row from scratch: one ImageView per page, with its id set to its index, and
	 * only the dot whose index equals page drawn as on. Out-of-range pages wrap, so with PageCount
	 * 3 a page of 3 lights dot 0 and a page of -1 lights dot 2. It never changes currentPage
	 * itself.
	 */
	public void setCurPage(int page) {
		page_src_bottom.removeAllViews();
		System.out.println(page);
		if (page == PageCount) {
			page = 0;
		}
		if (page < 0) {
			page = PageCount -1;
		}
		if (PageCount > 0) {
			for (int i = 0; i < PageCount; i++) {
				imgCur = new ImageView(this);
				imgCur.setBackgroundResource(R.drawable.slioff);
				imgCur.setId(i);
				if (imgCur.getId() == page) {
					imgCur.setBackgroundResource(R.drawable.slion);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(5, 5, 5, 5);
				imgCur.setLayoutParams(lp);
				page_src_bottom.addView(imgCur);

			}

		}
	}
	/**
	 * An empty list returns before PageCount is set, leaving no pages and no dots. Otherwise any
	 * earlier flipper children are cleared so pages are not added twice.
	 */
	private void setImageView(){
		if(list==null||list.isEmpty()){
			return ;
		}
		PageCount=list.size();
		help_rc.removeAllViews();
		for(HelpEntity help:list){
			HelpView helpView = new HelpView(this, help.getId(), help.getmResource(), this);
			help_rc.addView(helpView);
		}
		setCurPage(0);
	}
	@Override
	public void onClick(View v) {
		if(v.equals(lbtn)){
			turnPage(false);
		}else if(v.equals(rbtn)){
			turnPage(true);
		}else if(v.equals(del_btn)){
			finish();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A drag of more than 120 pixels counts as a page turn. With e1 at x 400 and e2 at x 200
		// the difference is 200, which is positive, so the next page is shown; a 60-pixel drag
		// returns false and nothing moves.
		if (Math.abs(e1.getX()-e2.getX()) > 120) {
			turnPage(e1.getX()-e2.getX() > 0);
			return true;
		}
		return false;
	}
	// The Next button turns the page as a right-to-left fling does, the Prev button as a
	// left-to-right one.
	private void turnPage(boolean next) {
		if (next) {
			currentPage++;
			// Wraps forward: with 3 pages, index 2 becomes 3 and then 0, which matches showNext
			// wrapping from the last child back to the first.
			if (currentPage >= PageCount) {
				currentPage = 0;
			}
			help_rc.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
			help_rc.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			help_rc.showNext();
			setCurPage(currentPage);
		} else {
			currentPage--;
			if (currentPage < 0) {
				currentPage = PageCount - 1;
			}
			help_rc.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
			help_rc.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
			help_rc.showPrevious();
			setCurPage(currentPage);
		} 
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	class HelpEntity{
		private int id;
		/**
		 * -1 marks a page whose drawable was never set.
		 */
		private int mResource = -1;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getmResource() {
			return mResource;
		}
		public void setmResource(int mResource) {
			this.mResource = mResource;
		}
		
	}

}
