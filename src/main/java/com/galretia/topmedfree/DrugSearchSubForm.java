/*
 * Lists the drug products for one name or ingredient and pages in more rows as the user scrolls
 * near the end. The launching intent supplies "nameingredid", which picks the query through
 * SearchParams, and "addBuiltInDrug", which switches what a tap does. One choice confirms, adds
 * the drug to the MyMeds favourites and returns result 999 to the caller. The other opens
 * SectionDetailView for that drug. The adapter is created in onCreate and closed in onDestroy.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

public class DrugSearchSubForm extends TMActivity 
						       implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener 
{
    ListView mResList;
    
    SearchListAdapter mAdapter;
    int nameingredid;
    Button btnEdit;
    boolean bEdit = false;
    boolean addBuiltinDrug;
        
    @Override
    public void onCreate(Bundle icicle)
     {
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        this.setContentView(R.layout.drug_search_sub_form);      
        
        super.onCreate(icicle);    
       
        // The launching intent must carry extras; a missing "nameingredid" reads as 0 and a
        // missing "addBuiltInDrug" as false.
        Bundle b = this.getIntent().getExtras();
        nameingredid = b.getInt("nameingredid");
        addBuiltinDrug = b.getBoolean("addBuiltInDrug");
        
        mResList = (ListView)this.findViewById(R.id.prod_list);
  
        mAdapter = getAdapter();
        mResList.setAdapter(mAdapter);
        
        mResList.setOnScrollListener(this);
        mResList.setOnItemClickListener(this);
        mResList.setTextFilterEnabled(true);
        setAds();
    }
    
    
    public String getTrackerPagePath()
    {
    	return "/DrugSearch";   	
    }
   
    
    @Override
    public void onDestroy() 
    {      
    	super.onDestroy();
    	// closeAll runs after the superclass teardown and releases the adapter's resources once
    	// the list is no longer needed.
    	mAdapter.closeAll();
    }
  

    public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		if(position >= 0)
		{
			// Rows come from a cursor, so the item at a position is the cursor moved to that row;
			// both values are copied into finals because the dialog listener below reads them
			// after this method has returned.
			Cursor c = (Cursor) parent.getItemAtPosition(position);
			final int drugid = c.getInt(0); //drugid
			final String drugname = c.getString(1); //drugname
			
			//If adding a drug into favourite.
			if(addBuiltinDrug)
			{
				AlertDialog alertDialog = 
					new AlertDialog.Builder(this).create();
				
				alertDialog.setTitle("Add drug!");
				
				String message = 
					String.format("Want to add %s into MyMeds list?", 
							drugname);
				
				alertDialog.setMessage(message);
				
				//Add a drug.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
						"Okay", 
						new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int button)
								{		
									tracker.trackEvent("Drugs", // Category
		                					"Drug search", // Action
		                					"Add drug", // Label
		                					0); // Value
				
									String url = String.format("mode=AddMyMeds&med=%d", drugid);
									trackUrl(url);
									
									SearchParams.addFavoriteDrug(DrugSearchSubForm.this, drugid);
									
									// After the favourite is stored, result code 999 with a
									// MyMedsForm intent goes back to the caller and this screen
									// closes, so the caller can react to the addition.
									Intent intent = new Intent(DrugSearchSubForm.this, MyMedsForm.class);
									setResult(999, intent);
									finish();
								}
								
							});
				
				
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
						"Cancel", 
						new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int button)
								{
									return;									
								}
								
							});
				
				alertDialog.show();
			}
			else
			{
				tracker.trackEvent("Drugs", // Category
	                    	"Drug search", // Action
	                    	"Display drug summary", // Label
	                    	0); // Value
			
				// Opens the detail view for the tapped drug, passing only its id.
				Intent intent = new Intent(this, SectionDetailView.class);
				intent.putExtra("drugid", drugid);
				startActivity(intent);
			}
		}
		
	}
		
    
    SearchListAdapter getAdapter()
    {
    	SearchParams params = SearchParams.getDrugSearchSubParams(this, nameingredid);
    	
    	SearchListAdapter	adapter = new DrugSearchSubAdapter(params);
    	return adapter;
    }
        
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// A scroll callback that reports no visible rows, as can happen before layout, is ignored.
		if(visibleItemCount > 0)
		{
			// Load the next page when nearing the end of a full list.
			if((firstVisibleItem + visibleItemCount + 10) > totalItemCount && totalItemCount >= SearchParams.PAGE_SIZE)
			{
				// Example: 10 rows visible from row 40 with 55 loaded gives 40+10+10=60 > 55, so
				// another page is requested once at least PAGE_SIZE rows are loaded; a list
				// shorter than PAGE_SIZE never pages.
				mAdapter.getMore();
			}
		}
		
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		 super.onConfigurationChanged(newConfig);
	}
}
