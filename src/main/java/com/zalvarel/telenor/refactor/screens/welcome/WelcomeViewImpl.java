/*
 * Inflates the welcome layout, shows bottom-menu items in a grid, and exposes the content frame
 * where fragments are placed. bindBottomMenu must run before any tap or changeMenu call, because
 * both rely on the adapter it installs. A tap or a direct changeMenu call moves the active flag
 * from the old item to the new one, notifies listeners, then redraws the grid.
 */
package com.zalvarel.telenor.refactor.screens.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.adapters.BottomMenuAdapter;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.refactor.commons.obervables.BaseObservableView;
import com.zalvarel.telenor.refactor.fragmenthelper.FragmentWrapper;

import java.util.List;

public class WelcomeViewImpl extends BaseObservableView<WelcomeView.Listener> implements WelcomeView, FragmentWrapper, AdapterView.OnItemClickListener{
	
	private BottomMenuAdapter mBottomMenuAdapter;
	private GridView bottomMenu;
	private FrameLayout mFrameLayout;
	
	/**
	 * Index of the item currently marked active. changeMenu reads it to clear that item, so it
	 * must be a valid adapter position.
	 */
	private Integer mCurrentMenuSelected = 0;

	public WelcomeViewImpl(LayoutInflater inflater, ViewGroup parent, Integer currentMenuIndex) {
		setRootView(inflater.inflate(R.layout.activity_welcome, parent, false));
		bottomMenu = (GridView)findViewById(R.id.bottomMenuGrid);
		mFrameLayout = (FrameLayout)findViewById(R.id.content_frame);
		mCurrentMenuSelected = currentMenuIndex;
	}
	
	@Override
	public void bindBottomMenu(List<BottomMenu> menuList) {
		mBottomMenuAdapter = new BottomMenuAdapter(getContext(),menuList);
		bottomMenu.setAdapter(mBottomMenuAdapter);
		bottomMenu.setOnItemClickListener(this);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps pass no Bundle; callers that need to hand data to listeners call changeMenu
		// directly.
		changeMenu(position, null);
	}
	
	public Integer getCurrentMenuSelected(){
		return mCurrentMenuSelected;
	}
	
	public void changeMenu(int position, Bundle bundle){
		((BottomMenu)bottomMenu.getAdapter().getItem(mCurrentMenuSelected)).setActive(false);
		((BottomMenu)bottomMenu.getAdapter().getItem(position)).setActive(true);
		for(Listener listener: getListeners()){
			listener.onBottomMenuClicked(position, (BottomMenu)bottomMenu.getAdapter().getItem(position), bundle);
		}
		mBottomMenuAdapter.notifyDataSetChanged();
		// Updated last, so during the listener calls getCurrentMenuSelected still returns the
		// previous index.
		mCurrentMenuSelected = position;
	}
	
	@Override
	public FrameLayout getFragmentFrame() {
		return mFrameLayout;
	}
	
	public GridView getBottomMenu(){
		return bottomMenu;
	}
}
