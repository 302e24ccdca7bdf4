/*
 * Lists the stages of account picking, inventory, metadata and report fetching or display.
 */
package com.google.adsensequickstart;

public enum AppStatus {
  NONE,
  GETTING_ACCOUNT_ID,
  FETCHING_INVENTORY,
  SHOWING_INVENTORY,
  FETCHING_METADATA,
  SHOWING_CUSTOM_CONFIG,
  FETCHING_REPORT,
  SHOWING_REPORT,
  FETCHING_SIMPLE_REPORT,
  PICKING_ACCOUNT
}
