/*
 * Inflates a layout with a pull-to-refresh container around a list, looks up both views and gives
 * the list a vertical linear layout manager. Subclasses and hosts reach the two views through the
 * protected fields or the getters, which are null until onCreateView has run.
 */
package com.belvifen.news.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvifen.news.R;

/**
 * A vertical RecyclerView inside a SwipeRefreshLayout. The host sets the adapter and the refresh
 * listener.
 */
public class BaseSwipeRefreshRecyclerFragment extends Fragment {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_swipe_refresh_recycler, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        // A LinearLayoutManager built from only a context lays items out vertically, one row under
        // another.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
