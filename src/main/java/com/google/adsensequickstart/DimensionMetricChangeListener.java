package com.google.adsensequickstart;

/**
 * Listener for retrieving a selected dimension/metric.
 */
public interface DimensionMetricChangeListener {

  /**
   * Event for passing the selected dimension/metric for a given position from the retrieved list.
   *
   * @param position The position of the selected dimension/metric.
   * @param isDimension Whether the selected field is a dimension.
   * @param selected Whether it is selected.
   */
  void onSelected(int position, boolean isDimension, boolean selected);

}
