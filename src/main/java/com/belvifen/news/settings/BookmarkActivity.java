/*
 * Shows the saved bookmarks in a pull-to-refresh list, with a selection mode for deleting them.
 * malistBookmark is the same list object the adapter holds, so refreshItems clears and refills it
 * instead of replacing it. The right icon in the top bar switches between normal mode and
 * selection mode, which shows the checkboxes and the delete buttons. Each deletion writes the
 * remaining list back to preferences through BookmarkUtil and then reloads it. Reloading returns
 * the screen to normal mode.
 */
package com.belvifen.news.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.news.R;
import com.belvifen.news.base.BaseActivity;
import com.belvifen.news.base.BaseSwipeRefreshRecyclerFragment;
import com.belvifen.news.tools.AlertDialogManager;
import com.belvifen.news.utils.BookmarkUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends BaseActivity
{
	public final static String INTENT_EXTRA_URL = "url";

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerView;

	private LinearLayout mlayoutList;
	private LinearLayout layoutButton;
	
	private BookmarkListAdapter mAdapter;
	
	/**
	 * Shared with mAdapter from onCreate onward; replacing this reference would leave the adapter
	 * showing the old list.
	 */
	private ArrayList<BookmarkColumn> malistBookmark = null;
	
	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		
		@Override
		public void onRefresh()
		{
			refreshItems();
		}
	};
	
	private OnClickListener mClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			ArrayList<BookmarkColumn> aList;
			switch(v.getId())
			{
			// Keeps only the unchecked items. If nothing is checked, the kept count equals the
			// total and nothing is saved. For example, with 5 items and 2 checked, the 3 unchecked
			// ones are saved.
			case R.id.btnDeleteSelected :	// "선택 항목 삭제" 버튼
				if(malistBookmark != null)
				{
					List<BookmarkColumn> aListKeep = new ArrayList<BookmarkColumn>();
					int nSize = malistBookmark.size();
					for(int i = 0; i < nSize; i++)
					{
						BookmarkColumn column = malistBookmark.get(i);
						if(!column.isChecked)
						{
							// Copies are stored with isChecked false, so the saved bookmarks carry
							// no selection state.
							aListKeep.add(new BookmarkColumn(column.sTitle, column.sUrl, column.sCreateDate, false));
						}
					}
					if(aListKeep.size() == malistBookmark.size())
					{
						AlertDialogManager.showToast(BookmarkActivity.this, R.string.alert_empty_selected_bookmark);
						return;
					}
					
					BookmarkUtil.saveBookmarkListToPreferences(BookmarkActivity.this, aListKeep);
					AlertDialogManager.showToast(BookmarkActivity.this, R.string.alert_success_delete_bookmark_selected);
					refreshItems();
				}
				break;
			case R.id.btnDeleteAll :	// "전체 삭제" 버튼
				// An empty list shows the same toast as an empty selection and writes nothing.
				if(malistBookmark == null || malistBookmark.size() == 0 )
				{
					AlertDialogManager.showToast(BookmarkActivity.this, R.string.alert_empty_selected_bookmark);
					return;
				}
				aList = new ArrayList<BookmarkColumn>();
		
				// Saving an empty list removes every stored bookmark.
				BookmarkUtil.saveBookmarkListToPreferences(BookmarkActivity.this, aList);
				AlertDialogManager.showToast(BookmarkActivity.this, R.string.alert_success_delete_bookmark_all);
				refreshItems();
				break;
			}
		}
	};
	
	private OnClickListener mBackClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			finish();
		}
	};
	/**
	 * Tapping the SELECT icon calls setUnselect, which enters selection mode and swaps the icon to
	 * UNSELECT.
	 */
	private OnClickListener mSelectClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			setUnselect();
		}
	};
	/**
	 * Tapping the UNSELECT icon calls setSelect, which leaves selection mode.
	 */
	private OnClickListener mUnselectClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			setSelect();
		}
	};
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);
		setTopBar("", ICON_TYPE.BACK, mBackClickListener, ICON_TYPE.SELECT, mSelectClickListener);

		mlayoutList = findViewById(R.id.layoutList);
		layoutButton = findViewById(R.id.layoutButton);

		findViewById(R.id.btnDeleteSelected).setOnClickListener(mClickListener);
		findViewById(R.id.btnDeleteAll).setOnClickListener(mClickListener);

		// The layout must declare this fragment; its SwipeRefreshLayout and RecyclerView are used
		// directly as this screen's list views.
		BaseSwipeRefreshRecyclerFragment fragment = (BaseSwipeRefreshRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.fragSwipeRefreshRecycler);
		mSwipeRefreshLayout = fragment.getSwipeRefreshLayout();
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		mRecyclerView = fragment.getRecyclerView();

		malistBookmark = new ArrayList<BookmarkColumn>();
		mAdapter = new BookmarkListAdapter(this, malistBookmark);
		mRecyclerView.setAdapter(mAdapter);
		
		refreshItems();

	}
	
	/**
	 * Normal mode: the delete buttons and checkboxes are hidden, and rows become tappable again
	 * through the adapter.
	 */
	private void setSelect()
	{
		setRightIcon(ICON_TYPE.SELECT, mSelectClickListener);

		layoutButton.setVisibility(View.GONE);
		mAdapter.showCheckBox(false);
	}
	/**
	 * Every check is cleared before the checkboxes appear, so each selection session starts with
	 * nothing selected.
	 */
	private void setUnselect()
	{
		setRightIcon(ICON_TYPE.UNSELECT, mUnselectClickListener);

		if (malistBookmark != null)
		{
			int nSize = malistBookmark.size();
			for (int i = 0; i < nSize; i++)
			{
				BookmarkColumn column = malistBookmark.get(i);
				column.isChecked = false;
			}
		}
		
		layoutButton.setVisibility(View.VISIBLE);
		mAdapter.showCheckBox(true);
	}
	/**
	 * Reloads the bookmarks from preferences into the shared list and shows or hides the list
	 * layout. It always ends refreshing and returns to normal mode, on the null path at once and
	 * otherwise from the posted task.
	 */
	private void refreshItems()
	{
		ArrayList<BookmarkColumn> aListStore = BookmarkUtil.getBookmarkListFromPreferences(this);
		// If the store returns null, the list is hidden and malistBookmark is left unchanged.
		if(aListStore == null)
		{
			mlayoutList.setVisibility(View.INVISIBLE);
			stopSwipeRefresh();
			setSelect();
			return;
		}
		// An empty result still clears the old items below, so deleted rows disappear from the
		// adapter.
		if(aListStore.size() == 0)
		{
			mlayoutList.setVisibility(View.INVISIBLE);
		}
		else
		{
			mlayoutList.setVisibility(View.VISIBLE);
		}
		malistBookmark.clear();
		malistBookmark.addAll(aListStore);
		
		// Notify adapter with appropriate notify methods  
		Handler handler = new Handler();
		// The adapter update, the end of refreshing and the switch to normal mode are queued to
		// run after the current callback returns.
		handler.post(new Runnable() {  
		    public void run() {  
		    	mAdapter.notifyDataSetChanged();
				stopSwipeRefresh();	
				setSelect();
		    }  
		});  
	}
	
	private void stopSwipeRefresh()
	{
		mSwipeRefreshLayout.setRefreshing(false);
	}
}
