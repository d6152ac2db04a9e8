/*
 * Builds the side menu of seven sections and turns each tap into navigation. onCreateView inflates
 * the list, attaches ListAdapter, which pairs each title with an icon by position, and installs a
 * click listener keyed by the same positions. Feed taps write the shared static NUS.url_default
 * and restart the NUS or NUSTab screen, chosen by NUScastActivity.tabchk, then finish the host;
 * other taps open separate screens or a support dialog.
 */
package nus.cast;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class SlidingListFragment extends SherlockFragment  {

	/**
	 * Order matters: the click listener and ListAdapter.getView both switch on these indexes (0
	 * events, 3 and 4 public feeds, 5 history, 6 support), so reordering needs all three changed
	 * together.
	 */
	private static String[] items = { "NUS Events","Open Webcast Lectures","Module Lectures","Public Events","Top Public Events","History","Support" };
	private ListView lv;
	
	


public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	View view = inflater.inflate(R.layout.list1, null, false);

	lv = (ListView) view.findViewById(R.id.listview1);

	
	// The resource id goes to ArrayAdapter, but ListAdapter overrides getView and inflates its own
	// row layout.
	lv.setAdapter(new ListAdapter(new Fragment(),getActivity(),R.id.rlt_other_lay,items));
	
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
	
		
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			if(position==0)
			{	
				// Re-selecting the section already shown does nothing; only when url_default
				// differs is it set to the tapped position and the feed screen relaunched, e.g.
				// url_default 3 and a tap on 0 sets it to 0 and relaunches.
				if(NUS.url_default != 0){
					NUS.url_default = 0; 
					// tabchk 0 picks the NUS action and any other value picks NUSTab; the same
					// choice repeats for the other feeds and for history.
					if(NUScastActivity.tabchk==0)
					startActivity(new Intent("nus.cast.NUS"));
					else
					startActivity(new Intent("nus.cast.NUSTab"));
					// Finishing the host after starting the replacement leaves the new screen in
					// its place instead of stacking it.
					getActivity().finish();
				}
			}	
			if(position==1)
				startActivity(new Intent("nus.cast.OpenWebcasts"));
			else if(position==2)
				startActivity(new Intent("nus.cast.ModuleWebcasts"));
			else if(position==3)
			{
				if(NUS.url_default != 3){
				NUS.url_default = 3; 
				if(NUScastActivity.tabchk==0)
				startActivity(new Intent("nus.cast.NUS"));
				else
				startActivity(new Intent("nus.cast.NUSTab"));
				getActivity().finish();
				}
			}
			else if(position==4)
			{
				if(NUS.url_default != 4){
				NUS.url_default = 4; 
				if(NUScastActivity.tabchk==0)
				startActivity(new Intent("nus.cast.NUS"));
				else
				startActivity(new Intent("nus.cast.NUSTab"));
				getActivity().finish();
				}
			}
			else if(position==5)
			{
				// History leaves url_default alone and does not finish the host, so going back
				// returns to the current screen.
				if(NUScastActivity.tabchk==0)
				startActivity(new Intent("nus.cast.Bookmarks"));
				else
				startActivity(new Intent("nus.cast.BookmarksTab"));
				
			}
			else if(position==6)
			{   Dialog dialog=new Dialog(getActivity());
				dialog.setContentView(R.layout.support);
				dialog.setTitle("Nuscast SUPPORT");
				Button email=(Button)dialog.findViewById(R.id.button_email);
				Button call=(Button)dialog.findViewById(R.id.button_call);
				call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse("tel:(+00)55501000"));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(callIntent);
					}
				});
				
				
				email.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent emailIntent;
						// If no app can take the send intent, the ActivityNotFoundException is
						// caught and the tap does nothing.
						try {
							emailIntent = new Intent(Intent.ACTION_SEND);
							emailIntent.setType("plain/text");
							emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example","android@appteam.example"});
							
							emailIntent.putExtra(Intent.EXTRA_SUBJECT,"NUScast Android App Support");
							
							emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear NUScast Android App Support, \n");
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						    } 
							catch (ActivityNotFoundException e) {
							   // cannot send email for some reason
							   }
					}
				});
				// The dialog body is HTML assembled from anchor strings and rendered by this
				// WebView through loadData as text/html in UTF-8.
				WebView wv=(WebView)dialog.findViewById(R.id.webView_support);
				String mylink="<a href=http://play.google.com/store/apps/details?id=nus.cast>Google Play</a>";
				String ardnus="<a href=http://play.google.com/store/apps/details?id=nus.cc.mobile.aroundnus>Around NUS</a>";
				String nusivle="<a href=http://play.google.com/store/apps/details?id=com.nus.ivle.sg>NUS IVLE</a>";
				String nxtbus="<a href=http://play.google.com/store/apps/details?id=nus.ais.mobile.android.shuttlebus>NUS NextBus</a>";
				String msurvey="<a href=http://play.google.com/store/apps/details?id=sg.edu.nus.survey>NUS Survey</a>";
				String data = "<p> Please contact us for any queries and rate this app at " + mylink + "</p>";
				String other="<p>Also check out these Apps developed by NUS:<br /><ul><li>"+ardnus+"</li><li>"+nusivle+"</li><li>"+nxtbus+"</li><li>"+msurvey+"</li></ul></p>";
				wv.loadData(data+other, "text/html","UTF-8");
				// Tapping outside the dialog dismisses it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}	
		}});
	
return view;
}

/**
 * Renders each menu title with an icon picked by its position.
 */
private class ListAdapter extends ArrayAdapter<String>{
	private final Context context;
    private final String[] name;
    public Fragment frag;
    
    
	public ListAdapter(Fragment frag,Context context, int resource,String[]name) {
		super(context, resource,name);
		
		this.context=context;
		this.name=name;
		this.frag=frag;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is not reused.
		View view=LayoutInflater.from(getContext()).inflate(R.layout.row1, null);
		
		ImageView im= (ImageView)view.findViewById(R.id.row_icon1);
		
		TextView tv=(TextView)view.findViewById(R.id.row_title1);
		
		tv.setText(name[position]);

		// Icons follow the order of items; any position past 6 falls back to the support icon.
		if(position==0)
		im.setImageResource(R.drawable.nusevents);
		else if(position==1)
		im.setImageResource(R.drawable.openwebcasts);
		else if(position==2)
		im.setImageResource(R.drawable.modulewebcasts);
		else if(position==3)
		im.setImageResource(R.drawable.publicevents);
		else if(position==4)
		im.setImageResource(R.drawable.top25);
		else if(position==5)
		im.setImageResource(R.drawable.tabicon1);
		else if(position==6)
		im.setImageResource(R.drawable.support);
		else
		 im.setImageResource(R.drawable.support);
		return view;
	}
}
}
