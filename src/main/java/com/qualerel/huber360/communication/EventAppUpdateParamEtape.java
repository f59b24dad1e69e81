/*
 * Update tagged ParamEtape that carries a single integer code for the step parameter.
 */
package com.qualerel.huber360.communication;

public class EventAppUpdateParamEtape extends EventAppUpdate
{
    public int mTypeParamEtape;

    public EventAppUpdateParamEtape(int nTypeParam)
    {
        super(EventAppUpdateType.EventAppUpdateType_ParamEtape);

        mTypeParamEtape = nTypeParam;
    }
}
