/*
 * Shows a single purchases fragment inside the action-bar-and-menu shell, with sliding turned off.
 * The fragment is added only on first creation.
 */
package com.telrimex.mallcrm.activity;

import android.os.Bundle;
import android.util.Log;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.fragments.PurchasesFragment;

public class PurchasesActivity extends ActionBarWithMenuActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Log.d("rlf_app", "start PurchasesActivity");
		
		super.onCreate(savedInstanceState);
		
		
		// Must follow super.onCreate, which creates slidingMenu.
		slidingMenu.setSlidingEnabled(false);
		
		// A recreated activity has its purchases fragment restored already.
		if(savedInstanceState == null)
			getSupportFragmentManager().
        beginTransaction().
        add(R.id.content_layout, new PurchasesFragment()).
        commit();
	}

}
