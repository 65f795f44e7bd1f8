/*
 * Month calendar screen: a CalendarCell grid plus a list of the shown month's entries, both fed
 * from calendar data the server returns as plain text. loadHttpData downloads that text, parses it
 * into CalendarModel entries and stores them on the application object, then calls searchMonthData
 * through mloadHandler. The previous and next buttons also call searchMonthData after they move
 * the shared Calendar. searchMonthData rebuilds the list adapter only when stored entries exist.
 * getData filters them to the shown month and year and passes that month's events and holidays to
 * the grid.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.ActManager;
import com.dradetro.school.app.util.DateUtil;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.util.StringUtil;
import com.dradetro.school.app.xml.model.CalendarArrayModel;
import com.dradetro.school.app.xml.model.CalendarModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

/**
 * calendar view
 * use the http service to load the calendar data
 * 
 *
 */
public class CalendarView extends LinearLayout{
	
	private Context mContext;
	private OnClickItemInterface clickListener;
	private Button btnPre;
	private Button btnPro;
	private CalendarCell calendarCell;
	/**
	 * Holds the month being shown; the buttons move it one month at a time, and getData compares
	 * entries against it.
	 */
	private Calendar calendar;
	private ListView mListView;
	
	private int monthIndex;
	private int yearIndex;
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public CalendarView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_calendar, this, true);
		mListView = (ListView) findViewById(R.id.calendarlistview);
		btnPre = (Button) findViewById(R.id.btn_pre_month);
		btnPro = (Button) findViewById(R.id.btn_next_month);
		calendarCell = (CalendarCell) findViewById(R.id.view_calendarcell);
		final TextView tvMonth = (TextView) findViewById(R.id.Top_Month);
		final TextView tvYear = (TextView) findViewById(R.id.Top_Year);
		calendar = Calendar.getInstance();
		
		btnPre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The grid and the Calendar are moved together so they stay on the same month; the
				// labels and the list are refreshed afterwards.
				calendarCell.clickLeftMonth();
				calendar.add(Calendar.MONTH, -1);
				// Calendar.MONTH is zero-based, so one is added before SwitchMonth2Short: January
				// is passed as 1.
				tvMonth.setText(String.valueOf(DateUtil.SwitchMonth2Short(calendar.get(Calendar.MONTH)+1)));
				tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				// Uses the data already stored; the buttons never fetch from the server.
				searchMonthData();
				
			}
			
		});
		
		btnPro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarCell.clickRightMonth();
				calendar.add(Calendar.MONTH, 1);
				tvMonth.setText(String.valueOf(DateUtil.SwitchMonth2Short(calendar.get(Calendar.MONTH)+1)));
				tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				searchMonthData();
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				
				
			}
		});
		
		// The labels start at the device's current month and year.
		tvMonth.setText(String.valueOf(DateUtil.SwitchMonth2Short(calendar.get(Calendar.MONTH)+1)));
		tvYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		
	}
	
	@SuppressLint("NewApi")
	public void loadHttpData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
        // RequestParams is empty, so the POST carries no form fields.
        client.post(Constants.BASE_URL + "/GetContent/DownloadFile/calendar", rp, new AsyncHttpResponseHandler() {
        	
            @Override
            public void onSuccess(String response) {
            	super.onSuccess(response);
            	SLog.d("AsyncHttpClient-----------------------response----------");
        		
            	// Each line of the response is one entry. An empty response splits into one empty
            	// line, which yields no entries, so the stored model ends up with an empty list.
            	String[] monthArray = response.split("\n");
            	if(monthArray != null && monthArray.length != 0){
            		SLog.d("monthArray---------------"+monthArray.length);
            		CalendarArrayModel calendarModel = new CalendarArrayModel();
            		List<CalendarModel> calendarArray = new ArrayList<CalendarModel>();
                	for(String s : monthArray){
                		// each line holds "date, type, content"; the content keeps any ", " of its own
                		String[] monthDetail = s.split(", ", 3);
                		if(monthArray != null && monthArray.length != 0){
                    		// Split with a limit of 3 gives at most three parts, so size is 1 for
                    		// a complete line and 0 for a line with fewer parts, which is skipped;
                    		// t is therefore always 0.
                    		int size = monthDetail.length/3;
                    		for(int t=0; t<size;t++){
                    			CalendarModel entry = new CalendarModel();
                    			// A line whose date part is blank after replaceBlank makes no
                    			// entry.
                    			if(!TextUtils.isEmpty(StringUtil.replaceBlank(monthDetail[t]))){
                    				entry.setDate(monthDetail[t]);
	                    			SLog.v(monthDetail[t].length()+"--------------setDate--------------------------"+monthDetail[t]);
	                    			entry.setType(monthDetail[t+1]);
	                    			SLog.v(monthDetail[t].length()+"--------------setType--------------------------"+monthDetail[t+1]);
	                    			entry.setContent(monthDetail[t+2]);
	                    			SLog.v(monthDetail[t].length()+"--------------setContent--------------------------"+monthDetail[t+2]);
	                    			calendarArray.add(entry);
                    			}
                    		}
                		}
                	}
                	
                	SLog.e("calendarArray--------save---------final------------------------"+ calendarArray.size());

                	calendarModel.setCalendarArray(calendarArray);
                	// Replaces any earlier stored model with the freshly parsed one.
                	GlobalApplication.getInstance().setCalendarModel(calendarModel);
            	}
            
            	// Sent only on success; on failure the list keeps whatever it showed before.
            	Message msg = mloadHandler.obtainMessage();
            	mloadHandler.sendMessage(msg); 
            }
            
            @Override
            public void onStart() {
            	super.onStart();
            	SLog.d("AsyncHttpClient-----------------------onStart");
            }
            
            @Override
            public void onFinish() {
            	super.onFinish();
            	SLog.d("AsyncHttpClient-----------------------onFinish");
            }

            @Override
            public void onFailure(Throwable e, String response) {
            	super.onFailure(e);
            	SLog.e("AsyncHttpClient-----------------------onFailure--------------"+e);
            }
       
        });	
		
	}
	
	
	/**
	 * Reads a whole asset into a String as UTF-8, sizing the buffer from available(); any failure
	 * is logged and an empty string is returned.
	 */
	public String getFromAssets(String fileName){ 
	    String result = ""; 
	    try { 
	         InputStream in = getResources().getAssets().open(fileName); 
	         //获取文件的字节数 
	         int lenght = in.available(); 
	         //创建byte数组 
	         byte[]  buffer = new byte[lenght]; 
	         //将文件中的数据读到byte数组中 
	         in.read(buffer); 
	         in.close(); 
	         result = EncodingUtils.getString(buffer, "utf-8"); 
	     } catch (Exception e) { 
	         e.printStackTrace(); 
	     } 
	     return result; 
	 } 
	
	/**
	 * Bound to the thread that built the view, so searchMonthData changes the list on that thread.
	 */
	private Handler mloadHandler = new Handler(){
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
        	
        	// The refresh runs unless the current activity is finishing or destroyed.
        	if(!ActManager.getInstance().getCurrentActivity().isFinishing() && !ActManager.getInstance().getCurrentActivity().isDestroyed()){
        		searchMonthData();
        	}
        }
    };
    
    /**
     * Does nothing when no model is stored or it holds no entries; the previous adapter then stays
     * in place and the grid is not updated either.
     */
    private void searchMonthData(){
    	CalendarArrayModel calendarModel = GlobalApplication.getInstance().getCalendarModel();
		if(calendarModel != null){
			List<CalendarModel> calendarArray = calendarModel.getCalendarArray();
			if(calendarArray != null && calendarArray.size() != 0){
				loadData();
			}
		}
    }
    
    public void loadData(){
    	
    	// Only "title" is bound, to R.id.title; the date and type put in each map are shown
    	// nowhere.
    	SimpleAdapter adapter  = new SimpleAdapter(
 			   GlobalApplication.getInstance().getApplicationContext(),
 			   getData(),
 			   R.layout.listview_item_calendar,
 			   new String[] { "title" },
 			   new int[] { R.id.title }
 			   );
 	   mListView.setAdapter(adapter);
    }
    
    private List<Map<String, Object>> getData() {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        CalendarArrayModel calendarModel = GlobalApplication.getInstance().getCalendarModel();
        List<CalendarModel> eventArray = new ArrayList<CalendarModel>();
        List<CalendarModel> holoArray = new ArrayList<CalendarModel>();
    	if(calendarModel != null){
			List<CalendarModel> calendarArray = calendarModel.getCalendarArray();
			if(calendarArray != null && calendarArray.size() != 0){
				SLog.e("calendarArray--------read---------final------------------------"+ calendarArray.size());
				for(CalendarModel model : calendarArray){
					SLog.e("calendarArray--------#################---------------------"+ model.getContent());
					int month = 0;
					try{
						// The month is read from index 5 on, so dates must hold the year in the
						// first five characters and the month after them. If parsing fails, month
						// stays 0, which never equals a shown month of 1 to 12.
						month = Integer.parseInt(model.getDate().substring(5));
					}catch(Exception e){
						SLog.e("Invalid Month--------#################---------------------"+ model.getDate());
					}
					
					// The year test only checks that the first five characters contain the year
					// text. Example: with March shown, an entry whose month part is "3" or "03"
					// passes, since parseInt reads both as 3.
					if(month == calendar.get(Calendar.MONTH)+1 && model.getDate().substring(0, 5).contains(String.valueOf(calendar.get(Calendar.YEAR)))){
						
						// Entries whose content parses as a number are left out of the list but
						// still count as events or holidays for the grid.
						if(!isNumeric(model.getContent())){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("title", model.getContent());
							map.put("date", model.getDate());
							map.put("type", model.getType());
							list.add(map);
							
						}
						// The type is matched exactly against "event" and "holiday" after
						// replaceBlank; an entry of any other type appears only in the list.
						if(StringUtil.replaceBlank(model.getType()).equals("event")){
							eventArray.add(model);
						}
						if(StringUtil.replaceBlank(model.getType()).equals("holiday")){
							holoArray.add(model);
						}
					}
					
				}
			}
		}
    	
    	SLog.e("eventsize-----------------------------"+eventArray.size());
    	SLog.e("holosize-----------------------------"+holoArray.size());
    	
    	// The grid's markers are set as a side effect of building the list, so they change
    	// whenever loadData runs.
    	calendarCell.setEventAndHoliday(eventArray, holoArray);
    	
        return list;

    }
    
    public void setOnClickItemInterface(OnClickItemInterface listener) {
		clickListener = listener;
	}
    
    
    /**
     * True for anything Double.parseDouble accepts, such as "12", "-3.5" or "1e3"; false when it
     * throws NumberFormatException.
     */
    public static boolean isNumeric(String str){  
    	boolean b = false;
		try{
			Double.parseDouble(str);  
			b = true;
		}catch(NumberFormatException e){
			b = false;
		}
		
		return b; 
	} 
    
    /**
     * Counts characters in the range U+4E00 to U+9FA5. The pattern has no groups, so groupCount is
     * 0 and the inner loop adds one per match: a string with two such characters returns 2.
     */
    public static int isChineseByName(String str) {
    	int n=0;
        String regEx="[\\u4e00-\\u9fa5]";   
        Pattern p = Pattern.compile(regEx);     
        Matcher m = p.matcher(str);
        while(m.find()){     
            for(int i = 0; i <= m.groupCount(); i++) {     
            	n=n+1;    
             }  
        } 
        return n;
    }  

}
