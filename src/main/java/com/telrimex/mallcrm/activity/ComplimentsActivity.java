/*
 * Hosts the compliment screens. It starts on a login page or on the compliments list, depending on
 * stored authorization, then stacks detail, entrance, inventory, QR scanner and give-compliment
 * pages on top. The list and login pages replace the content. The others are added with back-stack
 * entries, so the inherited back press and left button unwind them one by one. Sliding the menu is
 * disabled here, and resetting clears the saved login, empties the back stack and shows login
 * again.
 */
package com.telrimex.mallcrm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.data.ComplimentsHelper;
import com.telrimex.mallcrm.data.PushNotificationsHelper;
import com.telrimex.mallcrm.fragments.ComplimentDetailsFragment;
import com.telrimex.mallcrm.fragments.ComplimentEntranceFragment;
import com.telrimex.mallcrm.fragments.ComplimentInventoryFragment;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;
import com.telrimex.mallcrm.fragments.GiveComplimentFragment;
import com.telrimex.mallcrm.fragments.LoginFragment;
import com.telrimex.mallcrm.fragments.QRScannerFragment;
import com.telrimex.mallcrm.model.ComplimentModel;

import java.util.List;

public class ComplimentsActivity extends ActionBarWithMenuActivity{

	/**
	 * Runs once when the class loads. If the native library cannot be found, an
	 * UnsatisfiedLinkError stops the class from loading and the activity cannot start.
	 */
	static 
    {
        System.loadLibrary("iconv");
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// slidingMenu exists only after super.onCreate, hence this order.
		slidingMenu.setSlidingEnabled(false);
		
		// Runs on every creation, recreated ones included, before the restore check below.
		PushNotificationsHelper.instance(getApplicationContext()).registerGCMIfNeeded();
		
		// A recreated activity (on rotation, say) keeps the pages and back stack it restored.
		if(savedInstanceState != null)
			return;
		
		if(!isUserAuthorized())
			showLoginPage();
		else{
			showComplimentsList();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Closes a menu left open, without animation, whenever the activity comes back to the
		// front.
		if(getSlidingMenu().isMenuShowing())
			getSlidingMenu().toggle(false);
	}
	
	/**
	 * replace swaps only the current content fragment and leaves the back stack alone.
	 * resetToLoginPanel empties the stack before calling this.
	 */
	public void showLoginPage() {
		
		LoginFragment loginFragment = new LoginFragment();

		getSupportFragmentManager().
        beginTransaction().
        replace(R.id.content_layout, loginFragment).
        commit();
		
	}
	
	private void showComplimentsList() {
		
		ComplimentsFragment complimentsListFragment = new ComplimentsFragment();

		getSupportFragmentManager().
        beginTransaction().
        replace(R.id.content_layout, complimentsListFragment).
        commit();
	}
	
	/**
	 * The id goes in the arguments under "complimentId". Using add rather than replace keeps the
	 * list underneath, so popping this entry shows it again.
	 */
	public void showComplimentDetails(final int complimentId) {
		
		final Bundle bundle = new Bundle();
		bundle.putInt("complimentId", complimentId);
		
		ComplimentDetailsFragment complimentDetailsFragment = new ComplimentDetailsFragment();
		complimentDetailsFragment.setArguments(bundle);
		
		getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, complimentDetailsFragment).
        addToBackStack(null).
        commit();
	}

	public void showEntrancePage(final int complimentId) {
		
		final Bundle bundle = new Bundle();
		bundle.putInt("complimentId", complimentId);
		
		ComplimentEntranceFragment complimentEntranceFragment = new ComplimentEntranceFragment();
		complimentEntranceFragment.setArguments(bundle);

		getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, complimentEntranceFragment).
        addToBackStack(null).
        commit();
	}
	
	public void showInventoryPage(final int complimentId) {
		
		final Bundle bundle = new Bundle();
		bundle.putInt("complimentId", complimentId);
		
		ComplimentInventoryFragment complimentInventoryFragment = new ComplimentInventoryFragment();
		complimentInventoryFragment.setArguments(bundle);

		getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, complimentInventoryFragment).
        addToBackStack(null).
        commit();
	}
	
	public void showQRScannerPage() {
		
		QRScannerFragment qrScannerFragment = new QRScannerFragment();

		getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, qrScannerFragment).
        addToBackStack(null).
        commit();
	}

	/**
	 * Hides the action bar before adding the page. compliment must not be null, and its id, name
	 * and image go in the arguments under separate keys.
	 */
	public void showGiveComplimentPage(final ComplimentModel compliment) {
		hideActionBar();
		
		final Bundle bundle = new Bundle();
		bundle.putInt("complimentId", compliment.id);
		bundle.putString("complimentName", compliment.name);
		bundle.putString("complimentImage", compliment.image);
		
		GiveComplimentFragment giveComplimentFragment = new GiveComplimentFragment();
		giveComplimentFragment.setArguments(bundle);

		getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, giveComplimentFragment).
        addToBackStack(null).
        commit();
	}
	
	private boolean isUserAuthorized() {
		return ComplimentsHelper.getInstance().isUserAuthorized(this);
	}
	
	/**
	 * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every entry. The pop is
	 * queued before the login replace commits, so login ends up alone on an empty stack.
	 */
	public void resetToLoginPanel(){
		logout();
		
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		showLoginPage();
	}

	/**
	 * Only saves the logged-out state. Unlike resetToLoginPanel, it leaves the current screens in
	 * place.
	 */
	public void logout(){
		ComplimentsHelper.getInstance().saveLoginData(this, false, "");
	}
	
	/**
	 * Replaces the login fragment with the list. No back-stack entry is added, so back does not
	 * return to login.
	 */
	public void onLogin() {
		showComplimentsList();
	}
	
	/**
	 * Each call sets a new click listener, and a tap runs resetToLoginPanel.
	 */
	public void showExitButton(){
		ivActionBarExitButton.setVisibility(View.VISIBLE);
		ivActionBarExitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetToLoginPanel();
			}
		});
	}
	
	public void hideExitButton(){
		ivActionBarExitButton.setVisibility(View.GONE);
		ivActionBarExitButton.setOnClickListener(null);
	}
	
	/**
	 * Keeps only the comparison made on the last non-null fragment, so this is true only when the
	 * given fragment is that last entry. For example, with [list, details, null] and details it
	 * returns true; with [list, details] and list it returns false.
	 */
	public boolean isFragmentOnTop(Fragment fragment){
		boolean isOnTop = false;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for(int i = 0; i < fragments.size(); i++){
			Fragment fr = fragments.get(i);
			if(fr != null){
				isOnTop = fr.equals(fragment);
			}
		}
		
		return isOnTop;
	}
}
