/*
 * Shows a list of open webcast modules from the lectures web API and lets the user filter it by
 * name or academic year. Tapping a module loads its recordings and either offers a picker or opens
 * the single recording. onCreate starts PostTask, which fills the list and parallel static arrays.
 * The search button filters lowercase copies of those arrays on a worker thread and shows the
 * result through handler4. lv_click loads recordings through open_web_data on a worker thread,
 * then hands off to handler2 or handler3 on the UI thread; a Timer started in onResume refreshes
 * ads through AdTask.
 */
package nus.cast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import nus.cast.parsers.AdParsers;
import nus.cast.parsers.AppStatus;
import nus.cast.parsers.NetResponse;
import nus.cast.parsers.ParserAPIs;
import nus.cast.representations.IvleAds;
import nus.cast.representations.Open_Webcast_Module;
import nus.cast.representations.Open_Webcasts_TitleOnly;

public class OpenWebcasts extends SherlockActivity{
	private ImageView ad_im;
	private TextView adtitle;
	protected TextView title;
	/**
	 * Static, so it is shared by every instance of this screen.
	 */
	public static ImageButton search;
    private EditText edit;
	/**
	 * Created fresh in each onResume and cancelled in onPause and onDestroy.
	 */
	private Timer timer;
	private ListView lv;
	private ProgressBar pb;
	private TextView tv_loading;
	private AppStatus netconn;
	/**
	 * Set by lv_click before open_web_data builds its request from it; popup_dialog uses
	 * COURSE_NAME as its title.
	 */
	public static String COURSE_ID;
	public static String COURSE_NAME;
	/**
	 * Holds the recording picker built by popup_dialog so that onPause can dismiss it.
	 */
	public static Dialog dialog;
	private NetResponse netresponse;
	private AdLoader adloader;
	private ArrayList<IvleAds> ads;
	private RelativeLayout adr;
	/**
	 * Shared by the search and lv_click paths; handler4 and handler2 dismiss it, while the
	 * single-recording path never shows one.
	 */
	private ProgressDialog pd;
	/**
	 * Full module listing from the most recent PostTask; the main list's adapter reads it
	 * directly.
	 */
	private static ArrayList<Open_Webcasts_TitleOnly> openweb;
	/**
	 * Search results; cleared at the start of each search, and indexed by list position while
	 * flag_search is true.
	 */
	private static ArrayList<Open_Webcasts_TitleOnly> openweb1 = new ArrayList<Open_Webcasts_TitleOnly>();
	private static ArrayList<Open_Webcast_Module> openweb_module;
	/**
	 * Replaced in onCreate by the auth token from NetResponse before any request is built.
	 */
	private static String token = "abc";
	/**
	 * The four lv_arr_ arrays are index-aligned with openweb, so a list position picks the same
	 * module from each of them.
	 */
	private static String[] lv_arr_coursecode;
	private static String[] lv_arr_courseid;
	private static String[] lv_arr_coursename;
	private static String[] lv_arr_norecordings;
	/**
	 * Rebuilt by open_web_data for one channel; all eight arrays share indices, so a picker
	 * position selects the same recording from each.
	 */
	private static String[] lv_arr_title;
	private static String[] lv_arr_FileDescription;
	private static String[] lv_arr_Presenter;
	private static String[] lv_arr_StartDate;
	private static String[] lv_arr_Venue;
	private static String[] lv_arr_MP4;
	private static String[] lv_arr_name;
	private static String[] lv_arr_id;
	/**
	 * Copies of the module arrays used only for searching; lv_coursename1 holds names in
	 * lowercase.
	 */
	private static String[] lv_coursecode1;
	private static String[] lv_courseid1;
	private static String[] lv_coursename1;
	private static String[] lv_norecordings1;
	/**
	 * Tells lv_click whether a position refers to the full arrays (false) or to openweb1 (true).
	 */
	private static boolean flag_search = false;
	/**
	 * Set when a recording is opened from the picker, so that onPause dismisses the picker.
	 */
	public static boolean open_web_flag = false;
	public static boolean open_web_dialog = false;
	/**
	 * Set by PostTask, AdTask and search_year when a NullPointerException is caught; AdTask never
	 * clears it, so only PostTask's reset lets ads reappear.
	 */
	private boolean flag_null = false;
   
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that it applies to the
		// inflated views.
		setTheme(R.style.Theme_Nus);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_webcasts);
		
		ActionBar ab = getSupportActionBar();
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setDisplayShowTitleEnabled(true);
    	ab.setTitle(Html.fromHtml("<font color='#ffffff'><b>NUScast</b></font>"));
        ab.setSubtitle(Html.fromHtml("<font color='#ffffff'>Open Webcast Lectures</font>"));
		
	    tv_loading = (TextView) findViewById(R.id.loading_textView);
	    pb = (ProgressBar) findViewById(R.id.loading_progressBar);
	    edit = (EditText) findViewById(R.id.editText_search);
	    search = (ImageButton) findViewById(R.id.imageButton_search);
	    edit.setOnEditorActionListener(new DoneClick());
	    lv = (ListView) findViewById(R.id.open_webcasts_list);			    	
	    adr = (RelativeLayout) findViewById(R.id.ads_layout);
	    adtitle = (TextView) findViewById(R.id.ads_title);
	    ad_im = (ImageView) findViewById(R.id.ads_image);
	    adloader = new AdLoader(this);
	    netconn = new AppStatus(this);
	    netresponse = new NetResponse(this);
	    token = netresponse.getAuthToken();
	    // a new screen lists every module, so clicks index the full arrays until it searches
	    flag_search = false;
	      
	    lv.setOnItemClickListener(new OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> arg0, View arg1,
			     int position, long arg3) {
				 // Passes the flag's value at the moment of the click, so the list shown then
				 // decides which data the position indexes.
				 lv_click(position, flag_search);   
			 }
		});
		
		search.setOnClickListener(new OnClickListener(){
		      @Override
		      public void onClick(View v) {
		    	  // Set before filtering, so every later click indexes openweb1 until the year
		    	  // menu resets it.
		    	  flag_search = true;
		          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		          imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		          
		          // the list is emptied and refilled off the UI thread, so no adapter may read it
		          // until handler4 sets a new one
		          lv.setAdapter(null);
		          openweb1.clear();
		          // Cancelable and indeterminate; handler4 dismisses it once the filter thread has
		          // finished.
		          pd = ProgressDialog.show(OpenWebcasts.this, "", "Searching...", true, true);
		          Thread th = new Thread(new Runnable(){
					@Override
					public void run() {
						// Lowercased to match the lowercase name copies, which makes the match
						// case-insensitive: "Physics" becomes "physics" and matches "intro to
						// physics".
						String search_term = edit.getText().toString().toLowerCase();
						// nothing to search until the module list has loaded
						if(lv_coursename1 != null){
			        	 for(int i = 0; i < lv_coursename1.length; i++){
							String subject = lv_coursename1[i];
							if(subject.contains(search_term)){
								// Stores the name in uppercase, so a module chosen from search
								// results gets an uppercase COURSE_NAME.
								openweb1.add(new Open_Webcasts_TitleOnly(lv_coursecode1[i], lv_coursename1[i].toUpperCase(), lv_courseid1[i], lv_norecordings1[i]));
							}
						 }
						}
			        	 // handler4 was created on the UI thread with the activity, so its
			        	 // handleMessage runs there and can touch views.
			        	 handler4.sendEmptyMessage(0);
					}
		          });
		          th.start();
		      }
		});
		    
	    if(!netconn.isOnline()){
	    	tv_loading.setText("No Internet Connection");
	    	tv_loading.setVisibility(View.VISIBLE);
	    	pb.setVisibility(View.INVISIBLE);
	    }
	    else{
	    	// Requests titles only (module names and recording counts) for every year.
	    	String url = "https://lectures.example/api/Lapi.svc/OpenWebcasts?APIKey=YOUR_API_KEY&AuthToken=" + token + "&TitleOnly=true&MP4Only=true&output=json";
	        new PostTask().execute(url);
	    }
	}
    
	/**
	 * Loads one module listing and rebuilds both the list and the arrays that clicks and searches
	 * rely on.
	 */
	private class PostTask extends AsyncTask<String, String, String>{
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Clears the old list so it cannot be clicked while the arrays behind it are being
	            // replaced.
	            lv.setAdapter(null);
	            tv_loading.setText("Loading..");
	            tv_loading.setVisibility(View.VISIBLE);
	            pb.setVisibility(View.VISIBLE);
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String url = params[0];
	            try{
	            	// Reset before each request; a NullPointerException from fetching or parsing
	            	// then marks the load as failed.
	            	flag_null = false;
	            	String response = netresponse.getResponseText(url);
	            	openweb = ParserAPIs.parseOpen_Web(response);
	            }
	            catch(NullPointerException e){
	            	flag_null = true;
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            
	            pb.setVisibility(View.INVISIBLE);
	            
	            // A null parse result counts as zero modules.
	            int size = openweb != null ? openweb.size() : 0;  
	            
	            if(!flag_null){
	            	if(size > 0){
		            	tv_loading.setVisibility(View.INVISIBLE);
		            	lv.setAdapter(new ListAdapter(OpenWebcasts.this, R.id.rlt_main_open, openweb));
		            	// Arrays are sized to the new listing so that every index matches a row of
		            	// the new adapter.
		            	lv_arr_coursecode = new String[size];
			            lv_arr_courseid = new String[size];
			            lv_arr_coursename = new String[size];
			            lv_arr_norecordings = new String[size];
			            lv_coursecode1 = new String[size];
			            lv_courseid1 = new String[size];
			            lv_coursename1 = new String[size];
			            lv_norecordings1 = new String[size];
		            	
		            	for(int i = 0; i < size; i++){
		            		lv_arr_courseid[i] = openweb.get(i).getCourseID();
			    			lv_arr_coursename[i] = openweb.get(i).getCourseName();
			    			lv_arr_norecordings[i] = openweb.get(i).getRecordings();
			    			lv_arr_coursecode[i] = openweb.get(i).getCourseCode();
			    			lv_coursecode1[i] = lv_arr_coursecode[i];
			    			lv_courseid1[i] = lv_arr_courseid[i];
			    			// Only the search copy is lowercased; the display arrays keep the
			    			// server's casing.
			    			lv_coursename1[i] = lv_arr_coursename[i].toLowerCase();
			    			lv_norecordings1[i] = lv_arr_norecordings[i];
		            	}
		            }
		            else{
		            	tv_loading.setVisibility(View.VISIBLE);
		            	tv_loading.setText("There are no modules.");
		            }
	            }
	            else{
	            	tv_loading.setText("Connection Error");
		    		tv_loading.setTextSize(14);
		    		tv_loading.setVisibility(View.VISIBLE);
		    		// Cleared here because AdTask reads the same flag; otherwise ads would stay
		    		// hidden after this failure.
		    		flag_null = false;
	            }
	        }
	 }
	
	/**
	 * Runs on a worker thread started by lv_click and fetches the full recording details of
	 * channel COURSE_ID into the index-aligned arrays. handler2 or handler3 reads the result
	 * afterwards.
	 */
	public void open_web_data(){
		// TitleOnly=false returns presenter, venue, date and media fields for each recording.
		String url_module = "https://lectures.example/api/Lapi.svc/OpenWebcasts?APIKey=YOUR_API_KEY&AuthToken=" + token + "&MediaChannelID="+COURSE_ID+"&TitleOnly=false&MP4Only=true&output=json";
	    
		try{
			String response = netresponse.getResponseText(url_module);
			openweb_module = ParserAPIs.parseOpenWeb_Module(response);
	        int size = openweb_module.size();
	        lv_arr_title = new String[size];
	        lv_arr_FileDescription = new String[size];
	        lv_arr_Presenter = new String[size];
	        lv_arr_StartDate = new String[size];
	        lv_arr_Venue = new String[size];
	        lv_arr_MP4 = new String[size];
	        lv_arr_name = new String[size];
	        lv_arr_id = new String[size];

	        for(int i = 0; i < openweb_module.size(); i++){
	        	lv_arr_id[i] = openweb_module.get(i).getID();
				lv_arr_name[i] = openweb_module.get(i).getFileName();
				lv_arr_title[i] = openweb_module.get(i).getFileTitle();
	        	lv_arr_FileDescription[i] = openweb_module.get(i).getFileDescription();
	        	lv_arr_Presenter[i] = openweb_module.get(i).getPresenter();
	        	lv_arr_StartDate[i] = openweb_module.get(i).getStartDate();
	        	lv_arr_Venue[i] = openweb_module.get(i).getVenue();
	        	lv_arr_MP4[i] = openweb_module.get(i).getMP4();         	
	        }
		}catch(NullPointerException e){
			e.printStackTrace();
			// nothing to offer, so the last channel's recordings are not shown for this one
			lv_arr_title = new String[0];
			lv_arr_MP4 = new String[0];
			// A Toast must be shown from the UI thread, and this method runs on a worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(OpenWebcasts.this, "No internet connection", Toast.LENGTH_SHORT).show();
				}
			});
       	}               
    }
	
	/**
	 * Runs on the UI thread through handler2 and lists recording titles in a dialog; tapping a
	 * title opens that recording.
	 */
	public void popup_dialog(){
		// An empty array means the fetch failed or the channel had no recordings.
		if(lv_arr_title.length > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(OpenWebcasts.this);
			builder.setTitle("Module Title: " + COURSE_NAME);
			ListView modeList = new ListView(this);
	
			// The adapter is built over lv_arr_title, so positions line up with every other
			// recording array.
			ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lv_arr_title) {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
		            View view = super.getView(position, convertView, parent);
		            view.setBackgroundColor(Color.WHITE);
		            TextView text = (TextView) view.findViewById(android.R.id.text1);
		            text.setTextSize(15);
		            
		            // A listener is attached to each row view so that the row's final position can
		            // choose the recording.
		            view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Lets onPause dismiss this dialog when the player or browser takes
							// over.
							open_web_flag = true;
							// Ten draws are made and only the last one is kept, a value from 0 to
							// 99 that is sent as the "ID" extra.
							Random randomGenerator = new Random();
							int randomInt = 0;
							for(int idx = 1; idx <= 10; ++idx){
								randomInt = randomGenerator.nextInt(100);
							}
							
							// Media hosted on Panopto is opened through a browser embed page
							// instead of the in-app description screen.
							if(lv_arr_MP4[position].contains("Panopto")){
								String filename = lv_arr_name[position];
								// The event key is the text after the first '='. For "view?id=XYZ"
								// it is "XYZ"; with no '=', indexOf gives -1, so +1 makes 0 and
								// the whole name is used.
								int equalpos = filename.indexOf("=")+1;				
								String EVTID = filename.substring(equalpos);		
								String MCID = lv_arr_id[position];
							
								String purl = "https://lectures.example/v1/bank/media/panopto_embed.aspx?KEY="+EVTID+"&ChannelID="+MCID+"&Referrer=WebcastMP4OW";							
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
								startActivity(i);
							}
							else{
								Intent i = new Intent(OpenWebcasts.this, Public_Description.class);
								i.putExtra("ID", Integer.toString(randomInt));
								i.putExtra("Title", lv_arr_title[position]);
								i.putExtra("Image", "");
								i.putExtra("MP4", lv_arr_MP4[position]);
								i.putExtra("Presenter", lv_arr_Presenter[position]);
								i.putExtra("Venue", lv_arr_Venue[position]);
								// The first 10 characters go through get_date and characters 11 to
								// 16 are appended as the time: "2012-08-15T10:00:00" gives
								// get_date("2012-08-15") followed by " 10:00".
								i.putExtra("Date", ParserAPIs.get_date(lv_arr_StartDate[position].substring(0, 10)) + " " + lv_arr_StartDate[position].substring(11, 16));
								i.putExtra("HitCount", "0");
								i.putExtra("Flag", "3");
								startActivity(i);	
							}
							
						}	
		            });
		            return view;
				}
		    };
		    
		    modeList.setAdapter(modeAdapter);
		    builder.setView(modeList);
		    dialog = builder.create();
		    dialog.show();
		}else{
			Toast.makeText(OpenWebcasts.this, "No mobile friendly videos found", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Lets the user reload the module list for one academic year or for all years; each choice
	 * starts a new PostTask.
	 */
	public void search_year(){
		final CharSequence[] items = {"2012/2013","2011/2012","2010/2011","All"};			
		AlertDialog.Builder builder = new AlertDialog.Builder(OpenWebcasts.this);
	    builder.setTitle("Academic Year");
	    builder.setItems(items, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	if(!netconn.isOnline()){
	        		tv_loading.setText("No Internet Connection");
			    	tv_loading.setVisibility(View.VISIBLE);
			    	pb.setVisibility(View.INVISIBLE);
	        	}else{			        	
	            	try{
		            	// "All" leaves out the AcadYear parameter, so the request matches the one
		            	// onCreate makes.
		            	if(items[item].equals("All")){
		            		String acad_year_url = "https://lectures.example/api/Lapi.svc/OpenWebcasts?APIKey=YOUR_API_KEY&AuthToken="+token+"&TitleOnly=true&MP4Only=true&output=json";
	        				new PostTask().execute(acad_year_url);
		            	}else{
		            		// The year label is sent as shown, for example AcadYear=2012/2013.
		            		String acad_year_url = "https://lectures.example/api/Lapi.svc/OpenWebcasts?APIKey=YOUR_API_KEY&AuthToken="+token+"&AcadYear="+items[item]+"&TitleOnly=true&MP4Only=true&output=json";				    		
	        		        new PostTask().execute(acad_year_url);
		            	}
	            	}catch(NullPointerException e){
	            		flag_null = true;
		            }
	            }			      
	       }
		});
		
	    AlertDialog alert = builder.create();
        alert.show();
	}
    
    /**
     * Turns a JSON date such as "/Date(1345000000000+0800)/" into a GMT string. The match is
     * replaced by group 2 ("1345000000000"), so the "+0800" offset is dropped; input in any other
     * form fails in the Long conversion with a NumberFormatException.
     */
    public String formatDate(String jsonString){
	    String JSONDateToMilliseconds = "\\/(Date\\((.*?)(\\+.*)?\\))\\/";
		Pattern pattern = Pattern.compile(JSONDateToMilliseconds);
		String result = pattern.matcher(jsonString).replaceAll("$2");
		Date date = new Date(new Long(result));
		return date.toGMTString();
    }
    
    /**
     * Returns true only when an active network exists and is both available and connected.
     */
    public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // test for connection
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
                return true;
        } else {
        	return false;
        }
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Id 1 is the value onOptionsItemSelected matches for the year filter.
	    menu.add(Menu.NONE, 1, Menu.NONE, "By Year").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		break;
	    	case 1:
	    		// Clears the search state first, so clicks index the full arrays once the chosen
	    		// year's listing arrives.
	    		edit.setText("");
	    		flag_search = false;
	    		search_year();
	    		break;
	    }
	    return true;
	}
	
	/**
	 * Chooses the data source from the flag and branches on recording count. More than one loads
	 * in the background and shows the picker through handler2. Zero shows a toast. Any other count
	 * loads and opens the first recording through handler3. A non-numeric count makes parseInt
	 * throw a NumberFormatException.
	 */
	public void lv_click(int position, boolean flag_search){
		if(!flag_search){
			   COURSE_ID = lv_arr_courseid[position];
			   COURSE_NAME = lv_arr_coursename[position];
			   			   
			   if(Integer.parseInt(lv_arr_norecordings[position]) > 1){
				   open_web_dialog = true;
				   pd = ProgressDialog.show(OpenWebcasts.this, "", "Loading...", true, true);
				   Thread back = new Thread(new Runnable(){
					@Override
					public void run() {
						open_web_data();
						handler2.sendEmptyMessage(0);
					}
				   });
				   back.start();
			   }else if(Integer.parseInt(lv_arr_norecordings[position]) == 0){
				   Toast.makeText(OpenWebcasts.this, "There are no recordings", Toast.LENGTH_SHORT).show();
			   }else{
				   Thread back = new Thread(new Runnable(){
					@Override
					public void run() {
						open_web_data();
						handler3.sendEmptyMessage(0);
					}
				   });
				   back.start();
			   }
		   }else{
			   // Search results are read from openweb1 objects, whose positions match the filtered
			   // list and not the full arrays.
			   COURSE_ID = openweb1.get(position).getCourseID();
			   COURSE_NAME = openweb1.get(position).getCourseName();
			   if(Integer.parseInt(openweb1.get(position).getRecordings()) > 1){
				   open_web_dialog = true;
				   pd = ProgressDialog.show(OpenWebcasts.this, "", "Loading...", true, true);
				   Thread back = new Thread(new Runnable(){
					@Override
					public void run() {
						open_web_data();
						handler2.sendEmptyMessage(0);
					}
				   });
				   back.start();
			   }else if(Integer.parseInt(openweb1.get(position).getRecordings()) == 0){
				   Toast.makeText(OpenWebcasts.this, "There are no recordings", Toast.LENGTH_SHORT).show();
			   }else{
				   Thread back = new Thread(new Runnable(){
					@Override
					public void run() {
						open_web_data();
						handler3.sendEmptyMessage(0);
					}
				   });
				   back.start();
			   }
		   }
	}
	
	/**
	 * Runs on the UI thread after open_web_data and shows the picker before dismissing the loading
	 * dialog.
	 */
	private Handler handler2 = new Handler(){
	@Override
	public void handleMessage(Message msg) {
		popup_dialog();
		pd.dismiss();
		}
	};
	
	/**
	 * Opens the only recording directly; empty arrays (ArrayIndexOutOfBoundsException) or missing
	 * fields (NullPointerException) lead to the "no videos" toast.
	 */
	private Handler handler3 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				Random randomGenerator = new Random();
				int randomInt = 0;
				for(int idx = 1; idx <= 10; ++idx){
					randomInt = randomGenerator.nextInt(100);
				}
				if(lv_arr_MP4[0].contains("Panopto")){									
					String filename = lv_arr_name[0];
					int equalpos = filename.indexOf("=")+1;				
					String EVTID = filename.substring(equalpos);		
					String MCID = lv_arr_id[0];
				
					String purl = "https://lectures.example/v1/bank/media/panopto_embed.aspx?KEY="+EVTID+"&ChannelID="+MCID+"&Referrer=WebcastMP4OW";
					
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(purl));
					startActivity(i);
				}else{
					Intent i = new Intent(OpenWebcasts.this, Public_Description.class);
					i.putExtra("ID", Integer.toString(randomInt));
					i.putExtra("Title", lv_arr_title[0]);
					i.putExtra("Image", "");
					i.putExtra("MP4", lv_arr_MP4[0]);
					i.putExtra("Presenter", lv_arr_Presenter[0]);
					i.putExtra("Venue", lv_arr_Venue[0]);
					i.putExtra("Date", ParserAPIs.get_date(lv_arr_StartDate[0].substring(0, 10)) + " " + lv_arr_StartDate[0].substring(11, 16));
					i.putExtra("HitCount", "0");
					i.putExtra("Flag", "3");
					startActivity(i);	
				}
				 
			 }catch(NullPointerException e){				 
				 Toast.makeText(OpenWebcasts.this, "No mobile friendly videos found", Toast.LENGTH_SHORT).show();
			 }catch(ArrayIndexOutOfBoundsException e){
				 Toast.makeText(OpenWebcasts.this, "No mobile friendly videos found", Toast.LENGTH_SHORT).show();
			 }
			}
		};
	
	/**
	 * Shows the search results on the UI thread; a new adapter over openweb1 replaces the null one
	 * set when the search began.
	 */
	private Handler handler4 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			lv.setAdapter(new ListAdapter(OpenWebcasts.this, R.id.rlt_main_open, openweb1));
			if(openweb1.size() > 0){
				tv_loading.setVisibility(View.INVISIBLE);
			}else{
				tv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("There no modules found for \"" + edit.getText().toString() + "\"");
			}
		}
	};
	
	/**
	 * Renders each module as its course code above "name (count)", for example "Intro to Physics
	 * (3)"; a new row is inflated on every call.
	 */
	private class ListAdapter extends ArrayAdapter<Open_Webcasts_TitleOnly> {
		private ArrayList<Open_Webcasts_TitleOnly> mList;
		private Context mContext;
	     
	    public ListAdapter(Context context, int textViewResourceId, ArrayList<Open_Webcasts_TitleOnly> list) {
	        super(context, textViewResourceId, list);
	        mList = list;
	        mContext = context;
	    }
	     
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view;
	         
	        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = vi.inflate(R.layout.row_openweb, null);
	  	  
	        Open_Webcasts_TitleOnly listItem = mList.get(position);
	  	  
	        if (listItem != null) {
	            TextView tv = (TextView) view.findViewById(R.id.textView_cid);
	            TextView tv2 = (TextView) view.findViewById(R.id.textView_cname);
	            tv.setText(listItem.getCourseCode());
	            tv2.setText(listItem.getCourseName() + " (" + listItem.getRecordings() + ")");
	        }	   
	        return view;
	    }
	}
	
	@Override
	public void onPause(){
    	super.onPause();
    	// Closes the picker that stayed open behind the player, so it is not showing on return.
    	if(open_web_flag){
    		dialog.dismiss();
    		open_web_flag = false;
    	}
    	// Cancels the ad refresh and closes any open ad dialog; a NullPointerException here is
    	// ignored.
    	try{
	    	timer.cancel();
	    	adloader.AdCloseDialog();
    	}catch(NullPointerException e){
    		
    	}
    }
	
	/**
	 * Schedules an ad refresh right away and then every 50 seconds on the current timer. The
	 * Handler is bound to the calling thread (the UI thread from onResume), so AdTask is started
	 * there, as AsyncTask requires.
	 */
	public void toCallAsynchronous() {
	    final Handler handler = new Handler();
	    TimerTask doAsynchronousTask = new TimerTask() {       
	        @Override
	        public void run() {
	            handler.post(new Runnable() {
	                public void run() {
	                    if(netconn.isOnline()){
	                    	try {
	                            String url = "https://lectures.example/api/Lapi.svc/Advertisement?APIKey=YOUR_API_KEY&AdType=1&output=json";
	                			new AdTask().execute(url);
	                        } catch (Exception e) {
	                        }
	                    }              
	                }
	            });
	        }
	    };
	    timer.schedule(doAsynchronousTask, 0, 50000); //execute in every 50000 ms
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A cancelled Timer cannot schedule new tasks, so each resume creates a new one before
		// scheduling.
		timer = new Timer();
		if(netconn.isOnline()){
        	toCallAsynchronous();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ad refresh when the activity is destroyed.
		timer.cancel();
	}
	
	/**
	 * Fetches the ad list in the background and, on success, shows it and makes the ad area open
	 * the full ad dialog.
	 */
	private class AdTask extends AsyncTask<String, Integer, String> {
		 @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            ad_im.setVisibility(View.INVISIBLE);
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            String url = params[0];
	            try{
	            	 String response = netresponse.getResponseText(url);
	             	 ads = AdParsers.parseAds(response);
	            }catch(NullPointerException e){
	            	flag_null = true;
	            	e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);     

	            // Ads stay hidden while the shared failure flag is set.
	            if(!flag_null){
	            	ad_im.setVisibility(View.VISIBLE);
		            adloader.DisplayAds(adtitle, ads);	            
		            adr.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							adloader.DisplayDialog(ads);		
						}				
					});
	            }
	        }
	}
	
}
