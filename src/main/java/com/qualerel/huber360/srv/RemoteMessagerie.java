/*
 * String keys and the enumerated kinds of message used in remote messaging between the app and
 * machines.
 */
package com.qualerel.huber360.srv;

public class RemoteMessagerie {


    public static final String STR_MSG_TYPE = "MsgType";
    public static final String STR_INDEX_MACHINE = "IndexMachine";

    public enum MsgType{

        MsgType_Cnx,
        MsgType_LoginOK,
        MsgType_LoginCancel,
        MsgType_SeanceTerminee


    }
}
