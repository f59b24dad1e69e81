/*
 * Process-wide singleton holding one exercise position, starting at 0. setPosition and getposition
 * read and write the public field mExercicePosition, which callers may also access directly.
 */
package com.qualerel.huber360.protocole;

public class PositionMgr
{
    private static PositionMgr mPositionMgr = null;
    public long mExercicePosition = 0;

    private PositionMgr()
    {
    }

    public static synchronized PositionMgr getInstance()
    {
        if (mPositionMgr == null)
        {
            mPositionMgr = new PositionMgr();
        }
        return mPositionMgr;
    }

    public void setPosition(long pos)
    {
        mExercicePosition = pos;
    }

    public long getposition()
    {
        return mExercicePosition;
    }
}
