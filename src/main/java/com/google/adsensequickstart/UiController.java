package com.google.adsensequickstart;

import android.view.View;

import com.google.adsensequickstart.inventory.Inventory;
import com.google.api.services.adsense.model.AdsenseReportsGenerateResponse;
import com.google.api.services.adsense.model.ReportingMetadataEntry;

import java.util.List;

/**
 * UI controller for dealing with UI interaction in the Activity and Fragment.
 */
public interface UiController {

  /**
   * Notifies the callback that the date has changed.
   */
  void setDate(int year, int month, int day, boolean startDate);
  
  /**
   * Notifies the callback that a date button has been clicked.
   */
  void onDateBtClicked(View view);

  /**
   * Callback for loading a report the callback should perform the actual request.
   *
   * @param dimensions A List of strings representing the dimensions to be queried against.
   * @param metrics A List of strings representing the metrics to be queried against.
   */
  void loadReport(List<String> dimensions, List<String> metrics);

  /**
   * @return The inventory of the user.
   */
  Inventory getInventory();

  /**
   * @return A list of ReportingMetadataEntry for the dimensions.
   */
  List<ReportingMetadataEntry> getDimensions();

  /**
   * @return A list of ReportingMetadataEntry for the metrics.
   */
  List<ReportingMetadataEntry> getMetrics();

  /**
   * @return The report response data structure.
   */
  AdsenseReportsGenerateResponse getReportResponse();
}
