/*
 * Shows a full-screen landscape crash screen that receives a stack trace and an activity log
 * through intent extras and lets the user report, exit or restart. init binds the views and swaps
 * the default labels for localized strings from Lang, then onCreate reads the extras and wires the
 * buttons. Reporting builds a send intent whose body merges both texts, while exit, back and
 * restart hand off to CrashExceptionHandler.
 */
package com.brimeto.nativeutility.crash;

import java.util.List;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeto.commonhelper.Lang;
import com.brimeto.nativeutility.MainActivity;
import com.brimeto.nativeutility.R;

public class CrashActivity extends Activity {

	private TextView txtHeader, txtText;
	private Button btnReport;
	private Button btnExit;
	private Button btnRestart;
	
	/**
	 * Placeholders that onCreate replaces with the intent extras.
	 */
	private String stackTrace = "[Empty]";
	private String activityLog = "[Empty]";
	
	private String toEmail = "support@mailhost.example";
	private String subject = "[CRASH] Reported on device";
	private String actionStr = "Choose App To Complete";
	private String noClientStr = "There is no email client installed.";
	
	private String appName = "";
	
	/**
	 * The first %s receives the activity log and the second the stack trace, matching the argument
	 * order passed in reportViaEmail.
	 */
	private String messageFormat = "Hello. The Application crashed, here is the report. \n\n\n"+
	"ActivityLog ---------------\n%s\n\n\n Log---------------\n\n%s";	
	
	/**
	 * Keys looked up through Lang; each result replaces a default label only when it is non-null
	 * and non-empty.
	 */
	private final String LOC_SOMETHING_WENT_BAD = "LOC_SOMETHING_WENT_BAD";
	private final String LOC_SUGGESTION = "LOC_SUGGESTION";
	private final String LOC_REPORT_US = "LOC_REPORT_US";
	private final String LOC_EXIT_APP = "LOC_EXIT_APP";
	private final String LOC_RESTART_APP = "LOC_RESTART_APP";
	
	private final String LOC_SUBJECT_REPORT = "LOC_SUBJECT_REPORT";
	private final String LOC_APP_ACTION = "LOC_APP_ACTION";
	private final String LOC_NO_EMAIL_CLIENT = "LOC_NO_EMAIL_CLIENT";
	
	/**
	 * Needs setContentView to have run first, since every view is found in the inflated layout;
	 * onCreate attaches its click listeners to the buttons assigned here.
	 */
	void init(){
		txtHeader = findViewById(R.id.report_header);
		txtText = findViewById(R.id.report_text);
		btnReport= findViewById(R.id.report);
		btnExit= findViewById(R.id.close);
		btnRestart = findViewById(R.id.restart);
		
		String header = Lang.getString(this, LOC_SOMETHING_WENT_BAD);
		String suggestion= Lang.getString(this, LOC_SUGGESTION);
		String report_us= Lang.getString(this, LOC_REPORT_US);
		String exit_app= Lang.getString(this, LOC_EXIT_APP);
		String restart_app= Lang.getString(this, LOC_RESTART_APP);
		
		String app_action =Lang.getString(this, LOC_APP_ACTION);
		String no_email = Lang.getString(this, LOC_NO_EMAIL_CLIENT);
		
		if(txtHeader!= null && header!=null && !header.isEmpty()){txtHeader.setText(header);}
		if(txtText!= null && suggestion!=null && !suggestion.isEmpty()){txtText.setText(suggestion);}
		if(btnReport!= null && report_us!=null && !report_us.isEmpty()){btnReport.setText(report_us);}
		if(btnExit!= null && exit_app!=null && !exit_app.isEmpty()){btnExit.setText(exit_app);}
		if(btnRestart!= null && restart_app!=null && !restart_app.isEmpty()){btnRestart.setText(restart_app);}
		// Fetched with a literal key rather than a constant; onCreate uses it as the window title
		// only when it is non-empty.
		appName =  Lang.getString(this, "app_name");
		
		if(app_action!=null && !app_action.isEmpty()){actionStr= app_action;}
		if(no_email!=null && !no_email.isEmpty()){noClientStr =no_email;}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.full_screen_layout);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
	    // Must come after setContentView so init can find the views, and before the listener setup
	    // that uses its buttons.
	    init();
	    
	    if(appName!=null && appName.length()>0){
	    	setTitle(appName);
	    }
	    
	    stackTrace = getIntent().getStringExtra("EXTRA_STACK_TRACE");
	    activityLog = getIntent().getStringExtra("EXTRA_ACTIVITY_LOG");
	    
	    btnReport.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		reportViaEmail();
	    	}	    	
	    });
	    
	    btnExit.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		CrashExceptionHandler.closeApplication(CrashActivity.this);
	    	}
	    });
	    
	    btnRestart.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		CrashExceptionHandler.restartApplication(CrashActivity.this, MainActivity.class);
	    	}
	    });
	}
	
	/**
	 * Back goes through the same exit path as the exit button instead of the default finish.
	 */
	@Override
	public void onBackPressed(){
		CrashExceptionHandler.closeApplication(this);
	}
	
	/**
	 * Sends the log and trace through an app chooser; recipient and subject are fixed fields, and
	 * only the chooser title and the no-client message can be localized by init.
	 */
	void reportViaEmail(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		
		// Recipient
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { toEmail });
		
        // Subject
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        
        // Email Message / Text
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, String.format(messageFormat, activityLog, stackTrace));
        
        // Configuring the content of the email		
		emailIntent.setType("message/rfc822");
		// message/rfc822 targets mail apps; if no activity matches it, or the query throws, the
		// type drops to text/plain so any text-sharing app can take it.
		try {
		    PackageManager pm = getPackageManager();
		    List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
		    // Fall back to plain text when no mail app handles rfc822
		    if (resInfo.size() == 0) {  
		    	emailIntent.setType("text/plain");
		    }
		} catch (Exception e) {
			emailIntent.setType("text/plain");
		}
		
		try {		    
        	startActivity(Intent.createChooser(emailIntent, actionStr));
        	// The crash screen closes only after the chooser has launched; if that fails it stays
        	// open so the user can still exit or restart.
        	finish();
        }catch (ActivityNotFoundException ex) {               	
        	Toast.makeText(this, noClientStr, Toast.LENGTH_SHORT).show();
        }
	}
}
