/*
 * Base list screen for subclasses to extend. onCreate sets the content view from getBaseLayoutID,
 * lets setNaviBar assign the navigation widgets, builds the adapter over the list field, and then
 * attaches listeners to whichever navigation buttons were set. The options menu has three items
 * with ids 2, 3 and 4, which itemCallback routes to overridable hooks; any other id goes to
 * defaultItemCallback. Subclasses change behavior by overriding these hooks.
 */
package com.welvanex.Commons;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FwListActivity extends ListActivity {
    
	private static final String TAG = FwListActivity.class.getSimpleName();

	protected FwLibContext libContext = null;
	
	protected  LinearLayout baseLayout;
	protected LinearLayout  navibar;
	protected TextView naviTitleView;
	
	/**
	 * Backing data for the adapter; subclasses add rows here, since the adapter is built over this
	 * same list.
	 */
	protected List<Object> list = new ArrayList<Object>();	
	protected FwListAdapter listAdapter = null;

	protected Button naviLeftButton = null;
	protected Button naviRightButton = null;

	protected Menu  gMenu;

	
	/**
	 * Uses the plain single-text-line layout; subclasses that need richer rows must configure
	 * listAdapter through its set methods after this runs.
	 */
	protected void setupListView() {
	    listAdapter = new FwListAdapter(this, android.R.layout.simple_list_item_1, list);

	    setListAdapter(listAdapter);
	}

	/**
	 * Set up navigation bar
	 */
	protected  void setNaviBar() {
	}
	
	protected void topRightBtnPressed() {
		Log.i(TAG, "top right button pressed");
	}

	/**
	 * By default the left button closes the screen.
	 */
	protected void topLeftBtnPressed() {
		Log.i(TAG, "top left button pressed");
		finish();
	}

	/**
	 * Returns 0 here; subclasses must return a real layout id, because onCreate passes it to
	 * setContentView.
	 */
	protected  int getBaseLayoutID() {
		return 0;
	}

	   @Override
		protected void onCreate(Bundle savedInstanceState) {   		
	        super.onCreate(savedInstanceState);

    	    setContentView(getBaseLayoutID());
    		libContext = FwLibContext.getInstance();
			// The same id is used as a view id, so baseLayout is non-null only if a view in that
			// layout carries that id.
			baseLayout = (LinearLayout)findViewById(getBaseLayoutID());
			// setNaviBar runs before the button wiring below, since only buttons it has assigned
			// get listeners.
			setNaviBar();
			setupListView();

			if (naviRightButton != null) {
				naviRightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						topRightBtnPressed();
					}
				});
			}

			if (naviLeftButton != null) {
				naviLeftButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						topLeftBtnPressed();						
					}
				});
			}                
		}

		/**
		 * The ids 2, 3 and 4 must match the cases in itemCallback; the menu is kept in gMenu for
		 * later changes.
		 */
		protected  void setupOptionsMenu(Menu menu) {
			menu.add(0, 2, 0, "first");
			menu.add(0, 3, 0, "second");
			menu.add(0, 4, 0, "third");
			gMenu = menu;
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			setupOptionsMenu(menu);
	        return super.onCreateOptionsMenu(menu);  
		}

	    @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	// The default itemCallback always returns true, so super is reached only when a
	    	// subclass override returns false.
	    	if (itemCallback(item)) {
	    		return true; 
	    	}
	        return super.onOptionsItemSelected(item);  
	    }
	    
	    protected void firtItemClicked() {
			Log.i(TAG, "first opttion item clicked");
	   }

	    protected  void secondItemClicked() {
			Log.i(TAG, "second opttion item clicked");
	    }

	    protected void thirdItemClicked() {
	    	Log.i(TAG, "third opttion item clicked");
	    }

	    protected void defaultItemCallback(  MenuItem item) {
			Log.i(TAG, "item clicked");
	    }
	    
	    public  boolean itemCallback(  MenuItem item) {
			switch (item.getItemId()) {
			case 2:
				firtItemClicked();
				return true;
				
			case 3:
				secondItemClicked();
				return true;
				
			case 4:
				thirdItemClicked();
				return true;
			}	 
			// Any id other than 2, 3 or 4 is passed to defaultItemCallback and still reported as
			// handled.
			defaultItemCallback(item);
			return true;

	    }
	   
}
