/*
 * List that never scrolls but still lets a tap select a row. Move events are dropped, and a
 * release reaches the list only when it lands on the same row as the press. The row under the
 * press is kept in mPosition, set on down and read on up or cancel.
 */
package com.velnono.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollDisabledListView extends MyListView
{
    /**
     * Row under the last down event, or INVALID_POSITION when the press hit no row.
     */
    private int mPosition = 0;

    public ScrollDisabledListView( Context context )
    {
        super( context );
    }

    public ScrollDisabledListView( Context context,
            AttributeSet attrs )
    {
        super( context, attrs );
    }

    public ScrollDisabledListView( Context context,
            AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev )
    {

        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        boolean result = true;
        switch ( action )
        {
            case MotionEvent.ACTION_DOWN:
                mPosition = pointToPosition( (int) ev.getX(), (int) ev.getY() );
                result = super.dispatchTouchEvent( ev );
                return result;
            case MotionEvent.ACTION_MOVE:
                // Move events are swallowed so the list never scrolls
                return result;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Press on row 2 and release on row 2, and the release passes on so the click
                // fires. Release on row 5 instead, and it is dropped.
                if ( pointToPosition( (int) ev.getX(), (int) ev.getY() ) == mPosition )
                {
                    return super.dispatchTouchEvent( ev );
                }
                else
                {
                    // The release never reaches the list, so the pressed look is cleared here.
                    setPressed( false );
                    invalidate();
                    return result;

                }
        }

        // Other actions, such as extra pointers going down or up, pass through unchanged.
        result = super.dispatchTouchEvent( ev );

        return result;
    }

}
