/*
 * Activity that shows a profile through the dw object held in presenter. Most of its work is
 * handed to presenter: the view from presenter.j() becomes the content view and is passed to ce on
 * resume, and lifecycle callbacks forward to it. Between onStart and onStop it listens for two
 * broadcast actions. A gift broadcast starts an fx task for the presenter's user id, and that
 * task's callback a(List) calls presenter.m(). An unlock broadcast calls presenter.u().
 */
package com.belranix.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.belranix.android.services.UserService;
import com.branovan.android.R;

import java.util.List;

import unnamed.az;
import unnamed.bq;
import unnamed.by;
import unnamed.bz;
import unnamed.ce;
import unnamed.ct;
import unnamed.dk;
import unnamed.dw;
import unnamed.fx;
import unnamed.h;
import unnamed.is;
import unnamed.qh;
import unnamed.uw;

public class Profile extends h implements fx.a 
{
	/**
	 * Built together with the activity and handed this activity; getPresenter() and
	 * getCurrentUserId() read it, and the broadcast handlers check it for null before use.
	 */
	dw presenter = new dw(this);
	private final RefreshReceiver refreshReceiver = new RefreshReceiver();
	private long resumeTimeMillis = 0;
	//used for unlocking an Icebreaker user
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(presenter != null){
				presenter.u();//update again, for the newly unlocked user
			}
			
			
		}	  
	};	
	
	/**
	 * Each broadcast starts a new fx task for presenter.w() with this activity as the fx.a
	 * callback, so the result comes back through a(List) below.
	 */
	class RefreshReceiver extends BroadcastReceiver {
		private RefreshReceiver()
		{
		}
		
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) 
		{
			if(presenter != null)
				new fx(presenter.w(), Profile.this).d(new Void[0]);
		}
	}
	
	/**
	 * Returns -1 when presenter is null; otherwise presenter.w(), the same id the refresh task is
	 * started with.
	 */
	public long getCurrentUserId()
	{
		return (this.presenter != null) ? this.presenter.w() : -1L; 
	}
	
	/**
	 * The list from fx is not read; any completed refresh only calls presenter.m().
	 */
	@Override
	public void a(List<is> paramList)
	{
		this.presenter.m();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Both registrations here are undone in onStop, so the receivers only fire while the
		// activity is started.
		registerReceiver(this.refreshReceiver, new IntentFilter("com.belranix.android.NEW_GIFT"));
		IntentFilter localIntentFilter = new IntentFilter("com.belranix.android.ICEBREAKER_USER_UNLOCKED");
		registerReceiver(this.unlockReceiver, localIntentFilter);
	}
	
	@Override
	protected void onStop()
	{
		//receivers may already be unregistered
		try
		{
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; each call has its own catch so a failure on the first still lets the
			// second run and super.onStop() is always reached.
			unregisterReceiver(this.refreshReceiver);
		}
		catch (IllegalArgumentException localIllegalArgumentException1)
		{
		}
		try
		{
			unregisterReceiver(this.unlockReceiver);
		}
		catch (IllegalArgumentException localIllegalArgumentException2)
		{
		}
		super.onStop();
	}
	
	@Override
	public void f_()
	{
		super.f_();
		this.x.add(this.presenter);
		this.x.add(new dk());
		this.x.add(ce.create(UserService.d(), -1));
		this.x.add(new by());
		// Runs after presenter has been added to x, with this activity passed in.
		this.presenter.a(this);
		a((ct) new bz());
	}
	
	@Override
	protected void onResume()
	{
		// The same presenter.j() view that a(Bundle) set as the content view is handed to ce
		// before super.onResume().
		ce.get(this).setNotMovableAboveViews(presenter.j());
		
		ce.get(this).updateFeature(this, R.id.profile_listview_main_holder, -1);
		
		super.onResume();
		
		C();
		
		if(qh.a)
		{
			qh.a("skoutprofile","onResume");
			resumeTimeMillis = System.currentTimeMillis();
		}
		
		if(this.presenter != null)
			this.presenter.b(az.b(this));
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(J() != null)J().b();
	}

	@Override
	protected boolean K()
	{
		return super.K();
	}
	
	@Override
	public void a(Bundle bundle){
		super.a(bundle);
		a(new bq(false,true));
		// The content view comes from presenter.j() instead of a layout id.
		this.setContentView(this.presenter.j());
	}

	public dw getPresenter(){
		return presenter;
	}
	
	@Override
	public boolean h_() {
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 8329 with RESULT_OK calls presenter.f(); any other code or a cancelled
		// result does nothing extra.
		if (requestCode==8329) {
			if (resultCode==Activity.RESULT_OK) {
				getPresenter().f();
			}
		}
	}
	
	@Override
	public void N() {
		az.a("backstage");
		
		if(this.presenter != null)
		{
			this.presenter.a(true);		
		}
	}

	@Override
	public void l() {
		super.l();
		uw.a(this.presenter.q);
	}
}
