/*
 * Contract for one step of an assessment sequence: it receives the machine and the assessment
 * state, has setup and teardown hooks, handles machine events and draws itself into a given
 * container.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.view.ViewGroup;

import com.qualerel.huber360.communication.EventMachineComUpdate;
import com.qualerel.huber360.srv.MachineItem;
import com.qualerel.huber360.srv.SeanceBilanState;

public interface StepBilanStd {


    public void setMachine(MachineItem machineItem) ;
    public void setBilan(SeanceBilanState seanceBilan) ;
    public void initialisation() ;
    public void garbage() ;
    public void ProcessEvent(EventMachineComUpdate evt) ;
    public void Draw(Context ctx, ViewGroup viewGrpContainer) ;

}
