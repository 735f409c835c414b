/*
 * Reads the device address book into a flat list of ContactRecord entries and looks up a contact's
 * messenger account data. Load3 first collects every contact that has a phone number. Then, in
 * chunks of at most 500 contact ids, it adds e-mail and birthday from the Data table and finally
 * phone numbers, copying a record for each extra number. Messenger resolves a contact id to a raw
 * contact of its account type and reads DATA3 from that raw contact's row of its mime type. Both
 * paths give an empty list or null when READ_CONTACTS is not granted.
 */
package com.session.api.other

import android.database.Cursor
import android.provider.ContactsContract
import com.session.core.utils.PermissionHelper
import com.garraria.AppHolder
import com.garraria.ArgumentHasher
import java.text.SimpleDateFormat
import java.util.UUID
import kotlin.math.min

class Contacts {


    /**
     * A mutable record for one contact and phone pair. idLocal holds the device contact _ID, and
     * id starts as the lookup key and later gets the phone number appended.
     */
    class ContactRecord: Cloneable {
        var idLocal: String? = null
        var id: String? = null
        var name: String? = null
        var phone: String? = null
        var birthDate: String? = null
        var isFavorite: Boolean = false
        var email: String? = null
        /**
         * The hash is computed by ArgumentHasher.Get from all seven fields, so it changes whenever
         * any field is assigned.
         */
        override fun hashCode(): Int {
            return ArgumentHasher.Get(idLocal, id, name, phone, birthDate, isFavorite, email)
        }
        override fun toString(): String {
            return "$id $name $phone"
        }

        /**
         * Object.clone gives a shallow field-by-field copy, which Cloneable permits.
         */
        override fun clone(): Any {
            return super.clone()
        }
    }
    /**
     * Each constant pairs the account type of a messenger's raw contacts with the mime type of its
     * profile rows in the Data table.
     */
    enum class Messenger(val accountType: String, val mimeType: String) {
        WHATSAPP("com.whatsapp", "vnd.android.cursor.item/vnd.com.whatsapp.profile"),
        TELEGRAM("org.telegram.messenger", "vnd.android.cursor.item/vnd.org.telegram.messenger.android.profile"),
        VIBER("com.viber.voip", "vnd.android.cursor.item/vnd.com.viber.voip.viber_number_message");


        /**
         * Returns the _ID of the first raw contact that belongs to contactId and has this
         * messenger's account type. It returns null when there is no such row or the query gives
         * no cursor, and the cursor is closed before returning.
         */
        private fun getRawContactId(contactId: String): String? {
            val PROJECTION = arrayOf(ContactsContract.RawContacts._ID)
            val selection = ContactsContract.RawContacts.CONTACT_ID + " = ? AND "+
                    ContactsContract.RawContacts.ACCOUNT_TYPE + " IN (?)"
            val selectionArgs = arrayOf<String?>(contactId, accountType)
            val c = AppHolder.get().contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    PROJECTION,
                    selection,
                    selectionArgs,
                    null
            )
            val rawContactId = if (c != null && c.moveToNext()) c.getString(0) else null
            c?.close()
            return rawContactId
        }

