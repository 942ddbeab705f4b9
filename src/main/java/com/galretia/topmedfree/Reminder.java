/*
 * Holds one medication reminder row and works out the notification texts and the next wall-clock
 * moment an alarm should fire. The take times are stored as a delimited string, and getTakeTimes
 * turns them into longs. CalAlertTime keeps only the clock time of each one, places it on today's
 * date and picks the first that is still ahead. Failing that, it falls back to the first time
 * tomorrow while tomorrow is within the end bound. A result of 0 means no alarm, either because
 * the reminder is inactive or because no time qualifies.
 */
package com.galretia.topmedfree;

import android.content.Context;

import com.galretia.util.Utility;

import java.util.Date;

public class Reminder {

	private int reminderId;
	private int drugId;
	private String drugName;
	private String dosage;
	private int activate;
	private long start;
	private long end;
	private long refill;
	private String takeTimesStr;
	private String sideEffect;
	
	public Reminder(int reminderId, int drugId, String dosage, int activate, 
			long start, long end, long refill, int times, 
			String takeTimesStr,String sideEffect){
		this.reminderId=reminderId;
		this.drugId=drugId;
		this.dosage=dosage;
		this.activate=activate;
		this.start=start;
		this.end=end;	
		this.refill=refill;
		this.takeTimesStr=takeTimesStr;		
		this.sideEffect=sideEffect;	
	}
	
	public int getReminderId(){	return reminderId;}
	public int getDrugId(){	return drugId;}
	
	/**
	 * The name is looked up once and cached, so later calls return the cached name whatever drugid
	 * they pass.
	 */
	public String getDrugName(Context ctx,int drugid){
		if(drugName==null)
			drugName=SearchParams.getDrugName(ctx,drugid);
		return drugName;}
	public String getDosage(){	return dosage;}
	public String getSideEffect(){	return sideEffect;	} 	
	/**
	 * The flag is an int, and only the value 1 counts as active; 0 or any other value is inactive.
	 */
	public static boolean isActivate(int activate){ return activate==1?true:false;}
	
	public String getTitle() {
		return "iPharmacy Reminder";
	}
	public String getLabel(Context ctx) {
		return "iPharmacy reminds you to take medicines!";
	}
	public String getMessage(Context ctx) {
		String message="It's time to take medicines!";		
		// The drug name goes through Utility.getDisplayStringByLength with a limit of 100 before
		// it is added.
		message+="\n\nDrug Name: "+Utility.getDisplayStringByLength(getDrugName(ctx,drugId),100);
		// The Dosage line is added only when a dosage is present, so a null or empty dosage leaves
		// it out of the message.
		if(dosage!=null && dosage.length()>0)
			message+="\n\nDosage: "+dosage;
		
		return message;
	}

	public String getRefillTitle() {
		return "iPharmacy Refill Reminder";
	}
	public String getRefillLabel() {
		return "iPharmacy reminds you to refill your medications!";
	}
	public String getRefillMessage(Context ctx) {
		String message="Please note that it's time to refill your medications!";		
		message+="\n\nDrug Name: "+Utility.getDisplayStringByLength(getDrugName(ctx,drugId),100);
		if(dosage!=null && dosage.length()>0)
			message+="\n\nDosage: "+dosage;
		
		return message;
	}
	/**
	 * Utility splits the stored string into an array and converts each element to a long; only the
	 * clock time of each value is used later.
	 */
	public long[] getTakeTimes(){
		return Utility.arrayStringToLong(Utility.splitStringToArray(takeTimesStr));		
	}
	
	public String getNextAlert(){		
		Date d=new Date(getNextAlertTime());		
		return d.toLocaleString();
	}
	
	/**
	 * Returns 0 for an inactive reminder, which setNextAlert treats as a request to cancel the
	 * dose alarm.
	 */
	public long getNextAlertTime(){
		long alertTime=0;
		if(isActivate(activate)){
			CalAlertTime cal=new CalAlertTime(this.start,this.end,getTakeTimes());		
			alertTime=cal.calNextAlertTime();
		}
		
		return alertTime;
	}
	
	public long getNextRefillAlertTime(){
		long refillAlertTime=0;
		if(isActivate(activate)){
			
			Date d=new Date();
			
			long now=d.getTime();
			
			// The refill instant is used only while it is strictly in the future; once it has
			// passed the result is 0, and the refill alarm is cancelled.
			if(refill>now)
				refillAlertTime=refill;		
		}
		
		return refillAlertTime;
	}
	
	/**
	 * Computes one next alert time from a start and end window and a set of daily take times.
	 */
	static class CalAlertTime{
		long start;
		long end;
		long[] otimes;
		
		CalAlertTime(long start, long end, long[] otimes){
			this.start=start;
			this.end=end;
			this.otimes=otimes;
					
		}
		
		public long calNextAlertTime() {
			long alertTime=0;
			// Outside the inclusive start..end window the result stays 0, so no dose alarm is set.
			if(isValidDate(start, end)){
				Date now=new Date();
				String date=Utility.getDateStr(now);				
				long[] todayAlertTimes=convertToActualTimes(otimes, date);
				
				// Scans today's converted times in stored order and takes the first one that is
				// later than now.
				alertTime=getAlertTime(todayAlertTimes);
				
				//get tomorrow
				if(alertTime==0){
					long tommorrow=Utility.getTommorrow(now);
					// The value Utility.getTommorrow gives for now must not exceed end; otherwise
					// the result stays 0.
					if(tommorrow <=end){
						Date todayFirstAlertTime=new Date(todayAlertTimes[0]);
						// For take times 08:00 and 20:00 checked at 21:00, no value today is
						// ahead, so the result is Utility.getTommorrow applied to today's 08:00.
						alertTime=Utility.getTommorrow(todayFirstAlertTime);					
					}
				}
			}
		
			return alertTime;
		}		
		
		private boolean isValidDate(long start, long end){
			long now=new Date().getTime();
			
			// Both bounds are inclusive, so an instant exactly equal to start or end still counts
			// as valid.
			return start<=now && now<=end;			
		}	
		
		private long getAlertTime(long[] times){
			long alerTime=0;
			long now=new Date().getTime();
			for(long t:times){
				if(now<t){
					alerTime=t;
					break;
				}	
			}
			return alerTime;
		}
		
		private long[] convertToActualTimes(long[] times, String date){
			long[] actualTimes=new long[times.length];
			for(int i=0;i<times.length;i++)
				actualTimes[i]=convertToActualTime(times[i],date);
			
			return actualTimes;
		}
		
		/**
		 * Utility.getTimeStr reduces the stored value to its clock time. That is joined to date
		 * with the seconds fixed at 00 and parsed back to millis, so the stored value's own day is
		 * discarded.
		 */
		private long convertToActualTime(long time, String date){
			
			String hhmm=Utility.getTimeStr(time);
			String timeFormat=date+" "+hhmm+":00";
			
			return Utility.getDateTimeInMillis(timeFormat);
		}
		
		
	}

}
