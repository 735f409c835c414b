/*
 * Chooses the image and fallback text that stand for an event, then hands them to BitmapHelper.
 * Candidates are tried in the order person_c, person_b, person_a, then the event type's icon and
 * name. When still no photo is found, the cached profile or the cached contact list supplies it.
 */
package com.session.tasks

import com.session.core.api.requestProfile
import com.session.core.data.DataResultProfile
import com.session.core.interfaces.api
import com.session.core.utils.BitmapHelper
import com.session.tasks.data.DataResultEvents
import com.garraria.ui.ImageTarget

object EventBitmapLoader {
    @JvmStatic
    fun Load(image: ImageTarget, user: DataResultEvents.DataEventPerson) {
        BitmapHelper.Load(image, user.name, user.surname, user.photo)
    }

    @JvmStatic
    fun Load(image: ImageTarget, event: DataResultEvents.DataEvent) {
        var photo: String? = null
        var text: String? = null
        var id: Int? = null
        var fromPersonA = false
        // The first non-null list or person wins, so a person_c list whose size is not one sets
        // nothing and still blocks person_b and person_a.
        when {
            event.person_c != null -> {
                if (event.person_c?.size == 1) {
                    photo = event.person_c?.get(0)?.photo
                    id = event.person_c?.get(0)?.id
                    text = event.person_c?.get(0)?.getName()
                }
            }
            event.person_b != null -> {
                photo = event.person_b?.photo
                id = event.person_b?.id
                text = event.person_b?.getName()
            }
            event.person_a != null -> {
                photo = event.person_a?.photo
                text = event.person_a?.getName()
                fromPersonA = true
            }
        }

        if (photo == null)
            photo = event.event_type?.icon

        if (text == null)
            text = event.event_type?.name

        // id is set only from person_c or person_b, so the contact lookup never runs for person_a
        // events.
        if (photo == null) {
            val contacts = api.contactsApi.requestContacts.getCacheData()
            // Only person_a set: fall back to the cached profile photo
            if (fromPersonA) {
                if (requestProfile.hasCache())
                    photo = (requestProfile.getCacheData() as DataResultProfile).photo
            } else if (id != null && contacts != null) {
                contacts.contacts?.forEach {
                    if (it.id != null && it.id == id) {
                        // A matching contact loads its own bitmap and returns early, skipping the
                        // text and photo load below.
                        BitmapHelper.Load(image, it)
                        return
                    }
                }
            }
        }
        BitmapHelper.Load(image, text, null, photo)
    }
}