        /**
         * Reads DATA3 from the first Data row of this messenger's mime type on the given raw
         * contact. The sort order string ends the query with LIMIT 1, so at most one row comes
         * back.
         */
        fun getAccountByRawContactId(rawContactId: String): String? {
            val projection = arrayOf(ContactsContract.Data.DATA3)
            var selection = ContactsContract.Data.MIMETYPE + " = ? AND "
            selection += ContactsContract.Data.RAW_CONTACT_ID + " = ? "


            val selectionArgs = arrayOf<String?>(mimeType, rawContactId)
            val c =  AppHolder.get().contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    "1 LIMIT 1"
            )
            val result = if (c != null && c.moveToNext()) c.getString(0) else null
            c?.close()
            return result
        }

        fun getAccount(contactDeviceId: String): String? {
            // Without READ_CONTACTS the queries are not run and null is returned, since the
            // provider would otherwise reject them with a SecurityException.
            if (!PermissionHelper.hasPermission(android.Manifest.permission.READ_CONTACTS))
                return null
            val rawContactId = getRawContactId(contactDeviceId)
            return if (rawContactId != null) getAccountByRawContactId(rawContactId) else null
        }
    }

    companion object {
        fun Load3(): ArrayList<ContactRecord> {
            val list: ArrayList<ContactRecord> = arrayListOf()
            if (!PermissionHelper.hasPermission(android.Manifest.permission.READ_CONTACTS))
                return list
            val cr = AppHolder.get().contentResolver
            var cur: Cursor? = null
            val uri = ContactsContract.Contacts.CONTENT_URI
            val projection = arrayOf(
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.LOOKUP_KEY
            )
                    // Only contacts flagged as having a phone number are queried. No sort order is
                    // given, so the list keeps the provider's order.
                    val selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=?"
                    val selectionArgs = arrayOf("1")
                    val sortOrder: String? = null
                    cur = cr.query(uri, projection, selection, selectionArgs, sortOrder)
                    // Birthdays are kept only when they parse with this year-month-day pattern.
                    val btFormat = SimpleDateFormat("yyyy-MM-dd")
            if (cur != null && cur.count > 0) {
                // dataIds is sized for every row, but index counts only the contacts actually
                // kept, so the chunking below reads just dataIds[0 until index].
                val dataIds = Array(cur.count) { "" }
                var index = 0
                val idIndex  = cur.getColumnIndex(ContactsContract.Contacts._ID)
                val starred = cur.getColumnIndex(ContactsContract.Contacts.STARRED)
                val nameIndexName = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                val nameIndex = cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY)
                while (cur.moveToNext()) {
                    val id:String? = cur.getString(idIndex)
                    val name:String? = cur.getString(nameIndexName)
                    val favorite:Int = cur.getInt(starred)
                    val lookKey:String? = cur.getString(nameIndex)
                    // Rows that lack an id, display name or lookup key are skipped and get no
                    // record.
                    if (id == null || name == null || lookKey == null)
                        continue
                    dataIds[index ++] = id
                    val record = ContactRecord()
                    record.idLocal = id
                    record.id = lookKey
                    record.name = name
                    record.isFavorite = favorite == 1
                    list.add(record)
                }
                // Contact data is queried in chunks of contact ids
                val itemsCount = 500
                var itemIndex = 0
                while (itemIndex < index) {
                    val ids = StringBuilder()
                    // take is the exclusive end of this chunk. With 1200 kept contacts, the chunks
                    // cover 0..500, 500..1000 and 1000..1200.
                    val take = min(itemIndex + itemsCount, index)
                    val chunkIds = Array(take - itemIndex) { "" }
                    // One placeholder is written per id. For example, three ids give contact_id =
                    // ? OR contact_id = ? OR contact_id = ?, and chunkIds supplies the values in
                    // the same order.
                    for (i in itemIndex until take) {
                        chunkIds[i - itemIndex] = dataIds[i]
                        ids.append(ContactsContract.Data.CONTACT_ID)
                        if (i == take - 1)
                            ids.append(" = ?")
                        else
                            ids.append(" = ? OR ")
                    }
                    val PROJECTION = arrayOf(
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DATA2,
                            ContactsContract.Data.DATA1
                    )
                    var cur1 = cr.query(
                            ContactsContract.Data.CONTENT_URI,
                            PROJECTION,
                            ids.toString(),
                            chunkIds,
                            null
                    )!!
                    // For event rows DATA2 holds the event type and DATA1 the date, and for e-mail
                    // rows DATA1 holds the address, so bIndex2 and eIndex point at the same
                    // column.
                    val bIndex  = cur1.getColumnIndex(ContactsContract.Data.DATA2)
                    val bIndex2  = cur1.getColumnIndex(ContactsContract.Data.DATA1)
                    val eIndex  = cur1.getColumnIndex(ContactsContract.Data.DATA1)
                    val mIndex  = cur1.getColumnIndex(ContactsContract.Data.MIMETYPE)
                    val cIndex  = cur1.getColumnIndex(ContactsContract.Data.CONTACT_ID)
                    while (cur1.moveToNext()) {
                        val bType: Int = cur1.getInt(bIndex)
                        val mType: String? = cur1.getString(mIndex)
                        var birthDate: String? = null
                        // Only birthday events are read, and a value that fails to parse, or is
                        // null, becomes null.
                        if (mType == ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE && bType == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
                            birthDate = cur1.getString(bIndex2)
                            //ignore malformed date values that would otherwise crash the app
                            try {
                                btFormat.parse(birthDate)
                            } catch (e: Exception) {
                                birthDate = null
                            }
                        }
                        var emailOk: String? = null
                        if (mType == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) {
                            emailOk = cur1.getString(eIndex)
                            // An e-mail without an @ is dropped.
                            if (emailOk != null && !emailOk.contains("@")) emailOk = null
                        }
                        // At this stage each contact has one record. The first record with a
                        // matching idLocal gets the e-mail only if it has none yet, so the first
                        // e-mail wins, while each valid birthday overwrites the earlier one.
                        if (emailOk != null || birthDate != null) {
                            val contactId = cur1.getString(cIndex)
                            for (item in list) {
                                if (contactId == item.idLocal) {
                                    if (item.email == null)
                                        item.email = emailOk
                                    if (birthDate != null)
                                        item.birthDate = birthDate
                                    break
                                }
                            }
                        }
                    }

                    cur1.close()
                    // The same id filter and chunk values are reused on the phone table.
                    cur1 = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            arrayOf(
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                            ),
                            ids.toString(),
                            chunkIds,
                            null
                    )!!
                    val cIndex1  = cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)
                    val nIndex  = cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    while (cur1.moveToNext()) {
                        val contactId: String? = cur1.getString(cIndex1)
                        val number: String? = cur1.getString(nIndex)
                        // a contact with several numbers gets a copied record for each further number
                        var recordToCopy: ContactRecord? = null
                        var ok = false
                        // The list is scanned in order, and the first record of this contact still
                        // without a phone takes the number. Otherwise the last matching record is
                        // remembered, and a copy with the new number is inserted at the first
                        // non-matching position after it.
                        for (i in 0 until list.size) {
                            val record = list[i]
                            if (contactId == record.idLocal) {
                                if (record.phone == null) {
                                    // For lookup key k and number 111, the id becomes k.111. When
                                    // that exceeds 255 characters, the key part is replaced by a
                                    // name-based UUID of the lookup key bytes, and the number
                                    // suffix is kept.
                                    var newId = record.id + "." + number
                                    if (newId.length > 255)
                                        newId = "uuid:" + UUID.nameUUIDFromBytes(record.id!!.toByteArray()) + "." + number
                                    record.id = newId
                                    record.phone = number
                                    break
                                } else {
                                    recordToCopy = record
                                    ok = true
                                }
                            } else if (ok) {
                                // The copy keeps the remembered record's id, which already carries
                                // the first number, and only its phone changes. For example,
                                // numbers 111 then 222 for one contact give adjacent records
                                // k.111/111 and k.111/222.
                                val record1 = ContactRecord()
                                record1.id = recordToCopy!!.id
                                record1.idLocal = recordToCopy.idLocal
                                record1.name = recordToCopy.name
                                record1.birthDate = recordToCopy.birthDate
                                record1.email = recordToCopy.email
                                record1.isFavorite = recordToCopy.isFavorite
                                record1.phone = number
                                list.add(i, record1)
                                ok = false
                                break
                            }
                        }
                        // If ok is still true, the contact's records ran to the end of the list,
                        // so the copy is appended.
                        if (ok) {
                            val record1 = ContactRecord()
                            record1.id = recordToCopy!!.id
                            record1.idLocal = recordToCopy.idLocal
                            record1.name = recordToCopy.name
                            record1.birthDate = recordToCopy.birthDate
                            record1.email = recordToCopy.email
                            record1.isFavorite = recordToCopy.isFavorite
                            record1.phone = number
                            list.add(record1)
                        }
                    }
                    cur1.close()
                    // The index advances by the full chunk size, and the loop ends once itemIndex
                    // reaches or passes index.
                    itemIndex += itemsCount
                }
            }
            cur!!.close()
            return list
        }
    }
}
