/*
 * Declares the support endpoints as lazily built SimpleRequestDynamic templates, along with
 * helpers that build their positional arguments. Each helper orders its values to fill the %N
 * placeholders in the matching URL and JSON body, so a helper and its template must change
 * together. TicketParams bundles the identity and optional details of one ticket.
 */
package com.session.support.api

import com.session.core.api.SimpleRequestDynamic
import com.session.support.SupportHelper
import com.garraria.StringHash
import com.garraria.updater.DataResultDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.JsonBuilder
import com.garraria.updater.Request
import java.io.Serializable

object SupportApi {

    class TicketParams(val uuid: String,                // Загальний ідентифікатор клієнта, що надходить від замовника у все апі підтримки
                       val ticketId: Int,               // Локальний ідентифікатор запиту/тикета для апи підтримки
                       val title: String? = null,
                       val isClosed: Boolean? = null,
                       val categoryId: Int? = null): Serializable {
        /**
         * Hashing uses ticketId alone, so params for the same ticket with different titles share a
         * hash.
         */
        override fun hashCode() = ticketId

        companion object {
            /**
             * The id comes from hashing a fixed string, so it stays the same as long as that
             * string does.
             */
            private val serialVersionUID = StringHash.Get("DataTicketParams")
        }
    }

    /**
     * Order matters: ticketId fills %0 in the path, uuid fills %1 (generated_user_id) and message
     * fills %2, so ticket 42 posts to support/ticket/42/message.
     */
    fun ArgsSendMessage(ticketParams: TicketParams, message: String) = Request.Args (ticketParams.ticketId, ticketParams.uuid, message)

    /**
     * The caller supplies ten values, and SupportHelper.generatedUserId is inserted at index 9
     * before image at index 10, matching %9 and %10 in createTicket's body.
     */
    fun ArgsCreateTicket(category: Int,               // id категории тикета
                         member_id: String?,          // опаковий ид клиента
                         member_name: String,         // имя клиента
                         member_email: String,        // е-маил клиента
                         member_phone: String,        // телефон клиента
                         os_version: String,          // версия ОС устройства клиента
                         phone_model: String,         // модель устройства клиента
                         app_version: String,         // версия мобильного приложения
                         message_text: String,        // Текст сообщения
                         image: String?)              // картинка сообщения в формате base64
            = Request.Args (category, member_id, member_name, member_email, member_phone, os_version, phone_model, app_version, message_text, SupportHelper.generatedUserId, image)

    val ticketCategories: SimpleRequestDynamic by lazy {
        // %0 fills lang_short, and functionGetList turns each item into its name, or "" when the
        // name is missing, so the list holds plain strings rather than items.
        SimpleRequestDynamic("RequestSupportTicketCategories", "support/ticket-category?lang_short=%0", 1, true, EMethod.Get, null).apply{
            functionGetList = {
                createList("id", *it).mapTo(ArrayList<String>()) { (it as? DataResultDynamic.DataItemDynamic)?.getString(null, "name") ?: "" }
            }
        }
    }

    val sendMessage: SimpleRequestDynamic by lazy {
        // generated_user_id here comes from the caller's TicketParams.uuid, while createTicket
        // always uses SupportHelper.generatedUserId.
        SimpleRequestDynamic("RequestSupportSendMessage", "support/ticket/%0/message", 0, false, EMethod.Post, JsonBuilder.create()
                .set("message", "%2")
                        .set("generated_user_id", "%1")
                .toString())
    }

    /**
     * Built on first access, and every field value in the body is a positional placeholder filled
     * from ArgsCreateTicket.
     */
    val createTicket: SimpleRequestDynamic by lazy {
        SimpleRequestDynamic("RequestSupportCreateTicket", "support/ticket", 0, false, EMethod.Post,
            JsonBuilder.create()
                .set("category", "%0")
                .set("member_id", "%1")
                .set("member_name", "%2")
                .set("member_email", "%3")
                .set("member_phone", "%4")
                .set("os_version", "%5")
                .set("phone_model", "%6")
                .set("app_version", "%7")
                .set("message_text", "%8")
                .set("generated_user_id", "%9")
                .set("image", "%10")
                .toString())
    }
}
