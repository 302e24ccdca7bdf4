/*
 * Shows an AdSense report as a scrollable table: a header row of column names, then one row for
 * each report row. It then copies the first four cells of each row into four lists, passes them to
 * the ApplicationLoader singleton and finishes the host activity. All of this happens only when a
 * report controller has been set; otherwise onCreateView returns an empty scroll view. The
 * inventory controller must also be set, because its Inventory is read without a null check.
 * Separately, pubs fetches a fixed URL and logs the response body.
 */
package com.google.adsensequickstart;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.adsensequickstart.inventory.Inventory;
import com.google.api.services.adsense.model.AdsenseReportsGenerateResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

/**
 * Fragment to display report on text views.
 */
public class DisplayReportFragment extends Fragment {

  private UiController displayReportController;
  private UiController displayInventoryController;
  /**
   * These lists are rebuilt on every onCreateView that has a report, and index i in adData, adimp,
   * adClique and adGanho comes from the same report row whenever every row has at least four
   * cells.
   */
  ArrayList<String> adNome,adClique,adData,adimp,adGanho;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	  ScrollView sv = new ScrollView(getActivity());
	  TableLayout tl = new TableLayout(getActivity());
	  sv.addView(tl);
	  if (displayReportController != null) {
          AdsenseReportsGenerateResponse response = displayReportController.getReportResponse();
		  TableLayout.LayoutParams tableRowParams=
				  	new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		  tableRowParams.setMargins(10, 10, 10, 10);

		  TableRow.LayoutParams tvParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		  tvParams.setMargins(10,10, 10, 10);

		  List<AdsenseReportsGenerateResponse.Headers> headers = response.getHeaders();
		  TableRow tr = new TableRow(getActivity());
		  tl.addView(tr);
		  adNome = new ArrayList<String>();
		  adClique = new ArrayList<String>();
		  adData = new ArrayList<String>();
		  adimp = new ArrayList<String>();
		  adGanho = new ArrayList<String>();
		  for(AdsenseReportsGenerateResponse.Headers header : headers) {
			  TextView tv = new TextView(getActivity());
			  tv.setText(header.getName());
			  tr.setLayoutParams(tableRowParams);
			  tr.addView(tv);

		  }

		  // Rows can be null or empty, which leaves only the header row and empty lists.
		  if (response.getRows() != null && !response.getRows().isEmpty()){
			  for (List<String> row : response.getRows()){
		      TableRow trow = new TableRow(getActivity());
			  tl.addView(trow);
		      // Position of the cell within its row: for a row of five cells, cells 0 to 3 go to
		      // adData, adimp, adClique and adGanho in turn, and the fifth is only shown.
		      int conta = 0;
		      for (String cell : row){

			      TextView tv = new TextView(getActivity());
				  if(conta==0){
					  adData.add(cell);
				  }else if(conta==1) {
					  adimp.add(cell);
				  }else if(conta==2) {
					  adClique.add(cell);
				  }else if(conta==3){
					  adGanho.add(cell);
				  }
		          conta++;
		          tv.setText(cell);
		          trow.addView(tv);
				  tv.setLayoutParams(tvParams);
				  tv.setPadding(15,5,15,5);
				  tv.setBackgroundColor(Color.WHITE);
			  }
          }
		  }
        	FileLog.e("ADSENSE","********* TAMANHO: "+String.valueOf(adNome.size()));
		  // The lists are passed on only after the table is filled, so a report with no rows
		  // passes on empty lists.
		  ApplicationLoader.getInstance().setAdClique(adClique);
		  ApplicationLoader.getInstance().setAdData(adData);
		  ApplicationLoader.getInstance().setAdImp(adimp);
		  ApplicationLoader.getInstance().setAdGanho(adGanho);

		  Inventory inventory = displayInventoryController.getInventory();
		  for (String accountId : inventory.getAccounts()) {
			  for (String adClient : inventory.getAdClients(accountId)) {
				  for (String adUnitID : inventory.getAdUnits(adClient)) {

				  }
				  for (String customChannelId : inventory.getCustomChannels(adClient))

				  {

				  }
			  }
		  }
		  // The activity is finished right after the lists are passed on, so the table is shown
		  // only until the activity closes.
		  getActivity().finish();
      }
	  return sv;

  }

  public void setUIController(UiController uiController) {
    displayReportController = uiController;
  }
  public void setUIControllerInvent(UiController uiControllerInvent){
	  displayInventoryController = uiControllerInvent;
  }

  public void pubs(){
	  AsyncHttpClient client = new AsyncHttpClient();
	  String url = "http://ads.example/admob/googleads-adsense-examples/php-clientlib-1.x/v1.x/adsense-sample.php";

	  // Decoding errors in onSuccess are swallowed and onFailure does nothing, so the log is the
	  // only sign of the result.
	  client.get(getActivity(), url, new AsyncHttpResponseHandler() {
		  @Override
		  public void onStart() {
			  // called before request is started
		  }

		  @Override
		  public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			  // called when response HTTP status is "200 OK"
			  try{
				  String str = new String(response, "UTF-8");
				  FileLog.e("ADSENSE", str);
			  }catch (Exception e){}

		  }

		  @Override
		  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			  // called when response HTTP status is "4XX" (eg. 401, 403, 404)
		  }
	  });
  }
}
