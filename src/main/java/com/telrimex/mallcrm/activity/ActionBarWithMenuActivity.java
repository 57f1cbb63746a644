/*
 * Base activity that wraps a content layout in a custom action bar and a left sliding menu, and
 * keeps the left button in step with the fragment back stack. onCreate sets the layout from
 * getLayout first, because initActionBar finds its views in that layout. It then attaches the menu
 * with a MenuFragment and wires the action bar. On every back-stack change, visible fragments have
 * onResume called and the left button swaps between back and menu icons. A tap on that button
 * hides the keyboard, then either pops the back stack or toggles the menu.
 */
package com.telrimex.mallcrm.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.fragments.MenuFragment;

import java.util.List;

public class ActionBarWithMenuActivity extends FragmentActivity{

	private static final float DEFAULT_TITLE_TEXT_SIZE = 20;
	
	protected TextView tvActionBarTitle;
	protected ImageView ivActionBarLeftButton;
	public ImageView ivActionBarInfoButton, ivActionBarPlusButton, ivActionBarExitButton;
	RelativeLayout rlActionBar;
	
    protected SlidingMenu slidingMenu;
    
    public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
    
    public void setTitle(String strTitle){
    	setTitle(strTitle, DEFAULT_TITLE_TEXT_SIZE);
    }
    
    /**
     * The size is in scaled pixels. tvActionBarTitle is only set during onCreate, so calling this
     * before then throws a NullPointerException.
     */
    public void setTitle(String strTitle, float textSize){
    	tvActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    	tvActionBarTitle.setText(strTitle);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getLayout());
		
		// set up sliding menu
		setUpSlidingMenu();
		
		// set up action bar
		initActionBar();
		// A back stack restored with the activity needs the back icon at once.
		updateActionBar();

		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener(){
			public void onBackStackChanged() {

				// Calls onResume directly on each fragment whose user-visible hint is set, so
				// pages shown again after a push or pop rerun that code. Null slots in the list
				// are skipped.
				List<Fragment> fragments = getSupportFragmentManager().getFragments();

				for (Fragment fragment : fragments) {
					if (fragment != null){
						if(fragment.getUserVisibleHint())
							fragment.onResume();
					}
				}
				
				updateActionBar();

			}
		});
	}

	/**
	 * Subclasses may override this, but the layout must still hold rl_action_bar, tvTitle,
	 * leftButton, infoButton, plusButton and exitButton, since initActionBar casts and uses them.
	 */
	protected int getLayout() {
		return R.layout.activity_menu_actionbar_content;
	}
	
	/**
	 * Pops one entry per press before falling back to the default. With two entries, the first two
	 * presses pop them and the third leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			super.onBackPressed();
	}

	private void initActionBar() {
		rlActionBar = (RelativeLayout) findViewById(R.id.rl_action_bar);
		
		tvActionBarTitle = (TextView)findViewById(R.id.tvTitle);
		
		// left button
		ivActionBarLeftButton = (ImageView)findViewById(R.id.leftButton);
		ivActionBarLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionBarLeftButtonClicked();
			}
		});

		ivActionBarInfoButton = (ImageView)findViewById(R.id.infoButton);
		ivActionBarPlusButton = (ImageView)findViewById(R.id.plusButton);
		ivActionBarExitButton = (ImageView)findViewById(R.id.exitButton);
	}
	
	public void showActionBar(){
		rlActionBar.setVisibility(View.VISIBLE);
	}
	
	public void hideActionBar(){
		rlActionBar.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike hideActionBar's GONE, INVISIBLE keeps the bar's space in the layout.
	 */
	public void setInvisibleActionBar(){
		rlActionBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides every child but the left button. showActionBar only changes the bar's own visibility,
	 * so it does not bring these children back.
	 */
	public void showOnlyMenuButton(int bgColor){
		rlActionBar.setBackgroundColor(bgColor);
		
		for(int i = 0; i < rlActionBar.getChildCount(); i++){
			View subView = rlActionBar.getChildAt(i);
			if(subView != ivActionBarLeftButton)
				subView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void updateActionBar(){
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			ivActionBarLeftButton.setImageResource(R.drawable.back_icon);
		}
		else{
			ivActionBarLeftButton.setImageResource(R.drawable.menu_icon1);
		}
	}
	
	
	/**
	 * The keyboard is hidden before either branch, so it does not stay up over the opened menu or
	 * the previous page.
	 */
	protected void actionBarLeftButtonClicked() {
		hideKeyboard();
		
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			onBackPressed();
		}
		else{
			slidingMenu.toggle(true);
		}
	}
	
	/**
	 * Does nothing when no view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
	 * SHOW_FORCED on screen.
	 */
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)
		        this.getSystemService(Context.INPUT_METHOD_SERVICE); 

		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
		    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	/**
	 * TOUCHMODE_MARGIN lets a swipe open the menu only from the screen edge. setMenu must run
	 * before the transaction, because it inflates menu_container, which holds the menu_frame that
	 * the MenuFragment replaces into.
	 */
	private void setUpSlidingMenu(){
		slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        
        slidingMenu.setMenu(R.layout.menu_container);
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu_frame, new MenuFragment())
        .commit();
	}

	
}
