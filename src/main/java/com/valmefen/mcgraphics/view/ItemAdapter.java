/*
 * Base for list adapters whose rows are SpriteNode objects built by bindItem instead of Android
 * views, which is why getView throws. It forwards row clicks to the owning ListBase's click
 * listener and keeps a map of saved view state keyed by item id, so state follows an item rather
 * than a position.
 */
package com.valmefen.mcgraphics.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public abstract class ItemAdapter extends BaseAdapter
{

    private HashMap<Long, Bundle> savedStates;
    private ListBase listener;

    protected final void setListener( final ListBase listener )
    {
        this.listener = listener;
    }

    /**
     * Nothing happens when no list or no click listener is set; position and id are not passed on.
     */
    protected final void notifyItemClick( SpriteNode node, int position, long id )
    {
        if( listener != null )
        {
            ListBase base = listener;
            if( base.clickListener != null )
            {
                base.clickListener.onClick( node );
            }

        }
    }

    public boolean isSelectable()
    {
        return true;
    }

    /**
     * The map is created on the first save that returns a state; a later save for the same id
     * replaces the earlier one.
     */
    protected final void saveState( int position, SpriteNode view )
    {
        Bundle state = view.saveState();
        if( state != null )
        {
            if( savedStates == null )
            {
                savedStates = new HashMap<Long, Bundle>();
            }
            savedStates.put( getItemId( position ), state );
        }
    }

    /**
     * Restoring removes the saved bundle, so each saved state is applied at most once.
     */
    protected final void restoreState( int position, SpriteNode view )
    {
        if( savedStates != null )
        {
            long id = getItemId( position );
            Bundle state = savedStates.remove( id );
            if( state != null )
            {
                view.restoreState( state );
            }
        }
    }

    /**
     * Drops the map itself, so the next save creates a new one.
     */
    protected final void clearStates()
    {
        if( savedStates != null )
        {
            savedStates.clear();
            savedStates = null;
        }
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract long getItemId( int position );

    public abstract SpriteNode bindItem( int position, SpriteNode item );

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        throw new RuntimeException(
                "Don't call <getView(int position, View convertView, ViewGroup parent)>. You probably want <getView(int position, CgView convertView, CgView parent)> instead" );
    }

}
