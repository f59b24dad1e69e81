package com.qualerel.huber360.hotspot;

/**
 * One client found by a hotspot scan, as passed to FinishScanListener.
 */
public class ClientScanResult
{
}
