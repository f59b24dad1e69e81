package com.qualerel.huber360.util;

/**
 * Single-method callback interface; implementers put their reaction in Update.
 */
public interface Observer {

    void Update();

}
