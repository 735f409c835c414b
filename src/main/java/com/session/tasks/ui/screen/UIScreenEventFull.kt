/*
 * Loads one task event by id through RequestEvent and lists its details, with an action button
 * pinned to the bottom. When the event arrives in onSetValue, it is stored and the nav-shell icons
 * are rebuilt. The button's label, visibility and click target are then chosen from the event's
 * open flag and type checks. A closed AC event leads to results, an open one to calling or
 * contacts, and an AB event to the close screen.
 */
package com.session.tasks.ui.screen

import android.content.Context
import android.view.View
import com.session.core.Events
import com.session.core.extensions.click
import com.session.core.ui.BaseRequestScreen
import com.session.core.ui.shell.DataShellIcon
import com.session.core.ui.shell.nav.IScreenGetUrl
import com.session.core.ui.shell.nav.searchNavShell
import com.session.tasks.TaskDrawableIds
import com.session.tasks.api.RequestEvent
import com.session.tasks.data.DataResultEvents.DataEvent
import com.session.tasks.ui.UIButtonWrapper
import com.garraria.EventsUtils
import com.garraria.ScreenUtils
import com.garraria.recycle.DataItemSpace
import com.garraria.recycle.UIArrayRecycle
import com.garraria.shorts.LPR
import com.garraria.updater.Request

/**
 * event is optional and only feeds getInAppName; eventId drives the request.
 */
class UIScreenEventFull constructor(context : Context, val eventId : Int, val event : DataEvent?) : BaseRequestScreen<DataEvent>( context ), IScreenGetUrl {



    /**
     * Null until onSetValue runs, so getIcons returns no icons before loading.
     */
    private var eventFull : DataEvent? = null
    internal val button = UIButtonWrapper(context)

    internal val listView = UIArrayRecycle(context)


    init {

        setBackgroundColor( 0xfff5faff.toInt() )
        setEveryAttachFirst(true)
        setShowCacheUntilProgress( true )

        addView( listView, LPR.create().get() )

        addView( button, LPR.createMW().bottom().get() )

    }

    override fun getTitle(): CharSequence {
        return ScreenUtils.getStr( "task" )
    }

    override fun getIcons(): ArrayList<DataShellIcon>? {
        val dsis = ArrayList<DataShellIcon>()

        val event = eventFull
        // Only an open AC event offers the reply icon, which pushes a close screen for that event
        // onto the nav shell.
        if ( event != null && event.isAC() ) {

            if (event.is_open) {
                dsis += DataShellIcon( TaskDrawableIds.ic_reply_black_24dp ) {
                    val close = UIScreenEventClose(context)

                    close.setData( event )

                    searchNavShell()?.addContent( close )
                }
            }
        }

        return dsis
    }

    override val request: Request<DataEvent>
        get() = RequestEvent

    override val args: Array<Any>
        get() = arrayOf( eventId )

    override fun onSetValue(eventFull: DataEvent) {
        this.eventFull = eventFull

        // Rebuilds the shell icons now that eventFull is set.
        searchNavShell()?.setupIcons()

        button.visibility = View.VISIBLE
        // Button states: a closed AC event shows result, and other closed events hide the button.
        // An open AC or fill-profile event shows continue_, an open AB event shows close, and
        // anything else hides it.
        if (!eventFull.is_open) {
            if (eventFull.isAC()) {
                button.setText( ScreenUtils.getStr( "result" ) )

            } else if (eventFull.isAB()) {
                button.visibility = View.GONE

            } else {
                button.visibility = View.GONE

            }
        } else if (eventFull.isAC()) {
            button.setText( ScreenUtils.getStr( "continue_" ) )

        } else if ( eventFull.isAB() ) {
            button.setText( ScreenUtils.getStr( "close" ) )

        } else if ( eventFull.isFillProfile() ) {
            button.setText( ScreenUtils.getStr( "continue_" ) )

        } else {
            button.visibility = View.GONE
        }

        val list = RequestEvent.getList( *args )

        // A trailing spacer the height of the button lets the last rows scroll clear of the button
        // laid over the list's bottom.
        list += DataItemSpace( UIButtonWrapper.Height.toInt() )

        listView.setAdapter( list )

        // Actions mirror the labels above; a closed non-AC event does nothing.
        click( button ) {
            if ( !eventFull.is_open ) {

                if ( eventFull.isAC() ) {

                    EventsUtils.Event( Events.toContentUI, UIScreenEventResults.Create( context, eventId ) )

                }

            } else if ( eventFull.isAC() ) {

                if ( eventFull.hasSubtasks() ) {
                    // Collects the ids of person_c for the call screen.
                    val list = eventFull.person_c.mapTo( ArrayList<Int>() ) { it.id }

                    EventsUtils.Event( Events.toContentUI, UIScreenEventToCall( context, UIScreenEventToCall.CallParams( eventFull, list ) ) )

                } else {
                    EventsUtils.Event( Events.toContentUI, UIScreenEventContacts( context, eventFull ) )

                }

            } else if ( eventFull.isAB() ) {

                val close = UIScreenEventClose( context )

                close.setData( eventFull )

                searchNavShell()?.addContent( close )

            } else if ( eventFull.isFillProfile() ) {
                EventsUtils.Event( Events.toContentUI, UIScreenEventContacts( context, eventFull ) )

            }
        }

    }

    override fun getInAppUrl() : String {
        // For example, id 42 yields /task/42.
        return "/task/" + eventId
    }

    override fun canNavigateToInAppUrl() : Boolean {
        return true
    }

    override fun getInAppContent(): String? {
        return null
    }

    override fun getInAppName(): String? {
        // Prefers the event passed in, falling back to the loaded one.
        return event?.event_type?.name ?: this.eventFull?.event_type?.name
    }


}
