/*
 * Binds bookmarks to rows that show a checkbox, a title and a creation date, in one of two modes
 * set by showCheckBox. In checkbox mode, toggling a box writes isChecked back into the shared list
 * item. In normal mode, tapping a row opens MainActivity with that bookmark's URL. Both listeners
 * find their item through the position that onBindViewHolder stores as the view's tag.
 */
package com.belvifen.news.settings;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.news.R;
import com.belvifen.news.main.MainActivity;
import com.belvifen.news.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BookmarkListAdapter extends RecyclerView.Adapter<BookmarkListAdapter.ViewHolder>
{
	// Data set (ArrayList of <BookmarkColumn>)
	private ArrayList<BookmarkColumn> mList = null;
	// Whether check box is shown
	private Boolean isShownCheckBox = false;
	// Context
	private Context mContext;
	
	/**
	 * One listener serves every row; a missing tag or an out-of-range position throws, and the
	 * exception is caught and printed.
	 */
	private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener()
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			try
			{
				int nPosition = (Integer)buttonView.getTag();
				BookmarkColumn column = mList.get(nPosition);
				column.isChecked = isChecked;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private OnClickListener mClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// NO_POSITION marks a view with no position tag, and such a click is ignored.
			int nPosition = RecyclerView.NO_POSITION;
			if(v.getTag() != null)
			{
				nPosition = (Integer)v.getTag();
			}
			if(nPosition == RecyclerView.NO_POSITION)
			{
				return;
			}
			
			// A tag that points past the end of the list is ignored.
			if(mList == null || mList.size() <= nPosition)
			{
				return;
			}
			BookmarkColumn column = mList.get(nPosition); 
			Intent homeIntent = new Intent(mContext, MainActivity.class);
	        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top of the task gets
	        // this intent through onNewIntent instead of a new instance being created.
	        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	                | Intent.FLAG_ACTIVITY_SINGLE_TOP
	                | Intent.FLAG_ACTIVITY_NEW_TASK);
	        homeIntent.putExtra(BookmarkActivity.INTENT_EXTRA_URL, column.sUrl);
			mContext.startActivity(homeIntent);
		}
	};

	/**
	 * Constructor
	 * @param context Context
	 * @param list Data set (ArrayList of <BookmarkColumn>)
	 */
	public BookmarkListAdapter(Context context, ArrayList<BookmarkColumn> list)
	{
		mContext = context;
		mList = list;
	}
	
	/**
	 * ViewHolder for view item
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public RelativeLayout layoutRoot;
		public CheckBox chbChecked;
		public TextView txtTitle;
		public TextView txtCreateDate;
		
		public ViewHolder(View v)
		{
			super(v);
			layoutRoot = v.findViewById(R.id.layoutRoot);
			chbChecked = v.findViewById(R.id.chbChecked);
			txtTitle = v.findViewById(R.id.txtTitle);
			txtCreateDate = v.findViewById(R.id.txtCreateDate);
		}
	}
	
	// Create new views (invoked by the layout manager)  
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view  
		View v = LayoutInflater.from(parent.getContext())  
		                       .inflate(R.layout.view_bookmark_item, parent, false);
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)  
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		try
		{
			if(mList == null || mList.size() <= position)
			{
				return;
			}
			BookmarkColumn column = mList.get(position);

			holder.chbChecked.setTag(position);
			// The listener is detached before setChecked so that restoring the state of a recycled
			// view does not write into the list through the old binding.
			holder.chbChecked.setOnCheckedChangeListener(null);
			holder.chbChecked.setChecked(column.isChecked);
			holder.chbChecked.setOnCheckedChangeListener(mCheckedChangeListener);
			
			holder.txtTitle.setText(StringUtil.evl(column.sTitle, ""));
			
			String sCreateDate = "";
			try
			{
				// sCreateDate is read as epoch milliseconds. For example, "86400000" formats as
				// 1970-01-02 in a UTC time zone. An empty or non-numeric value throws, and the
				// date is left blank.
				sCreateDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(column.sCreateDate)));
			}
			catch(Exception e)
			{
				
			}
			holder.txtCreateDate.setText(sCreateDate);

			holder.layoutRoot.setTag(position);
			
			if(isShownCheckBox)
			{
				holder.chbChecked.setVisibility(View.VISIBLE);
				// With the row's click listener removed, tapping a row in checkbox mode does not
				// open the bookmark.
				holder.layoutRoot.setOnClickListener(null);	
				
				//text view content
				RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) holder.txtTitle.getLayoutParams();
				// Passing 0 removes the ALIGN_PARENT_LEFT rule, so the title's remaining layout
				// rules position it while the checkbox is visible.
				paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				holder.txtTitle.setLayoutParams(paramsText);  
			}
			else
			{
				holder.chbChecked.setVisibility(View.GONE);	
				holder.layoutRoot.setOnClickListener(mClickListener);
				
				//text view content
				RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) holder.txtTitle.getLayoutParams();
				// With the checkbox GONE, the title is pinned to the parent's left edge.
				paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				holder.txtTitle.setLayoutParams(paramsText); 
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}  

	// Return the size of your dataset (invoked by the layout manager)  
	@Override
	public int getItemCount() {
		// A null list counts as 0 rows.
		return mList != null ? mList.size() : 0;  
	}

	/**
	 * Show check box or not and refresh data set
	 * @param isShown Whether show check box
	 */
	public void showCheckBox(boolean isShown)
	{
		isShownCheckBox = isShown;
		// Rebinds every row so the new mode reaches rows already on screen.
		notifyDataSetChanged();
	}

}
