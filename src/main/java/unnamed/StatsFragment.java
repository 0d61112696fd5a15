/*
 * Shows statistics as tabs in a ViewPager: an info tab always, plus two more tabs when
 * MainService.deviceManager exists. Each time its view is created it restyles MainActivity's
 * shared action bar with the stats title and the toolbar color, and it hides the settings item in
 * the otherwise empty toolbar menu. The pager and the application context sit in static fields, so
 * they refer to the most recently created view.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

public class StatsFragment extends Fragment
	{
	public TabLayout tabLayout;
	public static ViewPager viewPager;
	public static Context appContext;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
		}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.toolbar_menu_empty, menu);
		}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
		{
		MenuItem item = menu.findItem(R.id.toolbar_action_settings);
		item.setVisible(false);
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		// Every item selection is reported as handled, so none is passed on to other handlers.
		return true;
		}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		View result = inflater.inflate(R.layout.stats_fragment, container, false);
		appContext = getActivity().getApplicationContext();
		
		// MainActivity.actionBar must already be set when this view is created.
		if (!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();
		MainActivity.actionBar.setTitle(getString(R.string.stats));
		MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
		// The status bar only takes the toolbar color when MainActivity enables that option.
		if (MainActivity.statusbarChangeColor)
			MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.toolbarColor);
		
		tabLayout = result.findViewById(R.id.tabs);
		tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.toolbarColor));
		// Unselected tab text uses the inactiveTab color, and selected tab text is opaque white.
		tabLayout.setTabTextColors(appContext.getResources().getColor(R.color.inactiveTab), 0xffffffff);
		
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		adapter.addFragment(new AppState(), getString(R.string.info));
		
		// The two extra tabs are added only when a device manager exists.
		if (MainService.deviceManager != null)
			{
			adapter.addFragment(new ChartFragment(), getString(R.string.gsensor));
			adapter.addFragment(new StatsGSensorFragment(), getString(R.string.ppg));
			}
		
		viewPager = result.findViewById(R.id.viewpager);
		// setupWithViewPager also watches for the adapter set on the next line, so the tabs appear
		// once that adapter is attached.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setAdapter(adapter);
		
		return result;
		}
	}
