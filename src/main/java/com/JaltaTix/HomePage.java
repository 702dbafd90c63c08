/*
 * Runs the home screen: it sets the action bar title and balance, fills a grid of menu items and
 * opens the page whose label the user taps, usually finishing itself. While the page is resumed, a
 * local broadcast receiver on "home_bal_update" updates the static footer ticker, or the balance
 * subtitle through updateBalance. On creation, the user and retailer levels from AppConfig decide
 * which startup requests run (news, service list, member list, version check). Later, in
 * onCreateOptionsMenu, the same levels decide which options menu appears. Network results are read
 * from AppConfig's shared response status and message, with status "0" treated as success.
 */
package com.JaltaTix;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JaltaTix.adapter.ImageItemAdapter;
import com.JaltaTix.crash.CrashReporter;
import com.norvalia.AppConstants;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.AppDatabaseHelper;
import com.norvalia.LoginPage;
import com.norvalia.beans.AppConfig;
import com.norvalia.beans.OperatorService;
import com.norvalia.beans.CustomerProfile;
import com.norvalia.beans.MenuCategory;
import com.norvalia.interfaces.MemberListListener;
import com.norvalia.callbacks.NewsCallback;
import com.norvalia.callbacks.ResultCallback;
import com.norvalia.callbacks.ServiceListCallback;
import com.norvalia.callbacks.TopupRequestListCallback;
import com.norvalia.request.MemberListRequest;
import com.norvalia.request.NewsRequest;
import com.norvalia.request.OperatorListRequest;
import com.norvalia.request.TopupReportRequest;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.EcommNavigator;

import java.util.ArrayList;

/** home page of application
 */
public class HomePage extends BaseActivity implements ResultCallback
{
	GridView gridView;

	static String appVersion;

