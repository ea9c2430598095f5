/*
 * Runs the message hub. Three rows open MessageCCAty, MessageWZAty and MessageSysAty, and the
 * system row shows either how many system messages are new or when the latest one arrived. A saved
 * offset in the sysMes preferences marks how many have been seen, and the list fetched from that
 * offset is compared with it. Two paths compute this badge: a TimerTask every five minutes whose
 * result goes through mHandler to the views, and updateSysMessageCount, which sets the views in
 * its callback. Opening the system list first calls setOffsetLength to save a new offset.
 */
package com.android.moneymiao.fortunecat.UI.Message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Optional.SearchStock_Aty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAty extends BaseAty{
   private TextView message_sys_tv_1;
   private TextView message_sys_tv_2;
   
   private Handler mHandler;
   private Timer timer;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_message_aty);
   }
   
   @Override
   protected void onStart(){
	   super.onStart();
   }
   
   @Override
   protected void onDestroy(){
	 // Without this the daemon timer would keep polling and posting to mHandler after the screen
	 // is gone.
	 timer.cancel();
	 super.onDestroy();
   }
   
   @Override
   protected void onResume(){
	 super.onResume();
	 // When logged out the count view is hidden, and the latest-time view is left as it was.
	 if(!DataCenter.sharedInstance().isUserLogin()){
		message_sys_tv_2.setVisibility(View.INVISIBLE);
	 }else{
		 updateSysMessageCount();
     }
   }
   
   @Override
   protected void initView() {
	   super.initView();
	   tv_title.setText("消息");

	   // The search button is sized to 23 times Config.DENSITY; with a DENSITY of 2.0 that is 46
	   // pixels on each side.
	   ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
	   lp.width = (int)(Config.DENSITY * 23.0F);
	   lp.height = (int)(Config.DENSITY * 23.0F);
	   btn_nav_right.setLayoutParams(lp);	
	   btn_nav_right.setBackgroundResource(R.drawable.search_btn);
       btn_nav_right.setOnClickListener(new View.OnClickListener(){
    	  @Override
		  public void onClick(View view) {		
			   Intent i = new Intent (MessageAty.this,SearchStock_Aty.class);
			   startActivity(i);
		 }  
       });
	   btn_nav_left.setVisibility(View.INVISIBLE);
	   
	   TextView ccyk_tv = (TextView)findViewById(R.id.message_ccyk_tv);
	   ccyk_tv.setOnClickListener( new View.OnClickListener() {
         
		  @Override
		  public void onClick(View view) {
			   Intent i = new Intent (MessageAty.this,MessageCCAty.class);
			   startActivity(i);
		  }
	   });
	   
       TextView wztz_tv = (TextView)findViewById(R.id.message_wztz_tv);
       wztz_tv.setOnClickListener(new View.OnClickListener() {
          
        @Override
		public void onClick(View view) {
		  Intent i = new Intent (MessageAty.this,MessageWZAty.class);
		  startActivity(i);
		}
       });
       TextView sys_tv = (TextView)findViewById(R.id.message_sys_tv);
       sys_tv.setOnClickListener(new View.OnClickListener() {
          
        @Override
		public void onClick(View view) {
	      // The offset is refreshed before the system list opens, so on return the viewed messages
	      // no longer count as new; the request is asynchronous and may finish after the new
	      // screen starts.
	      setOffsetLength();
	      Intent i = new Intent (MessageAty.this,MessageSysAty.class);
		  startActivity(i);
		}
      });
   
       message_sys_tv_1 = (TextView)findViewById(R.id.message_sys_tv_1);
       message_sys_tv_2 = (TextView)findViewById(R.id.message_sys_tv_2);
       // [0]: update time of the latest message, [1]: number of new messages
       final String[] sysMessageInfo = new String[2];
       
       TimerTask task = new TimerTask(){  
	          public void run(){
	        	  // Logged-out users see no count, so nothing is queried for them.
	        	  if(!DataCenter.sharedInstance().isUserLogin()){
	        		  return;
	        	  }
	        	  // A one-element array lets the anonymous callback set the case number that
	        	  // becomes message.what: 0 hides both views, 1 shows the count, 2 shows the
	        	  // latest time.
	        	  final int[] flag = {0};	        	
	        	  Message message = new Message();
	        	  // The offset is read on the timer thread at each run, so a value saved by
	        	  // setOffsetLength is used from the next poll on.
	        	  SharedPreferences mSharedPreferences = getSharedPreferences("sysMes", MODE_PRIVATE);  
	        	  final int offset = mSharedPreferences.getInt("sysMesOffset",0); 
	        	  Map<String, String> params = new HashMap<String, String>();
			      params.put("offset", String.valueOf(offset));   
			      params.put("limit", "100");  	     
			      get(Config.sysinform, params, new NetWorkCallBack(){
						@Override
						public void successCallBack(String successStr) {
							try {								   
								JSONArray sysMessages = new JSONArray(successStr);	
								// Worked cases: a saved offset of 3 with 5 messages returned gives
								// case 1 and a count of 2; offset 0 with an empty list gives case
								// 0; 3 returned against offset 3 gives case 2.
								if(offset == 0&&sysMessages.length()==offset){
									flag[0] = 0;
								}else if(sysMessages.length()>offset){
									flag[0] = 1;
									sysMessageInfo[1] = String.valueOf(sysMessages.length()-offset);
							    }else{
							    	flag[0] = 2;
							        // Takes info.update_time from the last object in the returned
							        // array and keeps it in sysMessageInfo[0] for the handler to
							        // format.
							        String update_time = (String)((JSONObject) sysMessages.getJSONObject(sysMessages.length()-1).get("info")).get("update_time");
							        sysMessageInfo[0] = update_time;
							   }
							   message.what = flag[0];
							   mHandler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}            	  
				      });	
	         } 
	     }; 
	     
	     // Created in initView on the main thread before the timer is scheduled, so handleMessage
	     // applies each result of the task to the views on that thread.
	     mHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
						switch (msg.what) {
						case 0:
							 message_sys_tv_1.setVisibility(View.GONE);
							 message_sys_tv_2.setVisibility(View.GONE);
							break;
						case 1:
							message_sys_tv_1.setVisibility(View.GONE);
					        message_sys_tv_2.setVisibility(View.VISIBLE);
					        message_sys_tv_2.setText(sysMessageInfo[1]);
							break;
						case 2:
							message_sys_tv_1.setVisibility(View.VISIBLE);
						    // update_time is split at the space into a yyyy-MM-dd date and a time
						    // whose first five characters, HH:mm, are shown when the date equals
						    // today's; otherwise substring(5) drops the year and hyphen, leaving
						    // MM-dd.
						    String date = sysMessageInfo[0].split(" ")[0];
						    String time = sysMessageInfo[0].split(" ")[1].substring(0, 5);
						    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
					        String nowTime = df.format(new Date());
						    if(nowTime.equals(date)){
							   message_sys_tv_1.setText("今天 "+time);
						     }else{
							   message_sys_tv_1.setText(date.substring(5));
						    }
						    message_sys_tv_2.setVisibility(View.GONE);
							break;
						default:
							break;
						}
				}
	     };
	     // Poll the system messages every five minutes
	     timer = new Timer(true);  
         // 300000 ms is 5 × 60 × 1000. Timer(true) is a daemon, so it does not keep the process
         // alive. It is cancelled in onDestroy.
         timer.schedule(task, 0,300000);
	     // Runs alongside the task's first run at delay zero, so the badge is also set once from
	     // the main-thread path.
	     updateSysMessageCount();
   }
  /**
   * Queries from the saved offset and saves the number of returned messages as the new offset, so
   * later polls compare against that value.
   */
  void setOffsetLength(){
   	  SharedPreferences mSharedPreferences = getSharedPreferences("sysMes", MODE_PRIVATE);  
	  int offset = mSharedPreferences.getInt("sysMesOffset",0); 
	  Map<String, String> params = new HashMap<String, String>();
      params.put("offset", String.valueOf(offset));   
      params.put("limit", "100");
      get(Config.sysinform, params, new NetWorkCallBack(){
		@Override
		public void successCallBack(String successStr) {
			try {						   
				JSONArray sysMessages = new JSONArray(successStr);
				SharedPreferences mSharedPreferences = getSharedPreferences("sysMes", MODE_PRIVATE);  
			    SharedPreferences.Editor editor = mSharedPreferences.edit(); 
			    editor.putInt("sysMesOffset", sysMessages.length()); 
				// commit writes the preferences synchronously, so the next poll reads the updated
				// offset.
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}            	  
      });	
   }
  /**
   * Same comparison as the timer task, but it sets the views directly inside the callback. Called
   * from initView and from onResume when logged in; logged-out users see no count, so nothing is
   * queried for them.
   */
  void updateSysMessageCount(){
	      if(!DataCenter.sharedInstance().isUserLogin()){
	    	  return;
	      }
	      SharedPreferences mSharedPreferences = getSharedPreferences("sysMes", MODE_PRIVATE);  
	      int offset = mSharedPreferences.getInt("sysMesOffset",0);   
	      Map<String, String> params = new HashMap<String, String>();
	      params.put("offset", String.valueOf(offset));   
        params.put("limit", "100"); 
        get(Config.sysinform, params, new NetWorkCallBack(){
		@Override
		public void successCallBack(String successStr) {
			try {
				SharedPreferences mSharedPreferences = getSharedPreferences("sysMes", MODE_PRIVATE);  
				// The offset is read again when the reply arrives rather than reusing the one
				// sent, so the comparison uses the value saved at that moment.
				int offset = mSharedPreferences.getInt("sysMesOffset",0);       
				JSONArray sysMessages = new JSONArray(successStr);	
				if(offset == 0 && sysMessages.length()==offset){	
				   message_sys_tv_1.setVisibility(View.GONE);
				   message_sys_tv_2.setVisibility(View.GONE);
				}else if(sysMessages.length()>offset){
				   message_sys_tv_1.setVisibility(View.GONE);
			       message_sys_tv_2.setVisibility(View.VISIBLE);
			       message_sys_tv_2.setText(String.valueOf(sysMessages.length()-offset));
			    }else{	
				    String update_time = (String)((JSONObject) sysMessages.getJSONObject(sysMessages.length()-1).get("info")).get("update_time");
				    message_sys_tv_1.setVisibility(View.VISIBLE);
				    String date = update_time.split(" ")[0];
				    String time = update_time.split(" ")[1].substring(0, 5);
				    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");  
			        String nowTime = df.format(new Date());
				    if(nowTime.equals(date)){
					   message_sys_tv_1.setText("今天 "+time);
				     }else{
					   message_sys_tv_1.setText(date.substring(5));
				    }
				    message_sys_tv_2.setVisibility(View.GONE);
			   }		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}            	  
      });	
   }
}
