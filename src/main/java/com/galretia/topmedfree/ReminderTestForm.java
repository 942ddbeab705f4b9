/*
 * Manual check that inserts an active reminder whose take times are one, two and three minutes
 * ahead, then schedules its first alarm. It logs the new id and the times so the alarms can be
 * followed as they fire.
 */
package com.galretia.topmedfree;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class ReminderTestForm extends Activity{
	Calendar c = Calendar.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
            
        testAddReminder();
    }
    
    private void testAddReminder(){
    	
    	int drugid=1;
    	String dosage="5mg";
    	int activate=1;
    	
    	// An alarm is set only if the current time lies within start..end, so these fixed bounds
    	// decide whether anything fires.
    	long start=1326816000000L;
    	long end=1326902399000L;   //end date at same date time
    	long refill=1326902399000L;
    	
    	
    	
    	int times=1;  	
    	String takeTimes=getTakeTimes();
    	String sideEffect="se1";
    	
    	long id=SearchParams.addReminder(this, drugid, dosage, activate, start, end, refill, times, takeTimes, sideEffect);
    	    	
    	Log.v("AlarmTestForm","reminder id: "+id +", now:"+new Date().toString());
    	
    	// The id that addReminder returns is used to reload the stored reminder and schedule it.
    	ReminderAlarms.setNextAlert(this, id);
    }
    
    private String getTakeTimes(){
    	
		Date d=new Date();
		
		//shift to next one minute
		long tm1=d.getTime()+1000*60   ;
		
		//shift to next two minutes
		long tm2=d.getTime()+2*1000*60 ;
		
		//shift to next three minutes
		long tm3=d.getTime()+3*1000*60 ;
		
		Log.v("Test tm1" ,d.toLocaleString());
		Log.v("Test tm1" ,new Date(tm1).toLocaleString());
		Log.v("Test tm2" ,new Date(tm2).toLocaleString());
		Log.v("Test tm3" ,new Date(tm3).toLocaleString());
		
		// The millis values are joined with |, as the string stored in takeTimesStr; only their
		// clock times matter later.
		String takeTimes=tm1+"|"+tm2+"|"+tm3;
		
		return takeTimes;
    }
}