	AppDatabaseHelper dbHelper;
	/**
	 * Handles "home_bal_update" broadcasts. One intent may carry both a news update and a balance
	 * update, so the two extras are checked independently rather than as alternatives.
	 */
	private BroadcastReceiver balanceReceiver = new BroadcastReceiver() 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getBooleanExtra("isNews", false))
			{
				footerText.setText(intent.getStringExtra("news"));
			}

			if(intent.getBooleanExtra("isBal", false))
			{
				// The isNotification extra makes updateBalance show the notification balance
				// instead of the stored one.
				updateBalance(context, intent.getBooleanExtra("isNotification", false));
			}
		}
	};
	/**
	 * Opens Transaction Status Page
	 */
	private void openTransactionStatus()
	{
		// Finishing after startActivity takes the home page off the back stack.
		Intent i= new Intent(HomePage.this, TransactionStatus.class);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		startActivity(i);
		finish();
	}
	

	/** Updates the balance shown on the action bar
	 * 
	 * @param context context used to load the balance label
	 * @param showNotify show the balance received with a notification
	 */
	public void updateBalance(Context context, boolean showNotify)
	{
		// Builds a white HTML subtitle from the bal label and AppConfig values, and does nothing
		// while the action bar is unset. For wallet type 2, the balance has two parts split at the
		// first '|'. With "100.00|50.00" the subtitle reads label + ": 100.00|50.00". With
		// showNotify and a notification balance of "75.00" it reads label + ": 75.00|50.00",
		// keeping only the second stored part.
		try
		{
			if(actionBar != null)
			{
				balanceText = AppConfig.getBalance();
				
				if(AppConfig.getWalletCount() == 2)
				{
					if(showNotify)
					{
					 actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + context.getResources().getString(R.string.bal) + ": " + AppConfig.getNotificationBalance() + "|" + balanceText.substring(balanceText.indexOf("|") + 1) + "</font>"));
					}
					else
					{
					 // If the text has no '|', indexOf returns -1 and substring(0, -1) throws. The
					 // catch below logs that and shows the error toast.
					 actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + context.getResources().getString(R.string.bal) + ": " + balanceText.substring(0, balanceText.indexOf("|")) + "|" + balanceText.substring(balanceText.indexOf("|") + 1) + "</font>"));
					}
				}
				else
				{
					// Other wallet types show a single value: either the notification balance or
					// the whole stored balance text.
					if(showNotify)
					{
					 actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.bal) + ": " + AppConfig.getNotificationBalance() + "</font>"));
					}
					else
					{
					 actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.bal) + ": " + balanceText + "</font>"));
					}
				}
			}
		} catch(Exception ex)
        {
			ex.printStackTrace();
			Crashlytics.logException(ex);
        	Toast.makeText(HomePage.this, "HomePage " + getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
        }
	}
	
	ImageItemAdapter gridAdapter;
	RelativeLayout rootLayout;
	/**
	 * These are static so that the receiver and updateBalance reach the views and balance of the
	 * HomePage instance created last.
	 */
	static TextView footerText;
	static ActionBar actionBar;
	static String balanceText;
	/**
	 * Requests the top-up request list and opens TopupRequestList only when the shared response
	 * status is "0"; any other status shows the server message as an error. The quoted names tell
	 * the request which response fields to read. The list handed to onSuccess is not used here.
	 * Without a network connection, only an alert is shown.
	 */
	public void loadTopupRequestList(final HomePage activity)
	{
		try 
		{
			if(isNetworkConnected(activity))
			{
    	 	 		TopupReportRequest ordRequest = new TopupReportRequest(activity,
    	 	 				new TopupRequestListCallback() 
   					{		

						@Override
						public void onSuccess(ArrayList<MenuCategory> MemList) {
							if(AppConfig.getResponseStatus().equals("0"))
    	 		            {
								Intent i = new Intent(activity, TopupRequestList.class);
								overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
								startActivity(i);
								finish();
    	 		            }
    	 		            else
    	 		            {
							    BasePage.showAlertDialog(activity, AppConfig.getResponseMessage(), R.drawable.error);
    	 		            }
						}

						
				  
				    }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER", "DISCRS", "ORDERDATE", "WT", "WTN");
					ordRequest.start("GetTopupRequestList");
			}
			else
			{
				BasePage.showAlertDialog(activity, getResources().getString(R.string.checkinternet), R.drawable.error);
			}
		} catch(Exception ex)
        {
			ex.printStackTrace();
			Crashlytics.logException(ex);
        }
	}
	/**
	 * Called through ResultCallback. On status "0" it requests a fresh balance with
	 * sendBalanceUpdate, then shows the server message in a dialog. Otherwise it shows the message
	 * as an error alert.
	 */
	@Override
	public void onCancel() 
	{
		if(AppConfig.getResponseStatus().equals("0"))
		{
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		 alertDialog.setTitle(R.string.app_name);
		 alertDialog.setMessage(AppConfig.getResponseMessage());
		 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	         @Override
	         public void onClick(DialogInterface dialog, int which) 
	         {
	        	 dialog.dismiss();
	         }
	        });
		 
		 sendBalanceUpdate(this, false);
		 alertDialog.show();
		}
		else
		{
        	BasePage.showAlertDialog(this, AppConfig.getResponseMessage(), R.drawable.error);
		}
		
	}
	
	/**
	 * An open navigation drawer is closed first. Otherwise the user must confirm exiting, and
	 * confirming logs out rather than just finishing.
	 */
	@Override
	public void onBackPressed() 
	{
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage("Do you want to exit?");
			alertDialog.setNegativeButton(android.R.string.no, null);
			alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
					logout(HomePage.this);
				}
			});
			alertDialog.create().show();
		}
        
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		
		// The instanceof check installs the crash handler once per process, so later activities do
		// not replace it with another instance.
		if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
			}
		
		actionBar = getSupportActionBar();
        assert actionBar != null;
		Drawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.statusBarColor));
		actionBar.setBackgroundDrawable(colorDrawable);
    	String display = AppConfig.getUserId();
    	balanceText = AppConfig.getBalance();
    	actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + display + "</font>")); 
        // Passes showNotify as false, so the first subtitle comes from the stored balance rather
        // than a notification value.
        updateBalance(this, false);
		enableNetworkReceiver(this);

		dbHelper = new AppDatabaseHelper(this);
		
		// onPause unregisters this receiver and onResume registers it again.
		registerLocalReceiver(this, balanceReceiver, "home_bal_update");
		
		appVersion = "1.1";

		 gridView= (GridView)findViewById(R.id.gridView1);
		 rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
	
		footerText = (TextView) findViewById(R.id.home_foter);
		// A marquee only scrolls on a selected, single-line TextView, so both settings are needed
		// for the news ticker to move.
		footerText.setSelected(true);
		footerText.setSingleLine(true);

		// newsText is the static BaseActivity field that the footer's news request also writes.
		footerText.setText(newsText);


		try
		{
			// Levels are parsed only when both strings are non-empty; otherwise AppConstants keeps
			// its earlier values. A non-numeric value is caught below and shown as a toast. If
			// only the retailer level fails to parse, the user level has already been updated.
			if(!AppConfig.getMemberLevel().equalsIgnoreCase("")  && !AppConfig.getRetailerLevel().equalsIgnoreCase(""))
			{
				AppConstants.memberLevel =  Integer.parseInt(AppConfig.getMemberLevel());
				AppConstants.maxLevel =  Integer.parseInt(AppConfig.getRetailerLevel());
			}
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
			Toast.makeText(HomePage.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
		}


		try
		{
			// A user whose level is at or above the retailer level takes this branch and loads the
			// service list; lower levels load their member list instead. For example, user level 3
			// with retailer level 3 takes this branch, and user level 2 takes the other.
			if( AppConstants.memberLevel >= AppConstants.maxLevel)
			{
				//display news and balance upadte notification only once on login
				if(retailerStartupPending)
				{
					// retailerStartupPending is cleared after this pass, so these startup requests run once;
					// a later HomePage created while the flag stays false skips them.
					fetchNews(this);

					// The operator table is emptied and then queried. Only a null or empty result
					// starts the GetServiceList request.
					dbHelper.clearTable(AppDatabaseHelper.operatorListTable);
					Cursor c = dbHelper.queryTable(AppDatabaseHelper.operatorListTable);
					if(c!=null && c.getCount() > 0)
					{

					}
					else
					{
						//get service list and operator list if table(operatorListTable) doesn't have any
						new OperatorListRequest(this, new ServiceListCallback()
						{

							@Override
							public void onSuccess(ArrayList<OperatorService> operatorList)
							{
							}
						},"SERVICEID","SERVICENAME","SMSCODE","SERVICETYPE","SERVICEMODE","OPERATORID", true).execute("GetServiceList");
					}
					if(c!=null)
					{
						c.close();
					}
			    	checkAppVersion(this, appVersion);
					retailerStartupPending = false;
				}

				// Menu items must exist before the grid adapter is built below. When the static
				// list is null, the login page's maps and theme items are loaded first.
				if(AppConstants.menuItems == null)
				{
					LoginPage.initMaps();
					LoginPage.loadThemeItems();
				}
			}
			else
			{
				//display news and balance upadte notification only once on login
				if(memberStartupPending)
				{
					// Same once-only pattern, keyed on memberStartupPending, which is cleared after the
					// member list and version check start.
					fetchNews(this);

					try
					{
						//get member list
						MemberListRequest mlReq = new MemberListRequest(this, new MemberListListener() 
						{
							@Override
							public void onMemberListLoaded(ArrayList<CustomerProfile> MemList) 
							{

							}
						}, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");      
						// The callback ignores the returned list; this call only starts the member
						// list request.
						mlReq.loadMemberList("GetMemberList");
					}catch(Exception ex)
					{
						ex.printStackTrace();
						Crashlytics.logException(ex);
					}

					checkAppVersion(this, appVersion);
					memberStartupPending = false;
					
				}

				if(AppConstants.menuItems == null)
				{
					LoginPage.initMaps();
					LoginPage.loadThemeItems();
				}
			}


		} catch(Exception ex)
		{
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}

		// The adapter uses the static menuItems as prepared above.
		gridAdapter=new ImageItemAdapter(this, R.layout.gridview_row, AppConstants.menuItems);
        gridView.setAdapter(gridAdapter);
        
        
        // Dispatch goes by the label text in the tapped cell, compared with string resources.
        // Changing a label resource therefore changes which branch it hits, and a label that
        // matches nothing does nothing. Most branches start a page and finish the home page.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		   {


				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{

					// Each cell is cast to RelativeLayout and its item_text label is read. A cell
					// of any other view type would throw ClassCastException here.
					String item = ((TextView) ((RelativeLayout) view).findViewById(R.id.item_text)).getText().toString();
					//Open PostPaid
					if(item.equals(getResources().getString(R.string.lbl_postpaid)))
					{
						Intent intent = new Intent(HomePage.this, Postpaid.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent);
						finish();
					}
					//Open PrePaid
					else if(item.equals(getResources().getString(R.string.lbl_prepaid)))
					{
						Intent intent = new Intent(HomePage.this, Prepaid.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent);
						finish();
					}
					//Open DTH Page
					else if(item.equals(getResources().getString(R.string.lbl_dth)))
					{
						Intent intent = new Intent(HomePage.this, DTH.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent);
						finish();
					}

					//Reports
					else if(item.equals(getResources().getString(R.string.txt_reports)))
					{
						Intent intent2 = new Intent(HomePage.this,ReportList.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent2);
						finish();
					}
					//Complaint
					else if(item.equals(getResources().getString(R.string.txt_complaint)))
					{
						Intent intent3 = new Intent(HomePage.this,ComplaintRegister.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent3);
						finish();
					}
					//Member Debit
					else if(item.equals(getResources().getString(R.string.txt_mdebit)))
					{
						Intent intent8 = new Intent(HomePage.this, memberdebit.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent8);
						finish();
					}

					//Complaint Status
					else if(item.equals(getResources().getString(R.string.txt_complaint_status)))
					{
						Intent intent4 = new Intent(HomePage.this,ComplaintStatus.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent4);
						finish();
					}
					//Registration 
					else if(item.equals(getResources().getString(R.string.txt_Registration)))
					{
						Intent intent5 = new Intent(HomePage.this,Registration.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent5);
						finish();
					}
					//Topup
					else if(item.equals(getResources().getString(R.string.txt_topup)))
					{
						Intent intent6 = new Intent(HomePage.this,TopupTransfer.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent6);
						finish();
					}
					//Vocher
					else if(item.equals(getResources().getString(R.string.txt_voucher)))
					{
						Intent intent9 = new Intent(HomePage.this,VoucherEntry.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent9);
						finish();
					}
					//Transaction Status
					else if(item.equals(getResources().getString(R.string.trnstatus)))
					{
						openTransactionStatus();
					}
					//Vocher Summary
					else if(item.equals(getResources().getString(R.string.txt_vouchersummary)))
					{
						Intent intent10 = new Intent(HomePage.this,VoucherReportsInput.class);
						// Passes "Homepage" under activity_name for the voucher report input page
						// to read.
						intent10.putExtra("activity_name", "Homepage");
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent10);
						finish();
					}
					//Offline Services
					else if(item.equals(getResources().getString(R.string.offlineservices)))
					{
						Intent intent11 = new Intent(HomePage.this,OfflineServicesOption.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent11);
						finish();
					}
					//Settings
					else if(item.equals(getResources().getString(R.string.setting)))
					{
						Intent intent12 = new Intent(HomePage.this,settingList.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent12);
						finish();
					}
					//TopupRequest
					else if(item.equals(getResources().getString(R.string.topuprequest)))
					{
						Intent intent13 = new Intent(HomePage.this,TopupRequest.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent13);
						finish();
					}
					//Chat
					else if(item.equals(AppConfig.getChatLabel()))
					{
						Intent intent14 = new Intent(HomePage.this,Chat_main_Activity.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent14);
						finish();
					}
					//Redeem
					else if(item.equals(getResources().getString(R.string.redeem)))
					{
						// Redeem opens a dialog over the home page instead of a new activity, so
						// the home page is not finished.
						FragmentManager frgmentManager = getFragmentManager();
						RedeemDiscountDialog dlgRedeemDiscount = new RedeemDiscountDialog();
						dlgRedeemDiscount.show(frgmentManager, "dialog");
					}
					//Topup Request List
					else if(item.equalsIgnoreCase(getResources().getString(R.string.topuprequestlist)))
					{
						loadTopupRequestList(HomePage.this);
					}
					//Coming soon Bus
					else if(item.equals(getResources().getString(R.string.bus_st)))
					{
						// These entries only show a short "Coming Soon" snackbar anchored on the
						// root layout.
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//Coming soon Bus Private
					else if(item.equals(getResources().getString(R.string.bus_private)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//DTH Activation
					else if(item.equals(getResources().getString(R.string.dth_activation)))
					{
						Intent intent15 = new Intent(HomePage.this,DTHActivation_connection.class);
						overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						startActivity(intent15);
						finish();
					}
					//Filght Booking
					else if(item.equals(getResources().getString(R.string.flightbooking)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//Hotel Booking
					else if(item.equals(getResources().getString(R.string.hotelbooking)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//Money Tranfer
					else if(item.equals(getResources().getString(R.string.mtransfer)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//IRCTC Booking
					else if(item.equals(getResources().getString(R.string.irctc_booking)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//Movie Booking
					else if(item.equals(getResources().getString(R.string.movie_booking)))
					{
						Snackbar.make(rootLayout, "Coming Soon", Snackbar.LENGTH_SHORT).show();
					}
					//Ecommerce
					else if(item.equals(getResources().getString(R.string.ecommerce)))
					{
						// Ecommerce is opened through EcommNavigator, and the home page is not
						// finished here.
						EcommNavigator.openHomePage(HomePage.this);
					}

				}
		   });
		
		//Clicking the news ticker loads the full news list
        footerText.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) 
            {
                try
                {
                	// Without a network connection the click does nothing and shows no alert.
                	if(BasePage.isNetworkConnected(HomePage.this))
                	{
	                	NewsRequest newsReq = new NewsRequest(HomePage.this, new NewsCallback()
	                   {
	
							@Override
							public void onSuccess(String newsBody)
							{
								// The progress dialog shown before execute is dismissed first,
								// whatever the status.
								BasePage.dismissProgressDialog();
								if(AppConfig.getResponseStatus().equals("0"))
								{									
									// Stores the body in the shared static newsText before the
									// ticker page opens.
									BaseActivity.newsText = newsBody;
									Intent nw = new Intent(HomePage.this, NewsTickerActivity.class);
									overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
									startActivity(nw);
									finish();
								}
								else 
								{
									try {
										BasePage.showAlertDialog(HomePage.this, AppConfig.getResponseMessage(), R.drawable.error);
									}catch(NullPointerException e)
									{
										e.printStackTrace();
									}catch(Exception e)
									{
										e.printStackTrace();
									}
								}
							}
	                	   });

	                	    // Shown before execute, so the callback's dismiss has a dialog to
	                	    // close.
	                	    BasePage.showProgressDialog(HomePage.this);
	                	    newsReq.execute("GetNewsList");
                	}
                	
                } catch (Exception e) 
				{
					e.printStackTrace();
					Crashlytics.logException(e);
				}
            }
        });
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{

		MenuInflater menuInflater =   getMenuInflater();
		// Uses the same level comparison as onCreate: retailer-level users get menu_rt, others
		// menu_signout.
		if( AppConstants.memberLevel >= AppConstants.maxLevel)
		{
			menuInflater.inflate(R.menu.menu_rt, menu);
		}
		else
		{
			menuInflater.inflate(R.menu.menu_signout, menu);
		}
		menuInflater.inflate(R.menu.menu_home, menu);
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Both menus route here. action_recharge_status fetches the last recharge, action_signout
		// logs out, the home menu's items open the notifications and the contact details, and any
		// other item is consumed with no action.
		switch (item.getItemId()) {
		case R.id.action_recharge_status:
			fetchLastRecharge(this);
			break;
	       case R.id.action_signout:
	    	   logout(this);
	         break;
	       case R.id.action_notification:
	    	   startActivity(new Intent(this, NotificationList.class));
	         break;
	       case R.id.action_contactus:
	    	   startActivity(new Intent(this, ContactUs.class));
	         break;

	      default:
	         break;
	      }
		
		return true;
	}
	
	@Override
	protected void onPause() {
		// Unregistering here stops balance and news broadcasts from reaching a paused page. The
		// progress dialog is closed so it does not outlive the pause.
		unregisterLocalReceiver(this, balanceReceiver);
		dismissProgressDialog();
		super.onPause();
	}
	@Override
	protected void onResume() {
		registerLocalReceiver(this, balanceReceiver, "home_bal_update");
		super.onResume();
		// The version check runs on every resume, not only at login, and runs after the receiver
		// is registered again.
		checkAppVersion(this, appVersion);
	}
}
