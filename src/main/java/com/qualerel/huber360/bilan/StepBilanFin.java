/*
 * End-of-sequence step: it keeps the machine and its local bus when setMachine is called, and
 * drawing swaps the container's content for an idle layout. Every other step hook does nothing.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.qualerel.huber360.R;
import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;

import de.greenrobot.event.EventBus;

public class StepBilanFin implements  StepBilanStd {

    // Variables d'instances.
    private EventBus mLocalBus;
    private MachineItem mMachineItem;

    // !StepBilanStd
    public void setMachine(MachineItem machineItem) { 
        mMachineItem = machineItem;
        mLocalBus = mMachineItem.mLocalBus;
    }
    public void setBilan(SeanceBilanState seanceBilan) { }
    public void initialisation() {


    }

    public void garbage() {

    }
    public void ProcessEvent(EventMachineComUpdate evt) {

    }
    public void Draw(Context ctx, ViewGroup viewGrpContainer) {

        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without attaching, so the container can be cleared first and then given only
        // this view.
        ViewGroup rlDrawContent = ( ViewGroup ) inflater.inflate(R.layout.bilan_romberg_idle_layout, viewGrpContainer, false);

        viewGrpContainer.removeAllViews();
        viewGrpContainer.addView(rlDrawContent, 0);
    }
}
