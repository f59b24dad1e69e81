package com.qualerel.huber360;

public final class BuildConfig{

	public static final boolean DEBUG = true;
}
