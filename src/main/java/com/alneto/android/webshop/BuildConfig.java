package com.alneto.android.webshop;

public final class BuildConfig
{
	public static final boolean DEBUG = false;
}
