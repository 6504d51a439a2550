/*
 * Contract for the welcome screen view: the controller hands it bottom-menu items to show, and
 * listeners hear which item was picked, with an optional Bundle.
 */
package com.zalvarel.telenor.refactor.screens.welcome;

import android.os.Bundle;

import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.refactor.commons.obervables.ObservableView;

import java.util.List;

public interface WelcomeView extends ObservableView<WelcomeView.Listener>{
	interface Listener {
		public void onBottomMenuClicked(int position, BottomMenu bottomMenuItem, Bundle bundle);
	}
	
	public void bindBottomMenu(List<BottomMenu> menuList);
	
}
