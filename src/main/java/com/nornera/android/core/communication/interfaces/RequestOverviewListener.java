/*
 * Receives a RequestOverview along with an Android Context to handle it with.
 */
package com.nornera.android.core.communication.interfaces;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;

public interface RequestOverviewListener 
{
	void handleRequestOverview(Context context, RequestOverview requestOverview);
}
