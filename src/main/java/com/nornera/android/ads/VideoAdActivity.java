package com.nornera.android.ads;

import in.ubee.api.ads.AdActivity;

/**
 * The ad activity of video ads: the same pages, under its own manifest entry (full-screen video
 * theme, landscape and portrait).
 */
public class VideoAdActivity extends AdActivity
{
}
