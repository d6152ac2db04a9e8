/*
 * Builds a two-row menu from parallel static arrays and turns a tap into a mode switch for the
 * guest screen. The tapped position is written straight into Guest.guest_default. GuestTab is then
 * started afresh and the hosting activity finished, so the new screen reads the new mode from its
 * start.
 */
package nus.cast;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The guest's side menu. A row's position is the Guest.guest_default mode it opens, as
 * SlidingListFragment does for NUS.url_default.
 */
public class PublicSlidingListFragment extends SherlockFragment {

	/**
	 * getView reads icons[position] for each row of items, so both arrays must keep the same
	 * length and order.
	 */
	private static String[] items = { "Public Events", "Top Public Events" };
	private static int[] icons = { R.drawable.publicevents, R.drawable.top25 };

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list1, null, false);
		ListView lv = (ListView) view.findViewById(R.id.listview1);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.id.rlt_other_lay, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row1 view is inflated on every call; convertView is never reused.
				View row = LayoutInflater.from(getContext()).inflate(R.layout.row1, null);
				((ImageView) row.findViewById(R.id.row_icon1)).setImageResource(icons[position]);
				((TextView) row.findViewById(R.id.row_title1)).setText(items[position]);
				return row;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The mode already shown is left as it is; otherwise GuestTab is replaced by one
				// in the new mode.
				if (Guest.guest_default != position) {
					// The mode is set before the new GuestTab starts, because that screen reads
					// the static when it is created.
					Guest.guest_default = position;
					startActivity(new Intent(getActivity(), GuestTab.class));
					// Finishing the old screen leaves one guest screen on the back stack, and
					// GuestTest checks that it is finishing after a switch.
					getActivity().finish();
				}
			}
		});
		return view;
	}
}
