package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen that shows the app's sections as a grid of titles, with a content ad slot, and hands
 * a tapped section to openSection().
 */
public abstract class AndromoRecyclerActivity extends AppCompatActivity {
	private static final int PREFERRED_SPAN_COUNT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycler_activity);
		final String[] activities = getActivityList();
		// Titles are read by the same position as activities, and the item count comes from
		// activities, so activity_titles needs at least as many entries as activity_list.
		final String[] titles = getResources().getStringArray(R.array.activity_titles);
		// The layout's recyclerView must be a DetachingRecyclerView, or this cast throws
		// ClassCastException.
		DetachingRecyclerView recyclerView = (DetachingRecyclerView)findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, PREFERRED_SPAN_COUNT));
		recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item, parent, false)) {
				};
				// One listener per holder is enough, because the position is read when the item is
				// tapped, not when the holder was bound, so reused holders open the right section.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSection(activities[holder.getAdapterPosition()]);
					}
				});
				return holder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((TextView)holder.itemView).setText(titles[position]);
			}

			@Override
			public int getItemCount() {
				return activities.length;
			}
		});
	}

	/** The section entries, as class names relative to the app package, in the order shown. */
	public String[] getActivityList() {
		return getResources().getStringArray(R.array.activity_list);
	}

	/** Opens the section of a tapped entry of getActivityList(). */
	protected abstract void openSection(String activityName);
}
