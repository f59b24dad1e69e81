/*
 * An empty target set whose count is TARGET_NULL (0); all behaviour comes from the base.
 */
package com.qualerel.huber360.db;

public class BoardTargetVoidInfos extends BoardTargetStdInfos
{
	public BoardTargetVoidInfos()
	{
		mNbTarget = TARGET_NULL;
	}
}
