/*
 * Filters the satellite list by case-insensitive substring match on each label and shows, under
 * each matching row, the alternate name that matched with the query highlighted. The Filter
 * produces the matching rows together with a parallel list of matched names; publishResults
 * installs both with the query, and getView reads them by position. Each row's icon opens that
 * satellite's URL.
 */
package com.lantevo.finder.director;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lantevo.finder.director.v3.Satellite;
import com.lantevo.finder.director.v3.StringUtils;

import java.util.ArrayList;

/**
 * This adapter serves the satellite picker with a text filter. The selection is kept as a
 * row id, not an index, so it stays correct while the filtered list changes.
 */
class SatelliteSearchAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final LayoutInflater inflater;
	private final String highlightColor;
	/**
	 * The full list; the filtered list starts as the same object and is replaced on each filter
	 * run.
	 */
	private ArrayList<Satellite> satellites;
	private ArrayList<Satellite> filteredSatellites;
	/**
	 * Parallel to filteredSatellites by index; null until the first filter run, which getView
	 * tolerates.
	 */
	private ArrayList<String> matchedNames;
	private String query;
	private long selectedId = 0;

	SatelliteSearchAdapter(Context context, ArrayList<Satellite> satellites, int selectedIndex) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.satellites = satellites;
		this.filteredSatellites = satellites;

		// selectedIndex must be a valid index into the full list.
		this.selectedId = satellites.get(selectedIndex).getId();
		// The colour is turned into base-16 text for the HTML font tag used in match lines.
		highlightColor = Integer.toString(ResourcesCompat.getColor(getContext().getResources(), R.color.spinner_found_text_color, null), 16);
	}

	private Context getContext() {
		return context;
	}

	void selectItem(int position) {
		// position indexes the filtered list; only the id is kept.
		this.selectedId = filteredSatellites.get(position).getId();
		notifyDataSetChanged();
	}

	public Satellite getSatellite(int position) {
		return filteredSatellites.get(position);
	}

	@Override
	public CharSequence[] getAutofillOptions() {
		return new CharSequence[0];
	}

	@Override
	public int getCount() {
		return filteredSatellites == null ? 0 : filteredSatellites.size();
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// matchedNames is rebuilt on every run and handed on with the rows, so the adapter
			// takes both together when the results are published. An empty query leaves it empty,
			// so no row shows a match line.
			ArrayList<String> matchedNames = new ArrayList<>();
			if (constraint == null || constraint.length() == 0) {
				results.values = new Pair<>(satellites, matchedNames);
				results.count = satellites.size();
			} else {
				String query = constraint.toString();
				ArrayList<Satellite> matches = new ArrayList<>();
				for (Satellite satellite : satellites) {
					if (StringUtils.indexOfIgnoreCase(satellite.getLabel(), query) >= 0) {
						matches.add(satellite);
						// A label holds alternate names separated by ';'. The first one that
						// contains the query becomes that row's match text; a query that spans
						// a ';' leaves the row without one.
						String[] titles = satellite.getLabel().split(";");
						String matchedName = null;
						for (String title : titles) {
							if (StringUtils.indexOfIgnoreCase(title, query) >= 0) {
								matchedName = title;
								break;
							}
						}
						matchedNames.add(matchedName);
					}
				}
				results.values = new Pair<>(matches, matchedNames);
				results.count = matches.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Pair<ArrayList<Satellite>, ArrayList<String>> found = (Pair<ArrayList<Satellite>, ArrayList<String>>) results.values;
			// Rows and names are swapped together so their indexes stay aligned.
			filteredSatellites = found.first;
			matchedNames = found.second;
			query = constraint == null ? null : constraint.toString();
			notifyDataSetChanged();
		}
	};

	@Override
	public Object getItem(int position) {
		return getSatellite(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Recycled rows keep their ViewHolder in the tag, so views are looked up once per row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spinner_item_sat_v3, parent, false);
			holder = new ViewHolder();
			holder.findViews(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String foundAs = null;
		// A missing or shorter name list simply leaves the row without a match line.
		try {
			foundAs = matchedNames.get(position);
		} catch (Exception e) {
			// Does nothing.
		}

		holder.bindSatellite(getSatellite(position), foundAs, query);

		return convertView;
	}

	private class ViewHolder {
		View rowView;
		TextView titleView;
		TextView subtitleView;
		TextView foundView;
		String url;

		/**
		 * One listener per holder; it opens whatever url the last bind stored, so it follows the
		 * recycled row.
		 */
		View.OnClickListener linkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openLink();
			}
		};

		void openLink() {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			// Opens the URL with ACTION_VIEW in whatever app handles it.
			webIntent.setData(Uri.parse(url));
			getContext().startActivity(webIntent);
		}

		void findViews(View rowView) {
			this.rowView = rowView;
			this.titleView = rowView.findViewById(android.R.id.text1);
			this.subtitleView = rowView.findViewById(android.R.id.text2);
			this.foundView = rowView.findViewById(R.id.text_found);
			rowView.findViewById(android.R.id.icon).setOnClickListener(linkClickListener);
		}

		void bindSatellite(Satellite satellite, String foundAs, String query) {
			// The row is highlighted by row id, so the selection survives filtering.
			this.rowView.setBackgroundResource((selectedId == satellite.getId()) ? R.color.spinner_active_position : android.R.color.transparent);

			this.titleView.setText(satellite.getName());
			this.subtitleView.setText(satellite.formatLongitude());
			this.url = satellite.getUrl();

			if (foundAs == null || foundAs.length() == 0) {
				this.foundView.setVisibility(View.GONE);
			} else {
				this.foundView.setVisibility(View.VISIBLE);
				// Wraps each case-insensitive occurrence of the query in the highlight tags, then
				// renders the HTML.
				String text = StringUtils.surroundIgnoreCase(foundAs,
						query,
						"<font color='#" + highlightColor + "'><u><b>",
						"</b></u></font>");
				this.foundView.setText(Html.fromHtml(text));
			}
		}
	}
}
