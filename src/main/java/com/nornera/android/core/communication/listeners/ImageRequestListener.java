/*
 * Callback for an image request: a Bitmap on success, a NorneRaAPIException on failure.
 */
package com.nornera.android.core.communication.listeners;

import android.graphics.Bitmap;

import com.nornera.android.core.exception.NorneRaAPIException;

public interface ImageRequestListener
{
	void onRequestFinished(Bitmap responseBitmap);

	void onRequestFailed(NorneRaAPIException error);
}
